/*
 * A search bar inflated from its own layout, holding an edit field, a logo image and a cancel
 * item, that reports text and focus changes to an optional Listener. The text watcher is
 * registered in onAttachedToWindow and removed in onDetachedFromWindow, so typing reaches
 * onTextChanged only while the view is attached. Each change passes the normalized text to the
 * listener and shows the cancel item only when the field is not empty. Tapping cancel clears the
 * field, and that clear runs the same text path. The RecyclerView field is only stored and
 * returned here.
 */
package com.briledor.android.library.components.toolbar

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.briledor.android.library.R
import com.briledor.android.library.utils.ComponentsUtils
import com.briledor.android.library.utils.extensions.hide
import com.briledor.android.library.utils.extensions.normalize
import com.briledor.android.library.utils.extensions.show

class SearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), TextWatcher, View.OnFocusChangeListener,
    ToolbarItemView.Listener {

    /**
     * RecyclerView attached to this SearchView
     */
    private var attachedRecyclerView: RecyclerView? = null

    /**
     * The layout must be inflated first, because every findViewById below and in the other members
     * looks inside it.
     */
    init {

        // Init view
        inflate(context, R.layout.common_view_toolbar_search, this)

        // Set listeners
        findViewById<EditText>(R.id.searchToolbarSearchEditText)?.apply {
            setOnFocusChangeListener(this@SearchView)
            setOnEditorActionListener(TextView.OnEditorActionListener { textView, actionId, keyEvent ->

                when (actionId) {

                    // Keyboard search button clicked

                    EditorInfo.IME_ACTION_SEARCH -> {

                        ComponentsUtils.hideKeyboardFrom(
                            context,
                            findViewById(R.id.searchToolbarSearchEditText)
                        )

                    }

                }

                // Returning false leaves the action unconsumed, so the default handling still runs
                // after the keyboard call.
                return@OnEditorActionListener false

            })
        }

        // Configure cancel item; the item's id becomes the view's id, so it keeps the layout's id.
        val cancelItem = ToolbarItemView.Item(
            R.id.cancelToolbarSearchToolbarItemView,
            labelRes = R.string.common_cancel,
            iconRes = R.drawable.ic_cancel_dark_24,

            listener = this
        )

        // Set cancel item
        findViewById<ToolbarItemView>(R.id.cancelToolbarSearchToolbarItemView).item = cancelItem

    }

    /**
     * Listener fo this SearchView
     */
    var listener: Listener? = null

    /**
     * Set the logo for the search
     */
    var logoSearch: Int? = null
        set(value) {
            // The backing field is stored before the image is updated, so the getter matches what
            // is shown; null clears the image rather than leaving the old logo.
            field = value
            if (value != null) {
                findViewById<ImageView>(R.id.logoToolbarSearchImageView).setImageResource(value)
            } else {
                findViewById<ImageView>(R.id.logoToolbarSearchImageView).setImageDrawable(null)
            }
        }

    /**
     * Listen on search view modifications
     */
    interface Listener {

        /**
         * Search text was changed
         */
        fun onSearchViewText(searchView: SearchView, searchText: String) {}

        /**
         * Focus has changed
         */
        fun onSearchViewFocusChanged(searchView: SearchView, hasFocus: Boolean) {}

        /**
         * Check if list is empty
         */
        fun isListEmpty(searchView: SearchView): Boolean {
            // Unless an implementer overrides it, this reports the list as not empty.
            return false
        }

    }

    /**
     * The text is read from the field and normalized on each access, so nothing is cached between
     * calls.
     */
    private val normalizedSearchText: CharSequence
        get() {
            return findViewById<EditText>(R.id.searchToolbarSearchEditText).text.toString().normalize()
        }

    /**
     * Get the current search text
     */
    fun getSearchText(): CharSequence? {
        // The declared type is nullable, but the getter it delegates to is not, so this never
        // returns null.
        return normalizedSearchText
    }

    /**
     * RecyclerView attached to this SearchView
     */
    fun getAttachedRecyclerView(): RecyclerView? {
        return attachedRecyclerView
    }

    /**
     * @see getAttachedRecyclerView
     */
    fun setAttachedRecyclerView(attachedRecyclerView: RecyclerView?) {
        this.attachedRecyclerView = attachedRecyclerView
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This is paired with the removal on detach, so repeated attach and detach cycles never
        // register the watcher twice and fire duplicate callbacks.
        findViewById<EditText>(R.id.searchToolbarSearchEditText).addTextChangedListener(this)
    }

    override fun onDetachedFromWindow() {
        findViewById<EditText>(R.id.searchToolbarSearchEditText).removeTextChangedListener(this)
        super.onDetachedFromWindow()
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {

        // This is fed by the focus listener set on the edit field in init.
        listener?.onSearchViewFocusChanged(this, hasFocus)

    }

    /* TextWatcher */

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

        // Inform listener
        listener?.onSearchViewText(this@SearchView, text.toString().normalize())

        // The raw text is tested, not the normalized one; for example, typing "a" shows the cancel
        // item and deleting it back to "" hides it.
        if (text?.toString().orEmpty().isNotEmpty()) {
            findViewById<ToolbarItemView>(R.id.cancelToolbarSearchToolbarItemView).show()
        } else findViewById<ToolbarItemView>(R.id.cancelToolbarSearchToolbarItemView).hide(View.GONE)
    }

    override fun afterTextChanged(s: Editable?) {
    }

    /* ToolbarItemView.Listener */

    override fun onToolbarItemClick(toolbarItemView: ToolbarItemView, item: ToolbarItemView.Item) {

        // Setting empty text fires onTextChanged while the view is attached, so the listener
        // receives an empty search and the cancel item is hidden.
        findViewById<EditText>(R.id.searchToolbarSearchEditText).setText("")
        ComponentsUtils.hideKeyboardFrom(
            context,
            findViewById(R.id.searchToolbarSearchEditText)
        )

    }

}
