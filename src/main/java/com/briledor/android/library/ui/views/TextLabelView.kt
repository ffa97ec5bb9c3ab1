/*
 * Compound view that shows an optional label above a value, which is drawn either by a read-only
 * TextView or by an EditText, with optional icons on the start and end sides. Each property setter
 * stores its value and then pushes it straight into the inflated child views, using the shared
 * helpers updateText, updateLabel, updateLinesAndInputType and the icon updaters. Whether the view
 * is editable decides which child is "the" text view, so isEditable must be set before the other
 * text properties for them to land on the visible child. Clicks on the whole view, on either icon,
 * and on an editable field whose input type is TYPE_NULL are all forwarded to a single Listener.
 */
package com.briledor.android.library.ui.views

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.briledor.android.library.R
import com.briledor.android.library.utils.GeLog

/**
 * Property initial values below go into the backing fields directly and do not run the setters, so
 * defaults such as endIconWidth = MATCH_PARENT only reach the child views once something assigns
 * them.
 */
class TextLabelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Looked up on each access rather than cached, so it follows the current isEditable value;
     * callers that keep the returned view keep the old child after isEditable changes.
     */
    val textView: TextView
        get() {
            return if (isEditable) findViewById(R.id.textEditTextLabelEditText) else findViewById(
                R.id.textEditTextLabelTextView
            )
        }

    val displayedText: String
        get() {
            return textView.text.toString()
        }

    /**
     * Reads back from the label child, so an unset label reads as an empty string, not null.
     */
    var label: String?
        get() {
            return findViewById<TextView>(R.id.labelEditTextLabelTextView).text.toString()
        }
        set(value) {
            findViewById<TextView>(R.id.labelEditTextLabelTextView).text = value
            // Hides the label when it is empty and re-anchors the text view under it or to the
            // parent top.
            updateLabel()
        }

    /**
     * Reassigning replaces both icon click handlers; the handlers read the property at click time,
     * so they call whatever listener is current then.
     */
    var listener: Listener? = null
        set(value) {
            field = value
            if (value == null) {
                findViewById<ImageView>(R.id.endIconEditTextLabelImageView).setOnClickListener(null)
                findViewById<ImageView>(R.id.startIconEditTextLabelImageView)
                    .setOnClickListener(null)
            } else {
                // Only the start icon gets the circular ripple background here; the end icon keeps
                // whatever the layout gives it.
                findViewById<ImageView>(R.id.startIconEditTextLabelImageView)
                    .setBackgroundResource(R.drawable.selectable_item_background_circle)
                findViewById<ImageView>(R.id.endIconEditTextLabelImageView).setOnClickListener {
                    listener?.onTextLabelEndIconClick(this)
                }
                findViewById<ImageView>(R.id.startIconEditTextLabelImageView).setOnClickListener {
                    listener?.onTextLabelStartIconClick(this)
                }
            }
        }

    /**
     * The field is stored first because textView, updateLabel and updateText all read it to pick
     * the visible child.
     */
    var isEditable: Boolean = false
        set(value) {
            field = value
            findViewById<EditText>(R.id.textEditTextLabelEditText).isVisible = value
            findViewById<TextView>(R.id.textEditTextLabelTextView).isGone = value
            // The frame background is dropped in editable mode; the EditText draws its own border
            // through error instead.
            if (isEditable) {
                background = null
            }
            // Points the label's bottom at whichever child is now visible, so the label sits above
            // the EditText or the TextView.
            val labelTextView = findViewById<TextView>(R.id.labelEditTextLabelTextView)
            (labelTextView.layoutParams as? LayoutParams)?.let { layoutParams ->
                layoutParams.bottomToTop = textView.id
                findViewById<TextView>(R.id.labelEditTextLabelTextView).layoutParams = layoutParams
            }
            // Re-runs label layout and text so the newly shown child gets the current label
            // anchor, text and style.
            updateLabel()
            updateText()
        }

    /**
     * Only meaningful in editable mode: on a read-only view any assignment is stored as false and
     * no border is changed.
     */
    var error: Boolean = false
        set(value) {
            if (isEditable) {
                field = value
                findViewById<EditText>(R.id.textEditTextLabelEditText).setBackgroundResource(
                    if (field) R.drawable.bg_white_red_border else R.drawable.bg_white_grey_border
                )
            } else {
                field = false
            }
        }

    var text: String? = null
        set(value) {
            field = value
            updateText()
        }

    /**
     * Vertical gravity is always forced to top: for example Gravity.CENTER (0x11) becomes 0x11 or
     * 0x30 = 0x31, which is TOP | CENTER_HORIZONTAL.
     */
    var gravity: Int = Gravity.TOP
        set(value) {
            field = value or Gravity.TOP
            textView.gravity = field
        }

    /**
     * While true, the placeholder is shown in grey italic instead of text; text is kept and comes
     * back when this is reset.
     */
    var isShowPlaceholder: Boolean = false
        set(value) {
            field = value
            updateText()
        }

    var placeholder: String? = null
        set(value) {
            field = value
            updateText()
        }

    /**
     * In pixels, as the textSize attribute gives it.
     */
    var textSize: Float = 0f
        set(value) {
            field = value
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, field)
        }

    /**
     * -1 means unset; minLines is still passed to the text view as is, while maxLines is applied
     * only when above zero.
     */
    var minLines: Int = -1
        set(value) {
            field = value
            updateLinesAndInputType()
        }

    var maxLines: Int = -1
        set(value) {
            field = value
            updateLinesAndInputType()
        }

    /**
     * A Typeface style constant such as Typeface.NORMAL or Typeface.BOLD, used only when the
     * placeholder is not shown.
     */
    var typeface: Int = 0
        set(value) {
            field = value
            updateText()
        }

    /**
     * Reapplies line limits together with the input type.
     */
    var inputType: Int = InputType.TYPE_CLASS_TEXT
        set(value) {
            field = value
            updateLinesAndInputType()

            GeLog.d("TextLabelView", "$this $isEditable $inputType")
            // An editable field with TYPE_NULL acts as a tappable picker: it cannot take focus,
            // gets a selectable border and reports taps as onTextLabelClick. This is set up only
            // here, so isEditable must already be true when inputType is assigned, and a later
            // switch back does not undo it.
            if (isEditable && inputType == InputType.TYPE_NULL) {
                configureEditTextBackground()
                textView.setOnClickListener {
                    GeLog.d("TextLabelView", "$this COUCOU")
                    listener?.onTextLabelClick(this)
                }
            }

        }

    /**
     * Always applied to the EditText, even while the read-only TextView is shown.
     */
    var imeOptions: Int = EditorInfo.IME_ACTION_DONE
        set(value) {
            field = value
            findViewById<EditText>(R.id.textEditTextLabelEditText).imeOptions = field
        }


///////////////////////// START///////////////////
    var startIcon: Int? = null
        set(value) {
            field = value
            // Zero or negative ids count as no icon; setupAttrs passes -1 when the attribute has
            // no resource. Clearing also zeroes size and padding, and each of those assignments
            // runs updateStartIcon again.
            if (value != null && value > 0) {
                findViewById<ImageView>(R.id.startIconEditTextLabelImageView).setImageResource(value)
            }else{
                findViewById<ImageView>(R.id.startIconEditTextLabelImageView).setImageDrawable(null)
                startIconWidth = 0
                startIconHeight = 0
                startIconPadding = 0
            }
        }

    /**
     * Negative sizes, including MATCH_PARENT (-1), become WRAP_CONTENT in updateStartIcon, so this
     * default would lay out as wrap content.
     */
    var startIconHeight: Int = ViewGroup.LayoutParams.MATCH_PARENT
        set(value) {
            field = value
            updateStartIcon()
        }

    var startIconWidth: Int = 0
        set(value) {
            field = value
            updateStartIcon()
        }

    var startIconPadding: Int = 0
        set(value) {
            field = value
            updateStartIcon()
        }

    /**
     * Rebuilds the start icon's size and uniform padding from the three fields; only runs when the
     * icon's layout params are ConstraintLayout params.
     */
    private fun updateStartIcon() {
        (findViewById<ImageView>(R.id.startIconEditTextLabelImageView).layoutParams as? LayoutParams)?.let { layoutParams ->
            layoutParams.width =
                if (startIconWidth < 0) ViewGroup.LayoutParams.WRAP_CONTENT else startIconWidth
            layoutParams.height =
                if (startIconHeight < 0) ViewGroup.LayoutParams.WRAP_CONTENT else startIconHeight

            // The params are assigned back so the changed width and height trigger a new layout
            // pass.
            findViewById<ImageView>(R.id.startIconEditTextLabelImageView).layoutParams =
                layoutParams
            findViewById<ImageView>(R.id.startIconEditTextLabelImageView).setPadding(
                startIconPadding,
                startIconPadding,
                startIconPadding,
                startIconPadding
            )
            findViewById<ImageView>(R.id.startIconEditTextLabelImageView).invalidate()

        }
    }


    ///////////////////////// END ///////////////////

    var endIcon: Int? = null
        set(value) {
            field = value
            // Same rule as startIcon: an id of zero or less clears the image and collapses size
            // and padding to 0.
            if (value != null && value > 0) {
                findViewById<ImageView>(R.id.endIconEditTextLabelImageView).setImageResource(value)
            } else {
                findViewById<ImageView>(R.id.endIconEditTextLabelImageView).setImageDrawable(null)
                endIconWidth = 0
                endIconHeight = 0
                endIconPadding = 0
            }
        }

    var endIconHeight: Int = ViewGroup.LayoutParams.MATCH_PARENT
        set(value) {
            field = value
            updateEndIcon()
        }

    var endIconWidth: Int = ViewGroup.LayoutParams.MATCH_PARENT
        set(value) {
            field = value
            updateEndIcon()
        }

    var endIconPadding: Int = 0
        set(value) {
            field = value
            updateEndIcon()
        }

    /**
     * Inflation must come before setupAttrs and before any setter, since every setter finds its
     * child views by id.
     */
    init {
        inflate(context, R.layout.common_view_text_label, this)
        setBackgroundResource(R.drawable.bg_white_grey_border_selectable_ordissinaute)

        if (attrs != null) {
            setupAttrs(attrs = attrs)
        }
        // A click on the whole view goes to onTextLabelClick; the EditText, when focusable, takes
        // its own touches first.
        setOnClickListener {
            listener?.onTextLabelClick(this)
        }
    }

    /**
     * Mirrors updateStartIcon for the end icon: negative width or height becomes WRAP_CONTENT,
     * e.g. endIconWidth = MATCH_PARENT (-1) lays out as WRAP_CONTENT, while 24 stays 24 px.
     */
    private fun updateEndIcon() {
        (findViewById<ImageView>(R.id.endIconEditTextLabelImageView).layoutParams as? LayoutParams)?.let { layoutParams ->
            layoutParams.width =
                if (endIconWidth < 0) ViewGroup.LayoutParams.WRAP_CONTENT else endIconWidth
            layoutParams.height =
                if (endIconHeight < 0) ViewGroup.LayoutParams.WRAP_CONTENT else endIconHeight

            findViewById<ImageView>(R.id.endIconEditTextLabelImageView).layoutParams = layoutParams
            findViewById<ImageView>(R.id.endIconEditTextLabelImageView).setPadding(
                endIconPadding,
                endIconPadding,
                endIconPadding,
                endIconPadding
            )
            findViewById<ImageView>(R.id.endIconEditTextLabelImageView).invalidate()
        }
    }

    /**
     * Reads label and textView fresh, so it must run after isEditable has chosen the child.
     */
    private fun updateLabel() {
        findViewById<TextView>(R.id.labelEditTextLabelTextView).isVisible = !label.isNullOrEmpty()
        (textView.layoutParams as? LayoutParams)?.let { layoutParams ->
            if (label.isNullOrEmpty()) {
                // With no label the text view is pinned to the parent top; both constraints are
                // set so the old one does not linger.
                layoutParams.topToTop = LayoutParams.PARENT_ID
                layoutParams.topToBottom = NO_ID

            } else {
                layoutParams.topToTop = NO_ID
                layoutParams.topToBottom = R.id.labelEditTextLabelTextView
            }
            textView.layoutParams = layoutParams
            textView.invalidate()
        }
    }

    /**
     * Null text or placeholder is shown as an empty string.
     */
    private fun updateText(){
        val text = this.text ?: ""
        val placeholder = this.placeholder ?: ""
        if (isShowPlaceholder) {
            textView.setTextColor(Color.GRAY)
            // Passing a null typeface with a style keeps the view's default family and only
            // changes the style.
            textView.setTypeface(null, Typeface.ITALIC)
            textView.text = placeholder
        } else {
            textView.setTextColor(Color.BLACK)
            textView.setTypeface(null, typeface)
            textView.text = text
        }
        (textView as? EditText)?.setSelection(textView.text.length)
    }

    /**
     * Makes the EditText untouchable for typing so taps fall through to its click handler.
     */
    private fun configureEditTextBackground() {
        textView.apply {
            isFocusable = false
            isFocusableInTouchMode = false
            background =
                ContextCompat.getDrawable(this@TextLabelView.context, R.drawable.bg_white_grey_border_stroke_selectable_ordissinaute)
        }
    }

    /**
     * Shared by minLines, maxLines and inputType, so changing any one reapplies all three to the
     * current child.
     */
    private fun updateLinesAndInputType(){
        if(maxLines > 0){
            textView.maxLines = maxLines
        }
        textView.minLines = minLines
        textView.inputType = inputType
    }

    /**
     * Attaches to the child visible at call time; toggling isEditable afterwards leaves the
     * watcher on the hidden child.
     */
    fun addTextChangedListener(textWatcher: TextWatcher) {
        textView.addTextChangedListener(textWatcher)
    }

    fun removeTextChangedListener(textWatcher: TextWatcher) {
        textView.removeTextChangedListener(textWatcher)
    }

    /**
     * Applies XML attributes in a fixed order: isEditable first so later text settings reach the
     * right child, and error after it because error is ignored unless editable. Most other
     * attributes are assigned only when present, so absent ones keep the field defaults.
     */
    private fun setupAttrs(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextLabelView)

        isEditable = typedArray.getBoolean(R.styleable.TextLabelView_editable, false)
        label = typedArray.getString(R.styleable.TextLabelView_label)
        error = typedArray.getBoolean(R.styleable.TextLabelView_error, false)

        if(typedArray.hasValue(R.styleable.TextLabelView_android_minLines)) {
            minLines =
                typedArray.getInt(R.styleable.TextLabelView_android_minLines, -1)
        }

        if(typedArray.hasValue(R.styleable.TextLabelView_android_maxLines)) {
            maxLines =
                typedArray.getInt(R.styleable.TextLabelView_android_maxLines, -1)
        }

        if(typedArray.hasValue(R.styleable.TextLabelView_text)) {
            text = typedArray.getString(R.styleable.TextLabelView_text)
        }

        if(typedArray.hasValue(R.styleable.TextLabelView_android_gravity)) {
            gravity =
                typedArray.getInt(R.styleable.TextLabelView_android_gravity, Gravity.TOP)
        }

        if(typedArray.hasValue(R.styleable.TextLabelView_placeholder)) {
            placeholder = typedArray.getString(R.styleable.TextLabelView_placeholder)
        }
        if(typedArray.hasValue(R.styleable.TextLabelView_showPlaceholder)) {
            isShowPlaceholder = typedArray.getBoolean(R.styleable.TextLabelView_showPlaceholder, false)
        }

        if(typedArray.hasValue(R.styleable.TextLabelView_endIcon)) {
            endIcon = typedArray.getResourceId(R.styleable.TextLabelView_endIcon, -1)
        }
        if(typedArray.hasValue(R.styleable.TextLabelView_endIconWidth)) {
            // Dimensions come back in pixels and are truncated, e.g. 24.6 px becomes 24.
            endIconWidth = typedArray.getDimension(R.styleable.TextLabelView_endIconWidth, 0f).toInt()
        }
        if(typedArray.hasValue(R.styleable.TextLabelView_endIconHeight)) {
            endIconHeight = typedArray.getDimension(R.styleable.TextLabelView_endIconHeight, 0f).toInt()
        }
        if(typedArray.hasValue(R.styleable.TextLabelView_endIconPadding)) {
            endIconPadding = typedArray.getDimension(R.styleable.TextLabelView_endIconPadding, 0f).toInt()
        }


        if(typedArray.hasValue(R.styleable.TextLabelView_startIcon)) {
            // A present but non-reference value gives -1, which the setter treats as no icon.
            startIcon = typedArray.getResourceId(R.styleable.TextLabelView_startIcon, -1)
        }
        if(typedArray.hasValue(R.styleable.TextLabelView_startIconWidth)) {
            startIconWidth = typedArray.getDimension(R.styleable.TextLabelView_startIconWidth, 0f).toInt()
        }
        if(typedArray.hasValue(R.styleable.TextLabelView_startIconHeight)) {
            startIconHeight = typedArray.getDimension(R.styleable.TextLabelView_startIconHeight, 0f).toInt()
        }
        if(typedArray.hasValue(R.styleable.TextLabelView_startIconPadding)) {
            startIconPadding = typedArray.getDimension(R.styleable.TextLabelView_startIconPadding, 0f).toInt()
        }

        // The value is already in pixels, matching the unit textSize passes to the text view.
        if(typedArray.hasValue(R.styleable.TextLabelView_textSize)) {
            textSize =
                typedArray.getDimension(R.styleable.TextLabelView_textSize, 16f)
        }

        if(typedArray.hasValue(R.styleable.TextLabelView_android_textStyle)) {
            typeface =
                typedArray.getInt(R.styleable.TextLabelView_android_textStyle, Typeface.NORMAL)
        }

        // Read after isEditable, so a TYPE_NULL value here turns an editable field into a tappable
        // picker.
        if(typedArray.hasValue(R.styleable.TextLabelView_android_inputType)) {
            inputType =
                typedArray.getInt(R.styleable.TextLabelView_android_inputType, InputType.TYPE_CLASS_TEXT)
        }

        if(typedArray.hasValue(R.styleable.TextLabelView_android_imeOptions)) {
            imeOptions =
                typedArray.getInt(R.styleable.TextLabelView_android_imeOptions, EditorInfo.IME_ACTION_DONE)
        }

        // The typed array is recycled only after every value has been read out of it.
        typedArray.recycle()
    }

    /**
     * onTextLabelClick must be implemented; the icon callbacks default to doing nothing.
     */
    interface Listener {
        fun onTextLabelClick(textLabelView: TextLabelView)
        fun onTextLabelEndIconClick(textLabelView: TextLabelView) {}
        fun onTextLabelStartIconClick(textLabelView: TextLabelView) {}
    }

}
