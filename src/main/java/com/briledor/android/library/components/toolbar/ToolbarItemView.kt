package com.briledor.android.library.components.toolbar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.briledor.android.library.R
import com.briledor.android.library.utils.extensions.hide
import com.briledor.android.library.utils.extensions.isPortrait
import com.briledor.android.library.utils.extensions.setPadding
import com.briledor.android.library.utils.extensions.show
import com.briledor.android.library.utils.extensions.string
import com.briledor.android.library.utils.extensions.toast

/**
 * View containing icon and label for a Toolbar.
 */
class ToolbarItemView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Listener used to be notified when a toolbar item is clicked
     * @see ToolbarItemView.Item.listener (Listener?)
     */
    interface Listener {
        /**
         * Called when a toolbar item is clicked
         */
        fun onToolbarItemClick(toolbarItemView: ToolbarItemView, item: Item)
    }

    /**
     * Toolbar item to manage by ToolbarItemView.
     *
     * @property id  Id of the item
     * @property label Label of the item
     * @property labelRes Label string res id of the item
     * @property labelColorRes Label color res id of the item
     * @property iconRes Icon drawable res id of the item
     * @property iconTintRes Icon tint color res id of the item
     * @property listener Listener notified when the toolbar item is clicked
     * @property isEnabled Is the toolbar item enabled ?
     * @property paddingStart StartPadding of the toolbar item
     * @property paddingEnd EndPadding of the toolbar item
     * @property maxLines Maximum number of lines for the text to span
     * @property isLabelVisibleInPortrait Is the label visible in portrait mode ?
     */
    data class Item(
        val id: Int,
        val label: String? = null,
        val labelRes: Int? = null,
        val labelColorRes: Int? = null,
        val iconRes: Int? = null,
        val iconTintRes: Int? = null,
        val listener: Listener? = null,
        val isEnabled: Boolean = true,
        val paddingStart: Int? = null,
        val paddingEnd: Int? = null,
        val maxLines: Int? = null,
        val isLabelVisibleInPortrait: Boolean? = null,
    )

    /**
     * Item managed by this view; setting it updates the view.
     */
    var item: Item? = null
        set(value) {
            field = value
            update()
        }

    /**
     * Listener used to be notified when a toolbar item is clicked
     * @see ToolbarItemView.Listener
     */
    var listener: Listener? = null

    //region initialization
    init {
       // Inflates with this view as the root, so the children must exist before any findViewById
       // here or in update.
       inflate(context, R.layout.common_view_toolbar_item, this)

        // Set Properties
        background = ContextCompat.getDrawable(context, R.drawable.selectable_item_background_circle)

        // Padding
        val padding = context.resources.getDimensionPixelSize(R.dimen.default_padding_x0_375)
        setPadding(padding, null, padding, null)

        // Listener
        setOnClickListener {
            // Both checks are needed: listener is overwritten from the item on every update, so a
            // listener assigned before the item is set is replaced, even by null.
            if (listener != null && item != null) listener?.onToolbarItemClick(this, item!!)
        }
        setOnLongClickListener {
            // In portrait the label may be hidden, so a long click shows it as a toast; in
            // landscape it returns false and the click is left unhandled.
            if (isPortrait) {
                toast(context, findViewById<TextView>(R.id.labelToolbarItemTextView)?.text.toString())
                return@setOnLongClickListener true
            }
            return@setOnLongClickListener false
        }
    }
    //endregion

    //region Methods
    /**
     * update ToolbarItem
     *      Update view using toolbar item if exists
     */
    private fun update() {
        // Setting item to null changes nothing, so the view keeps the previous item's content. A
        // label takes precedence over labelRes, and with neither the text is empty.
        item?.let {
            // The view id becomes the item id, so looking up that id from a parent finds this
            // view.
            id = it.id

            // Update listener
            listener = it.listener

            // Item states
            findViewById<ImageView>(R.id.iconToolbarItemImageView).isEnabled = it.isEnabled
            findViewById<TextView>(R.id.labelToolbarItemTextView).isEnabled = it.isEnabled
            isEnabled = it.isEnabled

            // Padding start
            it.paddingStart?.let { paddingStart -> setPadding(paddingStart, null, null, null) }
            // Padding end
            it.paddingEnd?.let { paddingEnd -> setPadding(null, null, paddingEnd, null) }

            // Update label
            findViewById<TextView>(R.id.labelToolbarItemTextView).text =
                (it.label ?: if (it.labelRes != null) context.string(it.labelRes) else "")

            // Label color
            it.labelColorRes?.let { labelColorRes ->
                findViewById<TextView>(R.id.labelToolbarItemTextView).setTextColor(ContextCompat.getColor(context, labelColorRes))
            }

            // With no iconRes, the previous icon and tint stay, and iconTintRes is ignored. A new
            // icon without a tint also keeps the earlier tint.
            if (it.iconRes != null) {
                // Icon tint
                it.iconTintRes?.let { iconTintRes ->
                    findViewById<ImageView>(R.id.iconToolbarItemImageView).setColorFilter(ContextCompat.getColor(context, iconTintRes))
                }

                // icon
                findViewById<ImageView>(R.id.iconToolbarItemImageView).setImageResource(it.iconRes)
            }

            // Label visibility
            if (isPortrait) {
                // In portrait, both null and false hide the label; in landscape it is always
                // shown.
                if (it.isLabelVisibleInPortrait != null && it.isLabelVisibleInPortrait == true) {
                    findViewById<TextView>(R.id.labelToolbarItemTextView)?.show()
                } else {
                    findViewById<TextView>(R.id.labelToolbarItemTextView)?.hide()
                }
            } else {
                findViewById<TextView>(R.id.labelToolbarItemTextView)?.show()
            }

            // maximum number of lines
            if (it.maxLines != null) {
                // A null maxLines keeps whatever limit an earlier item set.
                findViewById<TextView>(R.id.labelToolbarItemTextView).maxLines = it.maxLines
            }
        }
    }
    //endregion
}
