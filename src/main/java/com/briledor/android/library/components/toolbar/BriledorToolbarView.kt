package com.briledor.android.library.components.toolbar

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children

import com.briledor.android.library.R
import com.briledor.android.library.utils.extensions.hide
import com.briledor.android.library.utils.extensions.show

class BriledorToolbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : Toolbar(context, attrs, defStyleAttr) {

    init {
        // Every findViewById in this class expects an id from common_view_toolbar, which is
        // inflated straight into this toolbar.
        inflate(context, R.layout.common_view_toolbar, this)
        // The base constructor sets a title or subtitle given in XML before this layout exists, so
        // they are set again here.
        context.obtainStyledAttributes(attrs, R.styleable.Toolbar, defStyleAttr, 0).apply {
            getText(R.styleable.Toolbar_title)?.let { title = it }
            getText(R.styleable.Toolbar_subtitle)?.let { subtitle = it }
            recycle()
        }
    }

    override fun setTitle(resId: Int) {

        // Retrieve context
        with(this.context) {

            findViewById<TextView>(R.id.titleTextView).setText(resId)
            
        }

    }

    /**
     * The title goes to the layout's own titleTextView instead of the Toolbar's built-in title.
     */
    override fun setTitle(title: CharSequence?) {

        // Retrieve context
        with(this.context) {

            findViewById<TextView?>(R.id.titleTextView)?.text = title

        }

    }

    override fun setSubtitle(resId: Int) {
        // Retrieve context
        with(this.context) {

            findViewById<TextView>(R.id.subtitleTextView).setText(resId)

        }
    }

    override fun setSubtitle(subtitle: CharSequence?) {
        // Retrieve context
        with(this.context) {

            // Only a null subtitle hides the view. An empty string still shows it. The visibility
            // is set before the text.
            findViewById<TextView?>(R.id.subtitleTextView)?.visibility =
                if (subtitle != null) View.VISIBLE else View.GONE
            findViewById<TextView?>(R.id.subtitleTextView)?.text = subtitle

        }
    }

    /**
     * Add menu item to this toolbar
     * @param item : menuItem to add to this toolbar
     */
    fun addEndToolbarItem(item: ToolbarItemView.Item) {

        // Retrieve context
        with(this.context) {

            // The item view takes item.id as its view id. The update and remove methods find items
            // by that id, so ids should be unique within each side.
            val imageViewToolbar = ToolbarItemView(this)
            imageViewToolbar.id = item.id
            imageViewToolbar.item = item

            // Item width comes from its content, and its height fills the toolbar.
            val imageViewToolbarLayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )

            this@BriledorToolbarView.findViewById<LinearLayout>(R.id.endMenuToolbarLinearLayout)
                .addView(imageViewToolbar, imageViewToolbarLayoutParams)
            // The container is shown on every add. Removing items never hides it again, even when
            // it becomes empty.
            this@BriledorToolbarView.findViewById<LinearLayout>(R.id.endMenuToolbarLinearLayout).show()

        }
    }

    /**
     * Add menu item to this toolbar
     * @param item : menuItem to add to this toolbar
     */
    fun addStartToolbarItem(item: ToolbarItemView.Item) {

        // Retrieve context
        with(this.context) {

            val imageViewToolbar = ToolbarItemView(this)
            imageViewToolbar.id = item.id
            imageViewToolbar.item = item

            val imageViewToolbarLayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )

            this@BriledorToolbarView.findViewById<LinearLayout>(R.id.startMenuToolbarLinearLayout)
                .addView(imageViewToolbar, imageViewToolbarLayoutParams)
            this@BriledorToolbarView.findViewById<LinearLayout>(R.id.startMenuToolbarLinearLayout).show()

        }
    }

    /**
     * Update specific menu item in this toolbar
     * @param item : menuItem to update in this toolbar
     */
    fun updateStartToolbarItem(item: ToolbarItemView.Item) {

        // Every ToolbarItemView with a matching id is updated. Other child views are skipped, and
        // an unknown id does nothing.
        findViewById<LinearLayout>(R.id.startMenuToolbarLinearLayout).children.forEach { view ->

            if (view is ToolbarItemView) {
                if (view.id == item.id) {
                    view.item = item
                }
            }

        }

    }

    /**
     * Update specific menu item in this toolbar
     * @param item : menuItem to update in this toolbar
     */
    fun updateEndToolbarItem(item: ToolbarItemView.Item) {

        findViewById<LinearLayout>(R.id.endMenuToolbarLinearLayout).children.forEach { view ->

            if (view is ToolbarItemView) {
                if (view.id == item.id) {
                    view.item = item
                }
            }

        }

    }

    /**
     * Add the return menu item to this toolbar
     */
    fun addReturnToolbarItem(
        id: Int,
        label: String? = null,
        labelRes: Int = R.string.common_return,
        autoReturn: Boolean = true,
        listener: ToolbarItemView.Listener? = null
    ) {

        var listenerActual = listener
        // When autoReturn is true, any listener passed in is replaced. The given listener is used
        // only when autoReturn is false.
        if (autoReturn) {

            listenerActual = object : ToolbarItemView.Listener {
                override fun onToolbarItemClick(
                    toolbarItemView: ToolbarItemView,
                    item: ToolbarItemView.Item
                ) {

                    // Retrieve context
                    with(this@BriledorToolbarView.context) {

                        // Back is triggered only when the toolbar's context is an Activity itself.
                        // With any other context the click does nothing.
                        if (this is Activity) {
                            this.onBackPressed()
                        }

                    }

                }

            }

        }

        // The return item always goes on the start side.
        addStartToolbarItem(
            ToolbarItemView.Item(
                id = id,
                label = label,
                labelRes = labelRes,
                iconRes = R.drawable.ic_arrow_back_dark_24,
                listener = listenerActual
            )
        )

    }

    /**
     * Remove the menu item with the specified id to this toolbar
     * @param id : id of the menuItem to removed
     */
    fun removeEndToolbarItem(id: Int) {
        // indexOfFirst gives -1 when no child has this id, and the range check then skips the
        // removal. With duplicate ids, only the first match is removed.
        val index =
            this.findViewById<LinearLayout>(R.id.endMenuToolbarLinearLayout).children.indexOfFirst { it.id == id }
        if (
            index >= 0 &&
            index < this.findViewById<LinearLayout>(R.id.endMenuToolbarLinearLayout).childCount
        ) {

            this.findViewById<LinearLayout>(R.id.endMenuToolbarLinearLayout).removeViewAt(index)
        }
    }

    /**
     * Remove the menu item with the specified id to this toolbar
     * @param id : id of the menuItem to removed
     */
    fun removeStartToolbarItem(id: Int) {
        val index =
            this.findViewById<LinearLayout>(R.id.startMenuToolbarLinearLayout).children.indexOfFirst { it.id == id }
        if (
            index >= 0 &&
            index < this.findViewById<LinearLayout>(R.id.startMenuToolbarLinearLayout).childCount
        ) {
            this.findViewById<LinearLayout>(R.id.startMenuToolbarLinearLayout).removeViewAt(index)
        }
    }

    /**
     * Hide toolbar contents and set the specified view
     */
    fun setContentView(view: View) {

        // Title and subtitle are hidden but kept. A later setSubtitle with non-null text shows the
        // subtitle again.
        findViewById<TextView>(R.id.titleTextView).hide()
        findViewById<TextView>(R.id.subtitleTextView).hide()

        // Only one custom content view is kept at a time, so each call replaces the previous one.
        findViewById<FrameLayout>(R.id.contentToolbarFrameLayout).removeAllViews()
        findViewById<FrameLayout>(R.id.contentToolbarFrameLayout)
            .addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    /**
     * Hide toolbar contents and set the search view
     */
    fun setSearchView(
        listener: SearchView.Listener,
        searchLogoRes: Int,
        isBottomSeparatorVisible: Boolean = true
    ): SearchView {

        // Retrieve context
        with(this.context) {

            val searchView = SearchView(this)
            searchView.listener = listener
            searchView.logoSearch = searchLogoRes
            this@BriledorToolbarView.setContentView(searchView)

            // This is applied on every call, so the default true shows the separator again even if
            // it was hidden before.
            this@BriledorToolbarView.isBottomSeparatorVisible = isBottomSeparatorVisible

            return searchView

        }

    }

    /**
     * Set the toolbar background color, from a color resource or a color value
     */
    fun setToolbarBackgroundColor(colorRes: Int? = null, color: Int? = null) {

        // Retrieve context
        with(this.context) {

            // colorRes takes precedence over color. If both are null, the current background is
            // left unchanged.
            if (colorRes != null ||  color!= null) {
                findViewById<ConstraintLayout>(R.id.rootToolbarConstraintLayout).setBackgroundColor(
                    if (colorRes != null) ContextCompat.getColor(this, colorRes) else color ?: Color.TRANSPARENT
                )
            }

        }

    }

    /**
     * Show or hide the bottom separator
     */
    var isBottomSeparatorVisible: Boolean
        get() = findViewById<View>(R.id.bottomSeparatorToolbarView).visibility == View.VISIBLE
        set(value) {
            // The getter reports true only for VISIBLE.
            if (value) {
                findViewById<View>(R.id.bottomSeparatorToolbarView).show()
            } else findViewById<View>(R.id.bottomSeparatorToolbarView).hide()
        }

}
