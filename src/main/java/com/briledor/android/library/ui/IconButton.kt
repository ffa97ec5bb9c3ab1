package com.briledor.android.library.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.briledor.android.library.R
import com.briledor.android.library.utils.AppearanceUtils

import kotlinx.android.synthetic.main.common_icon_button.view.*

class IconButton @JvmOverloads constructor( context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0 ) : ConstraintLayout(context, attrs, defStyleAttr)
{
    init
    {
        // Inflating into this view must come first, because setupAttrs and the setters write to
        // the inflated child views.
        View.inflate(context, R.layout.common_icon_button, this)

        setupAttrs( attrs )

        // Defaults apply only when no positive minimum was set, e.g. 48dp height and 90dp width.
        if ( minHeight <= 0 ) minHeight = AppearanceUtils.convertDpToPxInt(context, 48 )
        if ( minWidth <= 0 ) minWidth = AppearanceUtils.convertDpToPxInt(context, 90 )

        setOnTouchListener(object : OnTouchListener
        {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean
            {
                when ( event!!.actionMasked )
                {
                    MotionEvent.ACTION_DOWN ->

                        // Dans le but d'avoir un effet d'enfoncement.
                        elevation = context.resources.getDimension(R.dimen.default_padding_x0_5)

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->

                        elevation = context.resources.getDimension(R.dimen.default_padding_x0_125)
                }

                // Returning false leaves the event to the view's own handling, so clicks still
                // fire after the elevation change.
                return false
            }
        })
    }

    fun setIcon(@DrawableRes drawableRes : Int? = null, drawable: Drawable? = null )
    {
        if ( drawableRes != null ) iconButtonIconImageView.setImageResource( drawableRes )
        if ( drawable != null ) iconButtonIconImageView.setImageDrawable( drawable )

        // Visibility follows the drawable actually held, so a call with both arguments null keeps
        // the current icon and only rechecks visibility. If both are given, the drawable wins
        // because it is applied last.
        iconButtonIconImageView.visibility = if ( iconButtonIconImageView.drawable != null ) View.VISIBLE else View.GONE
    }

    var text : CharSequence
    get() = iconButtonTextTextView.text
    set( value ) { iconButtonTextTextView.text = value }

    fun setText( @StringRes textRes : Int )
    {
        setText( textRes, null)
    }

    fun setText( @StringRes textRes : Int? = null, text: String? = null )
    {
        // A resource id takes precedence over the plain string. With both null the text is kept as
        // it is.
        if ( textRes != null )
        {
            iconButtonTextTextView.setText(textRes)
        }
        else if ( text != null )
        {
            iconButtonTextTextView.text = text
        }

        // Whitespace-only text counts as empty and hides the text view.
        iconButtonTextTextView.visibility = if ( iconButtonTextTextView.text.trim().isEmpty() ) View.GONE else View.VISIBLE
    }

    /**
     * @param attrsStyleableRes Ne pas modifier le paramètre sauf si on utilise un style différent de `R.styleable.IconButton`.
     * @param textStyleableRes Ne pas modifier le paramètre sauf si on utilise un style différent de `R.styleable.IconButton`.
     * @param textColorStyleableRes Ne pas modifier le paramètre sauf si on utilise un style différent de `R.styleable.IconButton`.
     * @param textSizeStyleableRes Ne pas modifier le paramètre sauf si on utilise un style différent de `R.styleable.IconButton`.
     * @param iconStyleableRes Ne pas modifier le paramètre sauf si on utilise un style différent de `R.styleable.IconButton`.
     */
    fun setupAttrs( attrs: AttributeSet?,
                    attrsStyleableRes: IntArray = R.styleable.IconButton,
                    textStyleableRes: Int = R.styleable.IconButton_text,
                    textColorStyleableRes: Int = R.styleable.IconButton_textColor,
                    textSizeStyleableRes: Int = R.styleable.IconButton_textSize,
                    iconStyleableRes: Int = R.styleable.IconButton_icon )
    {
        // With null attrs, as when built from code, all XML styling is skipped.
        attrs?.let { attrs ->

            val typedArray = context.obtainStyledAttributes(attrs, attrsStyleableRes)

            // getString can return null here, which leaves the text unchanged.
            if ( typedArray.hasValue( textStyleableRes ) ) setText(null, typedArray.getString(textStyleableRes))
            if ( typedArray.hasValue( textColorStyleableRes ) ) iconButtonTextTextView.setTextColor( typedArray.getColor(textColorStyleableRes, Color.BLACK) )
            // The dimension is already converted to pixels, so it is set in PX units to avoid
            // scaling it twice. The fallback of 16 is never used because hasValue was checked.
            if ( typedArray.hasValue( textSizeStyleableRes ) ) iconButtonTextTextView.setTextSize( TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(textSizeStyleableRes , 16).toFloat() )
            if ( typedArray.hasValue( iconStyleableRes ) ) setIcon(null, typedArray.getDrawable(iconStyleableRes))

            // The array goes back to the shared pool and must not be read after this.
            typedArray.recycle()
        }
    }
}
