/*
 * Gathers battery, charging, wifi and volume readings into a cached DeviceInfoViewData and pushes
 * them to one Listener. initializeReceivers registers a battery receiver, a settings observer and
 * the wifi watcher, and releaseReceivers unregisters those same objects from the given Context.
 * Battery broadcasts and wifi changes deliver a full snapshot through onDeviceInfoUpdated.
 * Settings changes only raise onDeviceInfoCanBeUpdated, which leaves the caller to call
 * getDeviceInfoViewData. Each path stores a copy of the cached snapshot, so any field a path does
 * not read keeps its last value.
 */
package com.briledor.android.module.docktablet.deviceinfo

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.media.AudioManager
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.provider.Settings
import com.briledor.android.library.utils.GeLog

class DeviceInfoManager {
    //==========================================================================
    // Relations
    //==========================================================================
    interface Listener {
        fun onDeviceInfoUpdated(deviceInfoViewData: DeviceInfoViewData)
        fun onDeviceInfoCanBeUpdated()
    }

    var listener: Listener? = null

    //==========================================================================
    // Variables
    //==========================================================================
    private var deviceInfoViewData = DeviceInfoViewData(
            batteryPercent = 0,
            isCharging = false,
            wifiStep = -1,
            volumeMusicStep = 0,
            volumeAlarmStep = 0,
            volumeNotificationStep = 0
    )

    /**
     * Only tells which of initializeReceivers and releaseReceivers ran last, not whether
     * registration succeeded.
     */
    var isInitialized = false
        private set

    private val batteryChangedReceiver = BatteryChangedReceiver()
    private val settingsContentObserver = SettingsContentObserver()

    //==========================================================================
    // Listeners
    //==========================================================================
    private inner class WifiInfoManagerListener : WifiInfoManager.Listener {
        override fun onWifiStepChanged(step: Int) {
            // Only the wifi field changes here. Battery and volume values are whatever the last
            // getDeviceInfoViewData stored, or the starting values if it has not run yet.
            deviceInfoViewData = deviceInfoViewData.copy(wifiStep = step)
            listener?.onDeviceInfoUpdated(deviceInfoViewData)
        }
    }

    private inner class BatteryChangedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Each battery broadcast triggers a full re-read of battery and volume values instead
            // of using the intent's extras. A null context skips the update.
            context?.let { listener?.onDeviceInfoUpdated(getDeviceInfoViewData(context)) }
        }
    }

    /**
     * Handler() binds to the Looper of the thread that constructs this manager, so construction
     * needs a Looper thread, and onChange runs on that thread.
     */
    private inner class SettingsContentObserver : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            // No data is read here. The observer covers all of Settings.System and its
            // descendants, so it can also fire for changes unrelated to volume.
            listener?.onDeviceInfoCanBeUpdated()
        }
    }

    //==========================================================================
    // Public management methods
    //==========================================================================
    init {
        GeLog.d("DeviceInfoManager", ": NEW INSTANCE")
    }

    fun initializeReceivers(context: Context) {
        // This is set before any registration, so it is true even if a later call throws.
        isInitialized = true

        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        context.registerReceiver(batteryChangedReceiver, filter)

        context.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, settingsContentObserver)

        WifiInfoManager.start(context, WifiInfoManagerListener())
    }

    fun releaseReceivers(context: Context) {
        // Any exception is caught and discarded. isInitialized is cleared first, and a throw from
        // one unregister call skips the calls after it.
        runCatching {
            isInitialized = false

            context.contentResolver.unregisterContentObserver(settingsContentObserver)
            context.unregisterReceiver(batteryChangedReceiver)
            WifiInfoManager.stop()
        }
    }

    //==========================================================================
    // Public values methods
    //==========================================================================
    fun getBatteryCurrentPercent(context: Context): Int {
        val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        // BATTERY_PROPERTY_CAPACITY needs API 21, so older devices report -1 instead of a percent.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        } else {
            -1
        }
    }

    private fun isBatteryCharging(context: Context): Boolean {
        // Registering a null receiver returns the last sticky battery intent without subscribing.
        // With no intent the status is null, and a missing extra gives -1; both cases count as not
        // charging.
        val status = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)

        return (status == BatteryManager.BATTERY_PLUGGED_AC
                || status == BatteryManager.BATTERY_PLUGGED_USB
                || status == BatteryManager.BATTERY_PLUGGED_WIRELESS)
    }

    private fun getVolumeSteps(context: Context, vararg volumeStreams: Int): IntArray {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The result keeps the order of the streams passed in, so callers read the indices in that
        // same order.
        return IntArray(volumeStreams.size) { index -> audioManager.getStreamVolume(volumeStreams[index]) }
    }

    private fun getMaxVolumeSteps(context: Context, vararg volumeStreams: Int): IntArray {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return IntArray(volumeStreams.size) { index -> audioManager.getStreamMaxVolume(volumeStreams[index]) }
    }

    private fun setVolumeStep(context: Context, volumeStream: Int, volume: Int) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Below API 23 the volume is set without checking do-not-disturb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (volumeStream == AudioManager.STREAM_NOTIFICATION) {
                val notificationManager =
                        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                if (notificationManager.currentInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_ALL) {
                    // Leave do-not-disturb mode when notification policy access is granted
                    if (notificationManager.isNotificationPolicyAccessGranted) {
                        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL)
                    }
                }
            }
        }

        audioManager.setStreamVolume(
                volumeStream,
                volume,
                AudioManager.FLAG_PLAY_SOUND
        )
    }

    fun setVolumeMusicStep(context: Context, volumeStep: Int) {
        setVolumeStep(context, AudioManager.STREAM_MUSIC, volumeStep)
    }

    fun setVolumeAlarmStep(context: Context, volumeStep: Int) {
        setVolumeStep(context, AudioManager.STREAM_ALARM, volumeStep)
    }

    fun setVolumeNotificationStep(context: Context, volumeStep: Int) {
        setVolumeStep(context, AudioManager.STREAM_NOTIFICATION, volumeStep)
    }

    fun getDeviceInfoViewData(context: Context): DeviceInfoViewData {
        // Both arrays follow the order alarm, music, notification, so the copy below reads index 0
        // as alarm, 1 as music and 2 as notification.
        val volumeSteps = getVolumeSteps(
                context,
                AudioManager.STREAM_ALARM,
                AudioManager.STREAM_MUSIC,
                AudioManager.STREAM_NOTIFICATION
        )
        val maxVolumeSteps = getMaxVolumeSteps(
                context,
                AudioManager.STREAM_ALARM,
                AudioManager.STREAM_MUSIC,
                AudioManager.STREAM_NOTIFICATION
        )

        // wifiStep is kept from the cache because only the wifi listener changes it. Storing the
        // result lets later wifi updates carry these values.
        deviceInfoViewData = deviceInfoViewData.copy(
                batteryPercent = getBatteryCurrentPercent(context),
                isCharging = isBatteryCharging(context),
                volumeMusicStep = volumeSteps[1],
                volumeAlarmStep = volumeSteps[0],
                volumeNotificationStep = volumeSteps[2],
                volumeMusicSteps = maxVolumeSteps[1],
                volumeAlarmSteps = maxVolumeSteps[0],
                volumeNotificationSteps = maxVolumeSteps[2]
        )
        return deviceInfoViewData
    }
}
