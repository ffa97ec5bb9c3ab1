/*
 * A dock button that shows a DockAction's label and icon, colored by its selection state, over a
 * background picked by selection and isRounded. Setting dockAction or isRounded re-renders through
 * update, but setting isColoredIcon does not, so it takes effect only at the next such assignment.
 * A click reaches the listener only while an action is set. The notification badge is shown and
 * hidden apart from update, so re-rendering leaves it untouched.
 */
package com.briledor.android.module.docktablet.actions

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.briledor.android.library.utils.extensions.hide
import com.briledor.android.library.utils.extensions.hideIfPortrait
import com.briledor.android.library.utils.extensions.setPadding
import com.briledor.android.library.utils.extensions.show
import com.briledor.android.module.docktablet.R

class ActionDockItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    interface Listener {
        fun onActionDockItemClicked(actionDockItemView: ActionDockItemView, dockAction: DockAction)
    }

    /**
     * Both colors are resolved once in init and each serves for the label text and the icon tint
     * alike.
     */
    private val selectedTextAndTintColor: Int
    private val normalTextAndTintColor: Int

    var listener: Listener? = null
    var isRounded: Boolean = false
        set(value) {
            field = value
            update()
        }
    /**
     * Has no custom setter; when true, update leaves the icon's color filter untouched.
     */
    var isColoredIcon: Boolean = false
    var dockAction: DockAction? = null
        set(value) {
            field = value
            update()
        }

    init {
        selectedTextAndTintColor = ContextCompat.getColor(context, R.color.actionsDockSelectedTextAndTint)
        normalTextAndTintColor = ContextCompat.getColor(context, R.color.actionsDockNormalTextAndTint)

        View.inflate(context, R.layout.dock_tablet_item_action, this)
        // Goes through the setter so update runs once and applies the unselected rectangular
        // background, which the property's initial value alone does not do.
        isRounded = false

        val defaultPaddingX0_25 = context.resources.getDimensionPixelSize(R.dimen.default_padding_x0_25)
        setPadding(top = defaultPaddingX0_25, bottom = defaultPaddingX0_25)

        val textView = findViewById<TextView>(R.id.dockItemActionTextView)
        textView.hideIfPortrait()

        // Clicks with no action set are ignored; the view is passed along so one listener can
        // serve several items.
        setOnClickListener {
            dockAction?.also {
                listener?.onActionDockItemClicked(this, it)
            }
        }
    }

    /**
     * For a selected action that has iconSelected, the tint is cleared so that drawable keeps its
     * own colors. Otherwise the base icon is tinted with the selected or normal color. With a null
     * dockAction, only the background below changes.
     */
    private fun update() {
        if (dockAction != null) {
            findViewById<TextView>(R.id.dockItemActionTextView).text = dockAction!!.label

            if (dockAction?.selected == true) {
                findViewById<TextView>(R.id.dockItemActionTextView).setTextColor(selectedTextAndTintColor)
                if (dockAction?.iconSelected != null) {
                    findViewById<ImageView>(R.id.dockItemActionImageView).setImageResource(dockAction!!.iconSelected!!)
                    if (!isColoredIcon) {
                        findViewById<ImageView>(R.id.dockItemActionImageView).colorFilter = null
                    }
                } else {
                    findViewById<ImageView>(R.id.dockItemActionImageView).setImageResource(dockAction!!.icon)
                    if (!isColoredIcon) {
                        findViewById<ImageView>(R.id.dockItemActionImageView).setColorFilter(selectedTextAndTintColor)
                    }
                }
            } else {
                findViewById<TextView>(R.id.dockItemActionTextView).setTextColor(normalTextAndTintColor)
                findViewById<ImageView>(R.id.dockItemActionImageView).setImageResource(dockAction!!.icon)
                if (!isColoredIcon) {
                    findViewById<ImageView>(R.id.dockItemActionImageView).setColorFilter(normalTextAndTintColor)
                }
            }
        }
        // Picks one of four drawables; a null action counts as unselected, so the item gets the
        // white variant matching isRounded.
        background = ContextCompat.getDrawable(context, when {
            dockAction?.selected == true -> {
                when {
                    isRounded -> R.drawable.bg_main_home_dock_item_round_orange_end_selectable
                    else -> R.drawable.bg_main_home_dock_item_rec_orange_end_selectable
                }
            }

            else -> {
                when {
                    isRounded -> R.drawable.bg_main_home_dock_item_round_white_end_selectable
                    else -> R.drawable.bg_main_home_dock_item_rec_white_end_selectable
                }
            }
        })
    }

    fun hideNotificationBadge() {
        findViewById<View>(R.id.notificationBadgeDockItemActionView).hide()
    }

    /**
     * The drawable is applied on every call, so the same badge view can switch between, e.g., the
     * error and info icons.
     */
    fun showNotificationBadge(@DrawableRes drawableRes: Int) {
        findViewById<View>(R.id.notificationBadgeDockItemActionView).show()
        findViewById<View>(R.id.notificationBadgeDockItemActionView).background = ContextCompat.getDrawable(context, drawableRes)
    }
}
