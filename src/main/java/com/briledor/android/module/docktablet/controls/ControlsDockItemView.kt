/*
 * Builds the dock's control strip by inflating its layout into itself and sending each control's
 * tap to one Listener callback. Data flows one way: a caller passes a DeviceInfoViewData snapshot
 * to update, which redraws the battery, wifi and music volume icons. updateNotification recolours
 * the notification icon on its own. The view keeps no device state, so whatever was last passed
 * stays on screen until the next call.
 */
package com.briledor.android.module.docktablet.controls

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.briledor.android.module.docktablet.R
import com.briledor.android.module.docktablet.deviceinfo.DeviceInfoViewData
import kotlinx.android.synthetic.main.dock_tablet_view_controls.view.*

class ControlsDockItemView @JvmOverloads constructor(context: Context,
                                                     attrs: AttributeSet? = null,
                                                     defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    //==========================================================================
    // Relations
    //==========================================================================
    interface Listener {
        fun onHelpControlsDockClick()
        fun onNotificationControlsDockClick()
        fun onVolumeControlsDockClick()
        fun onClockControlsDockClick()
        fun onWifiControlsDockClick()
        fun onBatteryControlsDockClick()
    }

    // Read when a tap happens, not when the click handlers are attached, so it can be set or
    // replaced after construction; while it is null, taps do nothing.
    var listener: Listener? = null

    //==========================================================================
    // Methods
    //==========================================================================
    init {
        // Inflating with this view as the parent attaches the layout's children here. The
        // synthetic view references used below only find views that already exist in this
        // hierarchy, so this must come first.
        View.inflate(context, R.layout.dock_tablet_view_controls, this)
        setBackgroundColor(ContextCompat.getColor(context, R.color.controlsDockBackground))

        dockControlsTextClock.setOnClickListener { listener?.onClockControlsDockClick() }

        dockControlsHelpImageView.setOnClickListener { listener?.onHelpControlsDockClick() }
        dockControlsWifiImageView.setOnClickListener { listener?.onWifiControlsDockClick() }
        dockControlsVolumeImageView.setOnClickListener { listener?.onVolumeControlsDockClick() }
        dockControlsBatteryView.setOnClickListener { listener?.onBatteryControlsDockClick() }
        dockControlsNotificationsImageView.setOnClickListener { listener?.onNotificationControlsDockClick() }
    }

    //==========================================================================
    //  Public management methods
    //==========================================================================
    fun update(deviceInfoViewData: DeviceInfoViewData) {
        // The battery percent and charging flag go to the battery view unchanged. Notification
        // state is not part of the snapshot and only changes through updateNotification.
        dockControlsBatteryView.update(deviceInfoViewData.batteryPercent, deviceInfoViewData.isCharging)
        updateWifi(deviceInfoViewData)
        updateVolumes(deviceInfoViewData)
    }

    private fun updateWifi(deviceInfoViewData: DeviceInfoViewData) {
        // Steps 0 to 4 pick a bar icon. Any other value shows the off icon, including the -1 that
        // DeviceInfoManager starts with before wifi reports.
        val wifiImageRes = when (deviceInfoViewData.wifiStep) {
            0 -> R.drawable.ic_signal_wifi_0_bar_white_48dp
            1 -> R.drawable.ic_signal_wifi_1_bar_white_48dp
            2 -> R.drawable.ic_signal_wifi_2_bar_white_48dp
            3 -> R.drawable.ic_signal_wifi_3_bar_white_48dp
            4 -> R.drawable.ic_signal_wifi_4_bar_white_48dp
            else -> R.drawable.ic_signal_wifi_off_white_48dp
        }
        dockControlsWifiImageView.setImageResource(wifiImageRes)
    }

    private fun updateVolumes(deviceInfoViewData: DeviceInfoViewData) {
        // Step 0 shows the off icon. Otherwise the step is compared with half of
        // volumeMusicSteps using integer division, and 10 is used when that count is null.
        // With 10, steps 1..5 show the down icon and 6 and up show the up icon. With 15, the split
        // is above 7.
        dockControlsVolumeImageView.setImageResource(if (deviceInfoViewData.volumeMusicStep == 0) R.drawable.ic_volume_off_white_48dp
        else if (deviceInfoViewData.volumeMusicStep > (deviceInfoViewData.volumeMusicSteps
                        ?: 10) / 2) R.drawable.ic_volume_up_white_48dp
        else R.drawable.ic_volume_down_white_48dp)
    }

    fun updateNotification(isVisible: Boolean) {
        // The tint replaces the colour for every state, so visibility is shown by colour alone and
        // the icon itself never hides.
        dockControlsNotificationsImageView.imageTintList = ColorStateList.valueOf(
                when (isVisible) {
                    true -> ContextCompat.getColor(context, R.color.colorOrdissinaute)
                    else -> ContextCompat.getColor(context, R.color.backgroundLight)
                })
    }
}
