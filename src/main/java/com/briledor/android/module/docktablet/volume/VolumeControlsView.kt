/*
 * Shows three volume sliders (music, alarm, notification), each with a percentage label, and
 * passes user drags to a Listener. The *Steps properties set each slider's maximum and the *Step
 * properties set its position; the step setters redraw the slider and its label. update copies
 * both from a DeviceInfoViewData, maximums first, so the new positions fall inside the range. One
 * instance listens to all three sliders and tells them apart by comparing views. It also shows a
 * Do Not Disturb notice and a settings button when the notification slider cannot be used.
 */
package com.briledor.android.module.docktablet.volume

import android.app.NotificationManager
import android.content.Context
import android.graphics.Paint
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.briledor.android.library.utils.ApplicationsUtils2
import com.briledor.android.library.utils.extensions.hide
import com.briledor.android.library.utils.extensions.show
import com.briledor.android.module.docktablet.R
import com.briledor.android.module.docktablet.deviceinfo.DeviceInfoViewData

class VolumeControlsView : ConstraintLayout, SeekBar.OnSeekBarChangeListener {

    interface Listener {
        fun onMusicStepChange(musicStep: Int)
        fun onAlarmStepChange(alarmStep: Int)
        fun onNotificationStepChange(notificationStep: Int)
    }

    /**
     * Setting a step only redraws the view through formatVolume. Setting progress from code
     * reports fromUser false, so the listener is not called back.
     */
    var musicStep = 0
        set(value) {
            field = value

            formatVolume(findViewById(R.id.musicVolumeControlsSeekBar), findViewById(R.id.percentMusicVolumeControlsTextView), musicStep, musicSteps)
        }

    var alarmStep = 0
        set(value) {
            field = value
            formatVolume(findViewById(R.id.alarmVolumeControlsSeekBar), findViewById(R.id.percentAlarmVolumeControlsTextView), alarmStep, alarmSteps)
        }

    var notificationStep = 0
        set(value) {
            field = value
            formatVolume(findViewById(R.id.notificationVolumeControlsSeekBar), findViewById(R.id.percentNotificationVolumeControlsTextView), notificationStep, notificationSteps)
        }

    /**
     * Setting a maximum does not recompute the percentage label. The label changes only on the
     * next step assignment, which is why update sets maximums before steps.
     */
    var musicSteps = 0
        set(value) {
            field = value
            findViewById<AppCompatSeekBar>(R.id.musicVolumeControlsSeekBar).max = musicSteps
        }

    var alarmSteps = 0
        set(value) {
            field = value
            findViewById<AppCompatSeekBar>(R.id.alarmVolumeControlsSeekBar).max = alarmSteps
        }

    var notificationSteps = 0
        set(value) {
            field = value
            findViewById<AppCompatSeekBar>(R.id.notificationVolumeControlsSeekBar).max = notificationSteps
        }

    var listener: Listener? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.dock_tablet_view_volume, this)
        // These assignments run the setters while all counts are still 0, so the labels start
        // blank and no division by zero occurs.
        musicStep = 0
        alarmStep = 0
        notificationStep = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            elevation = context.resources.getDimension(R.dimen.default_padding_x0_25)
        }

        findViewById<AppCompatSeekBar>(R.id.musicVolumeControlsSeekBar).setOnSeekBarChangeListener(this)
        findViewById<AppCompatSeekBar>(R.id.alarmVolumeControlsSeekBar).setOnSeekBarChangeListener(this)
        findViewById<AppCompatSeekBar>(R.id.notificationVolumeControlsSeekBar).setOnSeekBarChangeListener(this)


        // Consume every touch on the panel itself
        setOnTouchListener { _, _ -> true }
        findViewById<TextView>(R.id.doNotDisturbActivatedInfoVolumeControlsTextView)?.apply { paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG }
        findViewById<Button>(R.id.doNotDisturbDeactivateVolumeControlsButton).apply {
            setOnClickListener {
                ApplicationsUtils2.startNativeDoNotDisturbSettings(context)
            }
        }
    }

    fun update(deviceInfoViewData: DeviceInfoViewData) {
        // A null step count keeps the previous maximum. The step values themselves are always
        // applied.
        deviceInfoViewData.volumeMusicSteps?.let {musicSteps = it}
        deviceInfoViewData.volumeAlarmSteps?.let {alarmSteps = it}
        deviceInfoViewData.volumeNotificationSteps?.let {notificationSteps = it}
        musicStep = deviceInfoViewData.volumeMusicStep
        alarmStep = deviceInfoViewData.volumeAlarmStep
        notificationStep = deviceInfoViewData.volumeNotificationStep


        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // On M and later, when Do Not Disturb is filtering and notification policy access is not
        // granted, the notification slider is disabled and the notice and button are shown. Below
        // M the else branch always runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager.currentInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_ALL && !notificationManager.isNotificationPolicyAccessGranted) {
            findViewById<AppCompatSeekBar>(R.id.notificationVolumeControlsSeekBar).isEnabled = false

            findViewById<TextView>(R.id.doNotDisturbActivatedInfoVolumeControlsTextView).show()
            findViewById<Button>(R.id.doNotDisturbDeactivateVolumeControlsButton).show()

        } else {
            findViewById<AppCompatSeekBar>(R.id.notificationVolumeControlsSeekBar).isEnabled = true

            findViewById<TextView>(R.id.doNotDisturbActivatedInfoVolumeControlsTextView).hide()
            findViewById<Button>(R.id.doNotDisturbDeactivateVolumeControlsButton).hide()
        }
    }

    private fun formatVolume(
        seekBar: SeekBar,
        percentTextView: TextView,
        volumeStep: Int,
        volumeSteps: Int?
    ) {
        // A null or non-positive count blanks the label instead of dividing by zero. Integer
        // division truncates, so step 7 of 15 gives 700 / 15 = 46%.
        if (volumeSteps != null && volumeSteps > 0) {
            seekBar.max = volumeSteps
            percentTextView.text = "${volumeStep * 100 / volumeSteps}%"
        } else {
            percentTextView.text = ""
        }
        // A step outside the slider's range leaves the slider where it was. The lower bound reads
        // seekBar.min only on O and later, where that getter exists.
        if (volumeStep >= (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) seekBar.min else 0) && volumeStep <= seekBar.max) {
            seekBar.progress = volumeStep
        }
    }

    /**
     * Only user drags are forwarded. The step properties are not changed here, so they keep the
     * last value set from code until the next update.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            when (seekBar) {
                // Each branch looks the slider up again and compares it to the one that moved. A
                // seek bar that matches none of them is ignored.
                findViewById<AppCompatSeekBar>(R.id.musicVolumeControlsSeekBar) -> listener?.onMusicStepChange(progress)
                findViewById<AppCompatSeekBar>(R.id.alarmVolumeControlsSeekBar) -> listener?.onAlarmStepChange(progress)
                findViewById<AppCompatSeekBar>(R.id.notificationVolumeControlsSeekBar) -> listener?.onNotificationStepChange(progress)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }

}
