/*
 * Shows an error message with a retry button and reports retry clicks to a listener. The layout is
 * inflated once at construction, and the retry click handler is wired up at the same time. Each
 * update call replaces the stored error id, sets the retry button's visibility and changes the
 * message and button texts. A click passes whatever error id is stored at that moment. Because of
 * this, the listener and the updates can happen in any order.
 */
package com.briledor.android.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.briledor.android.library.R
import com.briledor.android.library.ui.IconButton
import com.briledor.android.library.utils.ErrorData

class ErrorView : FrameLayout {
    /**
     * The value passed to the listener on retry; every update call overwrites it, with -1 when no
     * id is given.
     */
    var errorId: Int = -1
    private var errorViewClickListener: ((Int) -> Unit)? = null

    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialize()
    }

    /**
     * All three constructors run this, so the layout and click wiring exist before any update; the
     * listener is read at click time, so it may be set later.
     */
    private fun initialize() {
        View.inflate(context, R.layout.common_view_error, this)
        findViewById<IconButton>(R.id.retryButton).setOnClickListener {
            errorViewClickListener?.invoke(errorId)
        }
    }

    /**
     * Always passes resolved strings, so the resource-id branches of the other update are never
     * taken from here.
     */
    fun update(errorData: ErrorData) {
        update(errorData.id,
            text = errorData.text(context),
            textButton = errorData.buttonText(context),
            showRetryButton = errorData.isButtonVisible)
    }

    /**
     * Omitted texts leave the current ones untouched, but omitting showRetryButton makes the
     * button visible again.
     */
    fun update(errorId: Int = -1,
               textId: Int? = null,
               text: String? = null,
               textButtonId: Int? = null,
               textButton: String? = null,
               showRetryButton: Boolean = true) {
        val retryButton = findViewById<IconButton>(R.id.retryButton)
        retryButton.visibility = if (showRetryButton) View.VISIBLE else View.GONE

        this.errorId = errorId

        // A literal string takes priority over a resource id; if both are null the text stays as
        // it was.
        if (text != null) {
            findViewById<TextView>(R.id.errorTextView).text = text
        } else if (textId != null) {
            findViewById<TextView>(R.id.errorTextView).setText(textId)
        }

        if (textButton != null) {
            findViewById<IconButton>(R.id.retryButton).setText(text = textButton)
        } else if (textButtonId != null) {
            findViewById<IconButton>(R.id.retryButton).setText(textButtonId)
        }
    }

    fun setOnErrorViewClickListener(listener: (Int) -> Unit) {
        errorViewClickListener = listener
    }
}
