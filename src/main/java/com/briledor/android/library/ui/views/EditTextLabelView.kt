/*
 * Combines a label, an edit field and optional start and end icons, inflated from one layout into
 * this ConstraintLayout, into one labeled input. Its properties push their values straight into
 * the child views through findViewById lookups. Clicks, Enter key-ups and icon taps are forwarded
 * to one optional Listener. The field's border drawable is picked from the locked, error and focus
 * state, and each layout change of the field rescales both icons to its height from their base
 * sizes. XML attributes are applied last, after the property initializers, through the same
 * setters that code uses.
 */
package com.briledor.android.library.ui.views

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.briledor.android.library.R
import com.briledor.android.library.utils.GeLog

class EditTextLabelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Every callback has an empty default body, so an implementer overrides only the events it
     * needs; each receives this view, so one listener can serve several instances.
     */
    interface Listener {
        fun onClick(editTextLabelView: EditTextLabelView) {}

        fun onNext(editTextLabelView: EditTextLabelView) {}

        fun onEndIconClick(editTextLabelView: EditTextLabelView) {}

        fun onStartIconClick(editTextLabelView: EditTextLabelView) {}
    }

    /**
     * Mirrors the field's focus as reported by the focus listener, so the error setter can go back
     * to the black or grey border when an error is cleared.
     */
    private var hasFocus = false

    /**
     * -1 means no base size; updateIconSize leaves an icon alone unless both of its base
     * dimensions are positive.
     */
    private var startIconBaseWidth: Int = -1
    private var startIconBaseHeight: Int = -1

    private var endIconBaseWidth: Int = -1
    private var endIconBaseHeight: Int = -1

    /**
     * Runs before the property initializers below; the listeners registered here read locked and
     * listener only later, when events arrive.
     */
    init {
        View.inflate(context, R.layout.common_view_edit_text_label, this)

        findViewById<EditText>(R.id.textEditTextLabelTextView).onFocusChangeListener =
            OnFocusChangeListener { _, hasFocus ->
                this.hasFocus = hasFocus
                // A locked field keeps the background set by the locked setter instead of
                // switching border on focus.
                if (!locked) {
                    val focusedBackgroundId = if (hasFocus) {
                        R.drawable.bg_white_black_border
                    } else {
                        R.drawable.bg_white_grey_border
                    }
                    findViewById<EditText>(R.id.textEditTextLabelTextView).background =
                        ContextCompat.getDrawable(context, focusedBackgroundId)
                }
            }
        // Tapping the label moves focus into the field, which then triggers the focus border
        // change above.
        findViewById<TextView>(R.id.labelEditTextLabelTextView).setOnClickListener {
            findViewById<EditText>(R.id.textEditTextLabelTextView).requestFocus()
        }
        // Enter is consumed only on key-up, where onNext fires; the Enter key-down and every other
        // key return false and reach the field as usual.
        findViewById<EditText>(R.id.textEditTextLabelTextView).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_UP) {
                    listener?.onNext(this)
                    return@setOnKeyListener true
                }
            }
            return@setOnKeyListener false
        }
        findViewById<ImageView>(R.id.endIconEditTextLabelImageView).setOnClickListener {
            listener?.onEndIconClick(this)
        }
        findViewById<ImageView>(R.id.startIconEditTextLabelImageView).setOnClickListener {
            listener?.onStartIconClick(this)
        }
        // Runs after each change of the field's bounds, which is where the icons get their size;
        // new base sizes therefore show at the field's next layout change, not at invalidate.
        findViewById<EditText>(R.id.textEditTextLabelTextView).addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            GeLog.d("EditTextLabelView", ": $v")
            findViewById<ImageView>(R.id.startIconEditTextLabelImageView).updateIconSize(
                startIconBaseWidth,
                startIconBaseHeight
            )
            findViewById<ImageView>(R.id.endIconEditTextLabelImageView).updateIconSize(
                endIconBaseWidth,
                endIconBaseHeight
            )
        }
        // Keeps the whole view at least 200 px wide.
        minWidth = 200
    }

    var listener: Listener? = null
    var placeholder: String? = null
        set(value) {
            field = value
            updateText()
        }
    var isShowPlaceholder: Boolean = false
        set(value) {
            field = value
            updateText()
        }
    val ediText: TextView
        get() = findViewById(R.id.textEditTextLabelTextView)
    /**
     * Reads the live field content, including what the user typed, whereas text only holds the
     * last value assigned through its setter.
     */
    val displayedText: String
        get() = findViewById<EditText>(R.id.textEditTextLabelTextView).text.toString()
    /**
     * A null or non-positive resource clears the image and sets both base sizes to 0, which turns
     * off resizing for this icon.
     */
    var endIcon: Int? = null
        set(value) {
            field = value
            if (value != null && value > 0) {
                findViewById<ImageView>(R.id.endIconEditTextLabelImageView).setImageResource(value)
            } else {
                findViewById<ImageView>(R.id.endIconEditTextLabelImageView).setImageDrawable(null)
                setEndIconBaseSize(0)
            }
        }
    /**
     * The height defaults to the width, giving a square base; the values are only stored here and
     * are applied by updateIconSize.
     */
    fun setStartIconBaseSize(width: Int, height: Int = width){
        startIconBaseWidth = width
        startIconBaseHeight = height
        invalidate()
    }

    fun setEndIconBaseSize(width: Int, height: Int = width){
        endIconBaseWidth = width
        endIconBaseHeight = height
        invalidate()
    }

    // Scales the icon to the edit text height while keeping its base aspect ratio.
    private fun ImageView.updateIconSize(iconBaseWidth: Int, iconBaseHeight: Int) {
        // The icon's own padding is taken off the field's width and height, so the icon matches
        // the field size minus that padding.
        val horizontalPadding = this.paddingStart + this.paddingEnd
        val verticalPadding = this.paddingBottom + this.paddingTop
        val editWidth = this@EditTextLabelView.findViewById<EditText>(R.id.textEditTextLabelTextView).width - horizontalPadding
        val editHeight = this@EditTextLabelView.findViewById<EditText>(R.id.textEditTextLabelTextView).height - verticalPadding
        GeLog.d("EditTextLabelView", "updateIconSize: ${this@EditTextLabelView} iconBaseWidth=$iconBaseWidth iconBaseHeight=$iconBaseHeight editWidth=$editWidth editHeight=$editHeight")
        if (editHeight > 0 && editWidth > 0 && iconBaseWidth > 0 && iconBaseHeight > 0) {
            // Integer math keeps the base aspect ratio at the field's height: a 24 by 16 base with
            // a 48 px field and 4 px top and bottom padding gives editHeight 40 and iconWidth 24 *
            // 40 / 16 = 60.
            val iconWidth = iconBaseWidth * editHeight / iconBaseHeight
            val params = this.layoutParams as? ConstraintLayout.LayoutParams
            // Only a real size change asks for a new layout; once the params match, the next
            // layout change takes the NOT UPDATE branch, so resizing does not loop. Icons without
            // ConstraintLayout params are skipped.
            if (params != null && (params.width != iconWidth || params.height != editHeight)) {
                params.width = iconWidth
                params.height = editHeight
                GeLog.d("EditTextLabelView", "updateIconSize: UPDATE $iconWidth $editHeight")
                // Assigning layoutParams requests a new layout, so it is posted to run after the
                // current layout callback instead of inside it.
                this.post {
                    this.layoutParams = params
                }
            } else {
                GeLog.d("EditTextLabelView", "updateIconSize: NOT UPDATE")
            }
        }
    }

    /**
     * Same rule as endIcon: null or a non-positive id clears the image and zeroes both start base
     * sizes.
     */
    var startIcon: Int? = null
        set(value) {
            field = value
            if (value != null && value > 0) {
                findViewById<ImageView>(R.id.startIconEditTextLabelImageView).setImageResource(value)
            } else {
                findViewById<ImageView>(R.id.startIconEditTextLabelImageView).setImageDrawable(null)
                setStartIconBaseSize(0)
            }
        }
    var startIconMaxHeight: Int = 48
    var label: String?
        get() = findViewById<TextView>(R.id.labelEditTextLabelTextView).text.toString()
        set(value) {
            findViewById<TextView>(R.id.labelEditTextLabelTextView).text = value
        }

    /**
     * Holds the value shown while the placeholder is off; typing in the field does not write back
     * here.
     */
    var text: String? = null
        set(value) {
            field = value
            updateText()
        }
    /**
     * Red wins over focus; with no error the border follows hasFocus, black when focused and grey
     * otherwise.
     */
    var error: Boolean = false
        set(value) {
            field = value
            val backgroundId = if (value) {
                R.drawable.bg_white_red_border
            } else if (hasFocus) {
                R.drawable.bg_white_black_border
            } else {
                R.drawable.bg_white_grey_border
            }
            findViewById<EditText>(R.id.textEditTextLabelTextView).background =
                ContextCompat.getDrawable(context, backgroundId)
        }

    /**
     * Locking makes the field unfocusable with no cursor and turns a tap on it into
     * Listener.onClick; unlocking removes that click listener again.
     */
    var locked: Boolean = false
        set(value) {
            field = value
            findViewById<EditText>(R.id.textEditTextLabelTextView).isFocusableInTouchMode = !value
            findViewById<EditText>(R.id.textEditTextLabelTextView).isFocusable = !value
            findViewById<EditText>(R.id.textEditTextLabelTextView).background =
                ContextCompat.getDrawable(
                    context,
                    if (value) R.drawable.bg_white_grey_border_selectable_ordissinaute else R.drawable.bg_white_grey_border
                )
            findViewById<EditText>(R.id.textEditTextLabelTextView).isCursorVisible = !value
            updateLinesAndInputType()
            if (value) {
                findViewById<EditText>(R.id.textEditTextLabelTextView).setOnClickListener {
                    listener?.onClick(this)
                }
            } else {
                findViewById<EditText>(R.id.textEditTextLabelTextView).setOnClickListener(null)
            }
        }

    /**
     * Applied to the field only while unlocked; a locked field gets the fixed input type chosen in
     * updateLinesAndInputType.
     */
    var inputType: Int = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        set(value) {
            field = value
            updateLinesAndInputType()
        }
    /**
     * Zero or negative values are stored as 1 and the getter clamps again, so setting minLines = 0
     * reads back as 1; maxLines below follows the same rule.
     */
    var minLines: Int = 1
        get() = if (field <= 0) 1 else field
        set(value) {
            field = if (value <= 0) 1 else value
            updateLinesAndInputType()
        }
    var maxLines: Int = 1
        get() = if (field <= 0) 1 else field
        set(value) {
            field = if (value <= 0) 1 else value
            updateLinesAndInputType()
        }

    init {
        // After the property initializers above, so the attribute values are not reset by them.
        attrs?.let { setupAttrs(it) }
    }

    /**
     * A null text or placeholder shows as an empty string; placeholder mode replaces the field
     * content with the placeholder in grey italic, and turning it off restores text in black
     * normal style.
     */
    private fun updateText() {
        val text = this.text ?: ""
        val placeholder = this.placeholder ?: ""
        if (isShowPlaceholder) {
            findViewById<EditText>(R.id.textEditTextLabelTextView).setTextColor(Color.GRAY)
            findViewById<EditText>(R.id.textEditTextLabelTextView).setTypeface(
                null,
                Typeface.ITALIC
            )
            findViewById<EditText>(R.id.textEditTextLabelTextView).setText(placeholder)
        } else {
            findViewById<EditText>(R.id.textEditTextLabelTextView).setTextColor(Color.BLACK)
            findViewById<EditText>(R.id.textEditTextLabelTextView).setTypeface(null, Typeface.NORMAL)
            findViewById<EditText>(R.id.textEditTextLabelTextView).setText(text)
        }
    }

    /**
     * While locked, inputType is ignored: plain text without suggestions, with the multi-line flag
     * added only when minLines is above 1, so minLines = 3 gives a multi-line locked field.
     */
    private fun updateLinesAndInputType() {
        findViewById<EditText>(R.id.textEditTextLabelTextView).inputType =
            if (locked) if (minLines == 1) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_FLAG_MULTI_LINE else inputType
        findViewById<EditText>(R.id.textEditTextLabelTextView).maxLines = maxLines
        findViewById<EditText>(R.id.textEditTextLabelTextView).minLines = minLines
    }

    fun addTextChangedListener(textWatcher: TextWatcher) {
        findViewById<EditText>(R.id.textEditTextLabelTextView).addTextChangedListener(textWatcher)
    }

    fun removeTextChangedListener(textWatcher: TextWatcher) {
        findViewById<EditText>(R.id.textEditTextLabelTextView).removeTextChangedListener(textWatcher)
    }

    private fun setupAttrs(attrs: AttributeSet) {
        // Each attribute is applied only when present, so absent ones keep the property defaults;
        // the array is recycled once all are read.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditTextLabelView)

        if (typedArray.hasValue(R.styleable.EditTextLabelView_label)) {
            findViewById<TextView>(R.id.labelEditTextLabelTextView).text =
                typedArray.getString(R.styleable.EditTextLabelView_label)
        }
        if (typedArray.hasValue(R.styleable.EditTextLabelView_android_inputType)) {
            inputType = typedArray.getInt(R.styleable.EditTextLabelView_android_inputType, 0)
        }
        if (typedArray.hasValue(R.styleable.EditTextLabelView_text)) {
            // The text attribute goes into the field directly, so the text property stays null.
            findViewById<EditText>(R.id.textEditTextLabelTextView).setText(typedArray.getString(R.styleable.EditTextLabelView_text))
        }
        if (typedArray.hasValue(R.styleable.EditTextLabelView_minLines)) {
            minLines = typedArray.getInt(R.styleable.EditTextLabelView_minLines, 1)
        }
        if (typedArray.hasValue(R.styleable.EditTextLabelView_maxLines)) {
            maxLines = typedArray.getInt(R.styleable.EditTextLabelView_maxLines, 1)
        }
        if (typedArray.hasValue(R.styleable.EditTextLabelView_locked)) {
            locked = typedArray.getBoolean(R.styleable.EditTextLabelView_locked, false)
        }
        if (typedArray.hasValue(R.styleable.EditTextLabelView_placeholder)) {
            placeholder = typedArray.getString(R.styleable.EditTextLabelView_placeholder)
        }
        if (typedArray.hasValue(R.styleable.EditTextLabelView_showPlaceholder)) {
            isShowPlaceholder = typedArray.getBoolean(R.styleable.EditTextLabelView_showPlaceholder, false)
        }
        // Icons are read before their base size attributes, so the 0 base size set for a missing
        // icon is replaced by any base size given afterwards.
        if (typedArray.hasValue(R.styleable.EditTextLabelView_endIcon)) {
            endIcon = typedArray.getResourceId(R.styleable.EditTextLabelView_endIcon, -1)
        }
        if (typedArray.hasValue(R.styleable.EditTextLabelView_endIconBaseWidth)) {
            // Each dimension is set with the other's current value, so giving only the width keeps
            // the height at -1 and resizing stays off for that icon.
            setEndIconBaseSize(typedArray.getDimensionPixelSize(R.styleable.EditTextLabelView_endIconBaseWidth, 0), endIconBaseHeight)
        }
        if (typedArray.hasValue(R.styleable.EditTextLabelView_endIconBaseHeight)) {
            setEndIconBaseSize(endIconBaseWidth, typedArray.getDimensionPixelSize(R.styleable.EditTextLabelView_endIconBaseHeight, 0))
        }
        if (typedArray.hasValue(R.styleable.EditTextLabelView_startIcon)) {
            startIcon = typedArray.getResourceId(R.styleable.EditTextLabelView_startIcon, -1)
        }
        if (typedArray.hasValue(R.styleable.EditTextLabelView_startIconBaseWidth)) {
            setStartIconBaseSize(typedArray.getDimensionPixelSize(R.styleable.EditTextLabelView_startIconBaseWidth, 0), startIconBaseHeight)
        }
        if (typedArray.hasValue(R.styleable.EditTextLabelView_startIconBaseHeight)) {
            setStartIconBaseSize(startIconBaseWidth, typedArray.getDimensionPixelSize(R.styleable.EditTextLabelView_startIconBaseHeight, 0))
        }
        if (typedArray.hasValue(R.styleable.EditTextLabelView_android_imeOptions)) {
            // -1 is the fallback here, and the field keeps its own imeOptions when that value
            // comes back.
            val imeOptions = typedArray.getInt(R.styleable.EditTextLabelView_android_imeOptions, -1)
            if (imeOptions != -1) {
                findViewById<EditText>(R.id.textEditTextLabelTextView).imeOptions = imeOptions
            }
        }
        typedArray.recycle()
    }
}
