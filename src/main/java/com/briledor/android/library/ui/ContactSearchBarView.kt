/*
 * A search bar built from a layout that holds a text field, a search button that toggles between
 * Search and Cancel, and an optional second button. Each edit goes through onTextChanged: it
 * reports the normalized text to the Listener and picks Search or Cancel from the text and from
 * Listener.isListEmpty. A tap on the search button, or the keyboard's Done action, then either
 * reports the text or clears it, depending on searchButtonIsCancel. The text watcher and the
 * keyboard-layout listener are added in onAttachedToWindow and removed in onDetachedFromWindow, so
 * edits are only seen while the view is attached. After the keyboard comes up, a one-shot scroll
 * listener is attached to the RecyclerView set with setAttachedRecyclerView.
 */
package com.briledor.android.library.ui

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.briledor.android.library.R
import com.briledor.android.library.components.activities.BriledorActivity
import com.briledor.android.library.utils.ComponentsUtils
import com.briledor.android.library.utils.DeviceUtils
import com.briledor.android.library.utils.GeLog
import com.briledor.android.library.utils.extensions.normalize
import com.briledor.android.library.utils.extensions.show

class ContactSearchBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), View.OnFocusChangeListener, TextWatcher, BriledorActivity.KeyBoardLayoutListener {
    private var listener: Listener? = null

    init {
        // Inflation has to come first, because setupAttrs and every findViewById below look up
        // children of the inflated layout.
        View.inflate(context, R.layout.common_view_search_bar, this)
        setupAttrs(attrs)

        if (DeviceUtils.isPhone(context)) {
            //Customize sizes of IconButton when on phone
            findViewById<IconButton>(R.id.searchBarSearchIconButton).maxWidth = context.resources.getDimensionPixelSize(R.dimen.lib_search_bar_buttons_width)
            findViewById<IconButton>(R.id.searchBarAdditionalIconButton).maxWidth = context.resources.getDimensionPixelSize(R.dimen.lib_search_bar_buttons_width)
        }

        // setSearchButtonText only changes the label on tablets, so on phones this call leaves the
        // button without the Search label.
        setSearchButtonText(R.string.common_search)

        setBackgroundColor(ContextCompat.getColor(context, R.color.darkPrimaryColor))

        val padding = context.resources.getDimensionPixelSize(if (DeviceUtils.isTablet(context)) R.dimen.default_padding_x0_5 else R.dimen.default_padding_x0_5)
        setPadding(padding, padding, padding, padding)

        // Focus changes of the field reach the Listener through onFocusChange.
        findViewById<EditText>(R.id.textSearchBarTextView).onFocusChangeListener = this

        findViewById<IconButton>(R.id.searchBarSearchIconButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (context is Activity) {
                    // searchButtonIsCancel holds the state, on phones too where the label stays. With
                    // Search showing and text entered, a tap hides the keyboard, reports the text
                    // and switches to Cancel. With Cancel showing, a tap clears the text and returns
                    // to Search. Otherwise nothing happens.
                    if (!searchButtonIsCancel
                            && (findViewById<EditText>(R.id.textSearchBarTextView).text.isNotEmpty())) {
                        ComponentsUtils.hideKeyboard(context)
                        listener?.onSearchBarTextValidated(this@ContactSearchBarView, getSearchText().toString())
                        setSearchButtonAsCancel()
                    } else {
                        if (searchButtonIsCancel) {
                            ComponentsUtils.hideKeyboard(context)
                            // While attached, this setText fires onTextChanged with empty text,
                            // which switches the button to Cancel. setSearchButtonAsSearch must
                            // run after it, or the button would stay as Cancel.
                            findViewById<EditText>(R.id.textSearchBarTextView).setText("")
                            setSearchButtonAsSearch()
                            // Moving focus to the dummy view takes it off the text field, so
                            // onFocusChange can report hasFocus false to the Listener.
                            findViewById<View>(R.id.dummyFocusSearchBarView).requestFocus()
                        }
                    }
                }
            }
        })

        findViewById<EditText>(R.id.textSearchBarTextView).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Done goes through the same click handler, so the keyboard follows the same
                // Search/Cancel rules as a tap. Returning false leaves the action unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    findViewById<IconButton>(R.id.searchBarSearchIconButton).callOnClick()
                }
                return false
            }
        })

        findViewById<IconButton>(R.id.searchBarAdditionalIconButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onSearchBarAdditionalButtonClick(this@ContactSearchBarView)
            }
        })
    }

    /**
     * Every method has a default body, so implementers override only the callbacks they need.
     * Because isListEmpty defaults to false, non-empty text switches the button to Search.
     */
    interface Listener {
        fun onSearchBarFocusChanged(searchBarView: ContactSearchBarView, hasFocus: Boolean) {}
        fun onSearchBarText(searchBarView: ContactSearchBarView, searchText: String) {}

        fun onSearchBarTextValidated(searchBarView: ContactSearchBarView, searchText: String) {
        }

        fun onSearchBarAdditionalButtonClick(searchBarView: ContactSearchBarView) {}
        fun isListEmpty(searchBarView: ContactSearchBarView): Boolean = false
    }

    //region Getters/Setters
    fun getListener(): Listener? {
        return listener
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun getSearchHint(): CharSequence {
        return findViewById<EditText>(R.id.textSearchBarTextView).hint
    }

    fun setSearchHint(value: CharSequence) {
        findViewById<EditText>(R.id.textSearchBarTextView).hint = value
    }

    fun getSearchText(): CharSequence {
        // Unlike the isNotEmpty check in the click handler, which reads the raw field, this
        // returns the normalized text. The Listener receives this normalized form in both
        // onSearchBarText and onSearchBarTextValidated.
        return findViewById<EditText>(R.id.textSearchBarTextView).text.toString().normalize()
    }

    fun getSearchButtonVisible(): Boolean {
        return findViewById<IconButton>(R.id.searchBarSearchIconButton).visibility == View.VISIBLE
    }

    fun setSearchButtonVisible(visible: Boolean) {
        findViewById<IconButton>(R.id.searchBarSearchIconButton).visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun getAdditionalButtonVisible(): Boolean {
        return findViewById<IconButton>(R.id.searchBarAdditionalIconButton).visibility == View.VISIBLE
    }

    fun setAdditionalButtonVisible(visible: Boolean) {
        findViewById<IconButton>(R.id.searchBarAdditionalIconButton).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * This holds only what setSearchButtonIcon last received. setSearchButtonAsSearch and
     * setSearchButtonAsCancel set the icon directly and leave this value unchanged.
     */
    private var searchButtonIcon : Int? = null
    fun getSearchButtonIcon(): Int? {
        return searchButtonIcon
    }
    fun setSearchButtonIcon(@DrawableRes icon: Int?) {
        searchButtonIcon = icon
        findViewById<IconButton>(R.id.searchBarSearchIconButton).setIcon(icon)
    }

    private var additionalButtonIcon : Int? = null
    fun getAdditionalButtonIcon(): Int? {
        return additionalButtonIcon
    }
    fun setAdditionalButtonIcon(@DrawableRes icon: Int?) {
        additionalButtonIcon = icon
        findViewById<IconButton>(R.id.searchBarAdditionalIconButton).setIcon(icon)
        findViewById<IconButton>(R.id.searchBarAdditionalIconButton).show()
    }

    /**
     * On phones both arguments are ignored, so phones show no label from this method.
     */
    fun setSearchButtonText(@StringRes resId: Int? = null, text: String? = null) {
        if (DeviceUtils.isTablet(context)) {
            findViewById<IconButton>(R.id.searchBarSearchIconButton).setText(resId, text)
        }
    }

    fun setAdditionalButtonText(@StringRes resId: Int? = null, text: String? = null) {
        if (DeviceUtils.isTablet(context)) {
            findViewById<IconButton>(R.id.searchBarAdditionalIconButton).setText(resId, text)
        }
    }
    //endregion Getters/Setters

    //region Life Cycle
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Because the watcher is added only here, text set before the view is attached does not
        // reach the Listener or change the button.
        findViewById<EditText>(R.id.textSearchBarTextView).addTextChangedListener(this)

        // Only registers when the context itself is an BriledorActivity, so a wrapped context
        // gets no keyboard callbacks.
        if (context is BriledorActivity) {
            (context as BriledorActivity).addKeyBoardLayoutListener(this)
        }
    }

    override fun onDetachedFromWindow() {
        if (context is BriledorActivity) {
            (context as BriledorActivity).removeKeyBoardLayoutListener(this)
        }

        findViewById<EditText>(R.id.textSearchBarTextView).removeTextChangedListener(this)

        super.onDetachedFromWindow()
    }
    //endregion Life Cycle
    //region Setup Attr
    private fun setupAttrs(attrs: AttributeSet?) {
        // The hint is replaced only when the attribute is present. The search button defaults to
        // visible and the additional button to hidden. The typed array is recycled once all reads
        // are done.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ContactSearchBarView)

        typedArray.getString(R.styleable.ContactSearchBarView_hintSearchBar)?.let {
            setSearchHint(it)
        }

        setSearchButtonVisible(typedArray.getBoolean(R.styleable.ContactSearchBarView_searchButtonVisible, true))
        setAdditionalButtonVisible(typedArray.getBoolean(R.styleable.ContactSearchBarView_additionalButtonVisible, false))

        // Each button reads its own text, text color, text size and icon attributes from the same
        // styleable.
        findViewById<IconButton>(R.id.searchBarSearchIconButton).setupAttrs(attrs, R.styleable.ContactSearchBarView, R.styleable.ContactSearchBarView_searchButtonText, R.styleable.ContactSearchBarView_searchButtonTextColor, R.styleable.ContactSearchBarView_searchButtonTextSize, R.styleable.ContactSearchBarView_searchButtonIcon)
        findViewById<IconButton>(R.id.searchBarAdditionalIconButton).setupAttrs(attrs, R.styleable.ContactSearchBarView, R.styleable.ContactSearchBarView_additionalButtonText, R.styleable.ContactSearchBarView_additionalButtonTextColor, R.styleable.ContactSearchBarView_additionalButtonTextSize, R.styleable.ContactSearchBarView_additionalButtonIcon)

        typedArray.recycle()
    }
    //endregion Setup Attr

    //region Actions
    private var searchButtonIsCancel = false

    /**
     * The flag and the button's visuals change together here, so the click handler's state always
     * matches what the button shows.
     */
    private fun setSearchButtonAsSearch() {
        searchButtonIsCancel = false
        setSearchButtonText(R.string.common_search)
        findViewById<IconButton>(R.id.searchBarSearchIconButton).setIcon(R.drawable.ic_check_blue_48dp)
    }

    private fun setSearchButtonAsCancel() {
        searchButtonIsCancel = true
        setSearchButtonText(R.string.common_cancel)
        findViewById<IconButton>(R.id.searchBarSearchIconButton).setIcon(R.drawable.ic_close_blue_48dp)
    }

    /**
     * The clear goes through onTextChanged when attached. With empty text the button ends up as
     * Cancel. Unlike the Cancel tap, this method does not switch back to Search and does not move
     * focus.
     */
    fun clearSearchText() {
        findViewById<EditText>(R.id.textSearchBarTextView).setText("")
        ComponentsUtils.hideKeyboardFrom(context, findViewById<EditText>(R.id.textSearchBarTextView))
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        listener?.onSearchBarFocusChanged(this, hasFocus)
    }

    override fun onKeyboardUp() {
        // re-register the scroll listener on the attached list after a delay
        postDelayed({
            // Removing before adding keeps a single registration even when the keyboard comes up
            // again before an earlier listener has fired. With no attached RecyclerView, both
            // calls do nothing.
            attachedRecyclerView?.removeOnScrollListener(recyclerViewOnScrollListener)
            attachedRecyclerView?.addOnScrollListener(recyclerViewOnScrollListener)
        }, 2_000)
    }

    /**
     * The listener unregisters itself on its first scroll callback, so each onKeyboardUp yields at
     * most one callback.
     */
    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            GeLog.d("ContactSearchBarView", "onScrolled: hideKeyboard")
            attachedRecyclerView?.removeOnScrollListener(this)
        }
    }

    override fun onKeyboardDown() {
    }

    private var attachedRecyclerView: RecyclerView? = null
    fun getAttachedRecyclerView(): RecyclerView? {
        return attachedRecyclerView
    }
    fun setAttachedRecyclerView(value: RecyclerView?) {
        attachedRecyclerView = value
    }

    /**
     * Switching to Cancel means the next button tap clears the text instead of searching again.
     */
    fun onSearchResultsEmpty() {
        setSearchButtonAsCancel()
    }
    //endregion Actions

    //region TextWatcher
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * The Listener is notified before the button updates, so isListEmpty can reflect the list
     * filtered by the new text. For example, "ab" with isListEmpty false gives Search, "ab" with
     * isListEmpty true gives Cancel, and "" gives Cancel. With no Listener the comparison against
     * true still passes, so any non-empty text gives Search.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        listener?.onSearchBarText(this, s.toString().normalize())

        // set the button back to a check mark
        if (!s.isNullOrEmpty() && listener?.isListEmpty(this) != true) {
            setSearchButtonAsSearch()
        } else {
            // change the button icon if the text or the list is empty
            setSearchButtonAsCancel()
        }
    }

    override fun afterTextChanged(s: Editable?) {

    }
    //endregion TextWatcher
}
