/*
 * Shares one `DeviceInfoManager` across callers and passes its two callbacks on to every
 * registered listener. `initialize` registers the receivers and makes this object the manager's
 * listener. `addListener` does the same again when the manager reports it is not initialized, so
 * adding a listener after the last one was removed brings the receivers back. When removal empties
 * the list, the manager is detached and its receivers released.
 */
package com.briledor.android.module.docktablet

import android.content.Context
import com.briledor.android.module.docktablet.deviceinfo.DeviceInfoManager
import com.briledor.android.module.docktablet.deviceinfo.DeviceInfoViewData

object DockManager : DeviceInfoManager.Listener {


    private val listeners = ArrayList<DeviceInfoManager.Listener>()

    val deviceInfoManager = DeviceInfoManager()


    fun initialize(context: Context) {
        deviceInfoManager.initializeReceivers(context)
        deviceInfoManager.listener = this
    }

    fun addListener(context: Context, deviceInfoManagerListener: DeviceInfoManager.Listener) {
        // Register receivers if they were deregistered
        if (!deviceInfoManager.isInitialized) {
            deviceInfoManager.initializeReceivers(context)
            deviceInfoManager.listener = this
        }

        // Removing before adding keeps each listener in the list once. A re-added listener moves
        // to the end, so it is notified last.
        listeners.remove(deviceInfoManagerListener)
        listeners.add(deviceInfoManagerListener)
    }


    fun removeListener(context: Context, deviceInfoManagerListener: DeviceInfoManager.Listener) {
        listeners.remove(deviceInfoManagerListener)
        // This check also runs when the removed listener was never in the list, so the receivers
        // are released whenever the list is empty.
        if (listeners.isEmpty()) {
            deviceInfoManager.listener = null
            deviceInfoManager.releaseReceivers(context)
        }
    }


    override fun onDeviceInfoCanBeUpdated() {
        listeners.forEach { it.onDeviceInfoCanBeUpdated() }
    }


    override fun onDeviceInfoUpdated(deviceInfoViewData: DeviceInfoViewData) {
        listeners.forEach { it.onDeviceInfoUpdated(deviceInfoViewData) }
    }
}
