/*
 * Shows either a loading state or an error state in a ConstraintLayout inflated from
 * common_view_loading_error, made of a title text, a message text, a progress bar and an action
 * button. Callers either assign a Data object or call showLoading/showError, and both routes end
 * in update. Update writes each property in a fixed order, and their setters push text into the
 * child views and hide blank text views. Mode records which state was last shown and sets the
 * progress bar's visibility. The button's click handler is attached on the first update and passes
 * the current data property to the callback given to setButtonOnClickListener.
 */
package com.briledor.android.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.briledor.android.library.R
import com.briledor.android.library.utils.DeviceUtils
import com.briledor.android.library.utils.GeLog
import com.briledor.android.library.utils.extensions.hide
import com.briledor.android.library.utils.extensions.show

/**
 * JvmOverloads lets the view be created from XML as well as in code; every setter below looks up
 * children that init inflates.
 */
@Suppress("unused")
class LoadingErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    enum class Mode { LOADING, ERROR }

    // Getter renamed so it does not clash with View.getId()
    @get:JvmName("getId_2")
    var id : Int? = null
    var titleRes : Int? = null
        set(value) {
            field = value
            // A null resource leaves the text as it was, which is why update clears title to ""
            // first; when both title and titleRes are given, the resource text wins because it is
            // applied second.
            value?.let { findViewById<TextView>(R.id.textLoadingErrorTextView).setText(it) }
            // An empty or whitespace-only title collapses its view with GONE, so it takes no
            // space.
            handleTextViewVisibility(findViewById(R.id.textLoadingErrorTextView))
       }
    var title : CharSequence
        get() = findViewById<TextView>(R.id.textLoadingErrorTextView).text
        set(value) {
            findViewById<TextView>(R.id.textLoadingErrorTextView).text = value
            handleTextViewVisibility(findViewById(R.id.textLoadingErrorTextView))
        }
    var messageRes : Int? = null
        set(value) {
            field = value
            value?.let { findViewById<TextView>(R.id.throwableLoadingErrorTextView).setText(it) }
            handleTextViewVisibility(findViewById(R.id.throwableLoadingErrorTextView))
        }
    var message: CharSequence
        get() = findViewById<TextView>(R.id.throwableLoadingErrorTextView).text
        set(value) {
            findViewById<TextView>(R.id.throwableLoadingErrorTextView).text = value
            handleTextViewVisibility(findViewById(R.id.throwableLoadingErrorTextView))
        }
    var throwable : Throwable? = null
        set(value) {
            field = value
            // The throwable's message replaces the message text only when it is non-blank: with
            // message "Retry later" and an exception whose message is "Timeout", the view shows
            // "Timeout", while an exception with a blank message leaves "Retry later".
            value?.message?.let {
                if (it.isNotBlank()) {
                    findViewById<TextView>(R.id.throwableLoadingErrorTextView).text = value.message
                }
            }
            handleTextViewVisibility(findViewById(R.id.throwableLoadingErrorTextView))
        }
    var buttonRes: Int? = null
        set(value) {
            field = value
            // As with titleRes, a null value keeps the current button text rather than clearing
            // it.
            value?.let { findViewById<Button>(R.id.buttonLoadingErrorButton).setText(it) }
        }
    var button: CharSequence
        get() = findViewById<Button>(R.id.buttonLoadingErrorButton).text
        set(value) {
            findViewById<Button>(R.id.buttonLoadingErrorButton).text = value
        }
    var isButtonVisible: Boolean
        get() = findViewById<Button>(R.id.buttonLoadingErrorButton).visibility == View.VISIBLE
        set(value) {
            // INVISIBLE rather than GONE, so the hidden button still holds its layout space.
            findViewById<Button>(R.id.buttonLoadingErrorButton).visibility = if (value) View.VISIBLE else View.INVISIBLE
        }

    var data: Data? = null
        set(value) {
            GeLog.d("Gelog", "LoadingErrorView - : data=$value")
            field = value
            // The value is stored for the click callback before the redraw; assigning null stores
            // null but leaves the screen unchanged.
            value?.let { data ->
                when (data.mode) {
                    // Only LOADING is tested, so any other mode takes the error path; showLoading
                    // drops the throwable and button fields of data.
                    Mode.LOADING -> showLoading(data)
                    else -> showError(data)
                }
            }
        }

    var titleTextColor : Int = - 1
        set(value) {
            // The value is a color resource id, resolved against the context, not a raw color int.
            findViewById<TextView>(R.id.textLoadingErrorTextView).setTextColor(ContextCompat.getColor(context, value))
        }
    var messageTextColor : Int = - 1
        set(value) {
            findViewById<TextView>(R.id.throwableLoadingErrorTextView).setTextColor(ContextCompat.getColor(context, value))
        }

    var mode: Mode = Mode.LOADING
        private set
    /**
     * Despite its name, this returns the action button view itself.
     */
    val loadingErrorButtonOnClickListener: Button get() = findViewById<Button>(R.id.buttonLoadingErrorButton)
    /**
     * Read at click time, so it can be set before or after the first update.
     */
    private var buttonOnClickListener: ((Data?) -> Unit)? = null

    init {
        // Must run before any setter touches the children.
        inflate(context, R.layout.common_view_loading_error, this)
        if (DeviceUtils.isTablet(context)){
            // horizontal padding for the button on tablets
            context.resources.getDimensionPixelSize(R.dimen.default_padding_x2).let {
                // Only left and right padding change; top and bottom keep the layout's values.
                loadingErrorButtonOnClickListener.setPadding(
                    it, loadingErrorButtonOnClickListener.paddingTop, it, loadingErrorButtonOnClickListener.paddingBottom
                )
            }
        }
    }

    // -------------------------------------------------------------------------------------------
    // Functions

    fun showError(
        id : Int = -1,
        @StringRes
        titleRes: Int? = null,
        title: CharSequence? = null,
        @StringRes
        messageRes: Int? = null,
        message: CharSequence? = null,
        throwable: Throwable? = null,
        @StringRes
        buttonRes: Int? = null,
        button: CharSequence? = null,
        isButtonVisible: Boolean = false
    ) {
        update(Mode.ERROR, id, titleRes, title, messageRes, message, throwable, buttonRes, button, isButtonVisible)
    }

    fun showError(data: Data){
        showError(data.id, data.titleRes, data.title, data.messageRes, data.message, data.throwable, data.buttonRes, data.button, data.isButtonVisible)
    }

    fun showLoading(
        id : Int = -1,
        @StringRes
        titleRes: Int? = null,
        title: CharSequence? = null,
        @StringRes
        messageRes: Int? = null,
        message: CharSequence? = null
    ) {
        // Loading always hides the button and clears the throwable, but earlier button text
        // survives.
        update(Mode.LOADING, id, titleRes, title, messageRes, message, null, null, null, false)
    }

    fun showLoading(data: Data) {
        showLoading(data.id, data.titleRes, data.title, data.messageRes, data.message)
    }
    fun getButtonOnClickListener(): ((Data?) -> Unit)? {
        return buttonOnClickListener
    }

    fun setButtonOnClickListener(buttonOnClickListener: ((Data?) -> Unit)?) {
        this.buttonOnClickListener = buttonOnClickListener
    }

    // -------------------------------------------------------------------------------------------
    // Private Functions
    private fun update(
        mode: Mode,
        id : Int,
        @StringRes
        titleRes: Int?,
        title: CharSequence?,
        @StringRes
        messageRes: Int?,
        message: CharSequence?,
        throwable: Throwable?,
        @StringRes
        buttonRes: Int?,
        button: CharSequence?,
        isButtonVisible: Boolean
        ) {
        // Order matters: each plain text is reset first, then its resource overrides it, then the
        // throwable overrides the message.
        this.mode = mode
        this.id = id
        this.title = title ?: ""
        this.titleRes = titleRes
        this.message = message ?: ""
        this.messageRes = messageRes
        this.throwable = throwable
        this.buttonRes = buttonRes
        // A null button keeps the earlier button text.
        button?.let { this.button = it }
        this.isButtonVisible = isButtonVisible

        findViewById<ProgressBar>(R.id.loadingLoadingErrorProgressBar).visibility =
            if (mode == Mode.LOADING) View.VISIBLE else View.INVISIBLE
        // Attached only once so repeated updates don't stack listeners; it passes the data
        // property, which only its own setter changes, so after a direct showError call the
        // callback gets the last assigned Data, or null.
        if (!findViewById<Button>(R.id.buttonLoadingErrorButton).hasOnClickListeners()) {
            findViewById<Button>(R.id.buttonLoadingErrorButton)?.setOnClickListener {
                getButtonOnClickListener()?.invoke(data)
            }
        }
    }

    private fun handleTextViewVisibility(textView: TextView) {
        if (textView.text.isNullOrBlank()) {
            textView.hide(View.GONE)
        } else {
            textView.show()
        }
    }

    /**
     * One screen state; the data property and showLoading/showError map each field onto the
     * matching update argument.
     */
    data class Data(
        val mode: Mode,
        val id : Int = -1,
        @StringRes
        val titleRes: Int? = null,
        val title: CharSequence? = null,
        @StringRes
        val messageRes: Int? = null,
        val message: CharSequence? = null,
        @StringRes
        val buttonRes: Int? = null,
        val button: CharSequence? = null,
        val throwable: Throwable? = null,
        val isButtonVisible: Boolean = false
    )
}
