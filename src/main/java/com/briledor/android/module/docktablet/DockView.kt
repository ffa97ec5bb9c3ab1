/*
 * Builds the dock bar from a layout holding one controls item and six action items, and makes
 * itself the listener of each one. Their clicks are then passed on to a single outer Listener.
 * update fills the six action slots in order, updateControls hands device data to the controls
 * item, and updateItemBackground highlights one action slot. Listener extends the controls
 * listener, so one receiver handles both action clicks and control clicks; when no listener is
 * set, clicks are dropped.
 */
package com.briledor.android.module.docktablet

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.briledor.android.library.utils.UiUtils
import com.briledor.android.library.utils.extensions.setPadding
import com.briledor.android.module.docktablet.actions.ActionDockItemView
import com.briledor.android.module.docktablet.actions.DockAction
import com.briledor.android.module.docktablet.controls.ControlsDockItemView
import com.briledor.android.module.docktablet.deviceinfo.DeviceInfoViewData

class DockView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), ActionDockItemView.Listener,
    ControlsDockItemView.Listener {

    var listener: Listener? = null

    init {
        View.inflate(context, R.layout.dock_tablet_view_dock, this)
        setBackgroundColor(ContextCompat.getColor(context, R.color.controlsDockBackground))
        setPadding(top = context.resources.getDimensionPixelSize(R.dimen.default_padding_x0_25))

        // In portrait the controls item is given a 55% width percentage of its parent; the safe
        // cast leaves it unchanged if its params are not ConstraintLayout params.
        if (UiUtils.isOrientationPortrait(context)) {
            val layoutParams =
                findViewById<ControlsDockItemView>(R.id.dockControlsDockItemView).layoutParams as? ConstraintLayout.LayoutParams
            layoutParams?.matchConstraintPercentWidth = 0.55f
        }
        findViewById<ControlsDockItemView>(R.id.dockControlsDockItemView).listener = this
        findViewById<ActionDockItemView>(R.id.dockHomeActionDockItemView).listener = this
        findViewById<ActionDockItemView>(R.id.dockSecondActionDockItemView).listener = this
        findViewById<ActionDockItemView>(R.id.dockThirdDockItemView).listener = this
        findViewById<ActionDockItemView>(R.id.dockFourthDockItemView).listener = this
        findViewById<ActionDockItemView>(R.id.dockFifthDockItemView).listener = this
        findViewById<ActionDockItemView>(R.id.dockSixthDockItemView).listener = this
        // Only the sixth slot is drawn rounded.
        findViewById<ActionDockItemView>(R.id.dockSixthDockItemView).isRounded = true
    }

    /**
     * An array of any length other than six is ignored and the current actions are kept; index 0
     * goes to the home slot and index 5 to the sixth slot.
     */
    fun update(actions: Array<DockAction>) {
        if(actions.size == 6) {
            findViewById<ActionDockItemView>(R.id.dockHomeActionDockItemView).dockAction = actions[0]
            findViewById<ActionDockItemView>(R.id.dockSecondActionDockItemView).dockAction = actions[1]
            findViewById<ActionDockItemView>(R.id.dockThirdDockItemView).dockAction = actions[2]
            findViewById<ActionDockItemView>(R.id.dockFourthDockItemView).dockAction = actions[3]
            findViewById<ActionDockItemView>(R.id.dockFifthDockItemView).dockAction = actions[4]
            findViewById<ActionDockItemView>(R.id.dockSixthDockItemView).dockAction = actions[5]
        }
    }

    fun updateControls(deviceInfoViewData: DeviceInfoViewData) {
        findViewById<ControlsDockItemView>(R.id.dockControlsDockItemView).update(deviceInfoViewData)
    }

    /**
     * Only the first five slots take part, so the sixth is never reset or highlighted. All five
     * are reset to white, then the chosen slot is coloured in a runnable posted to that view's
     * queue after the synchronous reset; an item outside 0..4, such as 5 or -1, leaves all five
     * white.
     */
    fun updateItemBackground(item :Int, @ColorInt color: Int) {
        val dockItems = arrayOf(
            findViewById<ActionDockItemView>(R.id.dockHomeActionDockItemView),
            findViewById<ActionDockItemView>(R.id.dockSecondActionDockItemView),
            findViewById<ActionDockItemView>(R.id.dockThirdDockItemView),
            findViewById<ActionDockItemView>(R.id.dockFourthDockItemView),
            findViewById<ActionDockItemView>(R.id.dockFifthDockItemView)
        )
        for (i in 0..4) {
            dockItems[i].setBackgroundColor(Color.WHITE)
        }
        dockItems.getOrNull(item)?.post {
            dockItems.getOrNull(item)?.setBackgroundColor(color)
        }
    }

    // region ActionDockItemView.Listener

    override fun onActionDockItemClicked(actionDockItemView: ActionDockItemView, dockAction: DockAction) {
        // The clicked view itself is dropped; only its action reaches the listener.
        listener?.onDockItemClick(dockAction)
    }

    // endregion

    // region ControlsDockItemView.Listener

    override fun onClockControlsDockClick() {
        // Each control callback is forwarded unchanged to the outer listener, and is skipped when
        // the listener is null.
        listener?.onClockControlsDockClick()
    }

    override fun onHelpControlsDockClick() {
        listener?.onHelpControlsDockClick()
    }

    override fun onVolumeControlsDockClick() {
        listener?.onVolumeControlsDockClick()
    }

    override fun onWifiControlsDockClick() {
        listener?.onWifiControlsDockClick()
    }

    override fun onBatteryControlsDockClick() {
        listener?.onBatteryControlsDockClick()
    }

    override fun onNotificationControlsDockClick() {
        listener?.onNotificationControlsDockClick()
    }

    // endregion

    interface Listener : ControlsDockItemView.Listener {
        fun onDockItemClick(action: DockAction)
    }
}
