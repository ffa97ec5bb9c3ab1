/*
 * Publishes the dock's state to the UI through three LiveData streams: the home dock actions, the
 * device info snapshot, and badge events. The annotated methods run only once the view model is
 * added as a lifecycle observer. The device info listener spans create to destroy, so it also gets
 * updates while paused. The notification listener spans resume to pause, so badges change only
 * while resumed, and each resume pushes the current badge state to cover changes made while
 * paused.
 */
package com.briledor.android.module.docktablet

import android.app.Application
import android.service.notification.StatusBarNotification
import androidx.annotation.DrawableRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.briledor.android.library.utils.BaseAndroidViewModel
import com.briledor.android.library.utils.Constants2
import com.briledor.android.library.utils.update
import com.briledor.android.module.docktablet.actions.DockAction
import com.briledor.android.module.docktablet.actions.DockActionsManager
import com.briledor.android.module.docktablet.deviceinfo.DeviceInfoManager
import com.briledor.android.module.docktablet.deviceinfo.DeviceInfoViewData
import com.briledor.android.module.docktablet.notifications.NotificationsManager

internal class DockViewModel(app: Application) :
        BaseAndroidViewModel(app),
        DeviceInfoManager.Listener,
        NotificationsManager.Listener {

    /**
     * Loaded once on create; if the async load fails, the result yields null and this stays unset.
     */
    val dockActions = MutableLiveData<Array<DockAction>>()
    val deviceInfoViewData = MutableLiveData<DeviceInfoViewData>()

    /**
     * Both badge kinds go through the single uiEvent stream, so observers tell them apart by
     * subclass.
     */
    sealed class UiEvent {
        data class UpdateNotificationBadge(val isVisible: Boolean = true) : UiEvent()
        data class UpdateEmailNotificationBadge(@DrawableRes val drawableRes: Int? = null, val isVisible: Boolean = true) : UiEvent()
    }

    val uiEvent = MutableLiveData<UiEvent>()

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private fun loadDockActions() {
        // The result comes back through the callback, and a failure is dropped without any event.
        DockActionsManager.getHomeDockActionsAsync(app) {
            it.getOrNull()?.run {
                dockActions.update(this)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private fun registerDeviceInfoListener() {
        DockManager.addListener(app, this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun updateDeviceInfo() {
        // Reads a fresh snapshot on every resume instead of relying only on listener callbacks.
        deviceInfoViewData.update(DockManager.deviceInfoManager
            .getDeviceInfoViewData(app))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun registerNotifications() {
        // The listener is registered before the current state is pushed, so the badges show
        // notifications posted or removed while paused.
        NotificationsManager.addListener(this)
        uiEvent.update(UiEvent.UpdateNotificationBadge(NotificationsManager.isPostedNotifications))
        checkMailNotifications()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun unregisterNotifications() {
        // Pairs with registerNotifications, so each pause and resume cycle adds and removes the
        // listener exactly once.
        NotificationsManager.removeListener(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun unregisterDeviceInfoListener() {
        DockManager.removeListener(app, this)
    }

    override fun onDeviceInfoUpdated(deviceInfoViewData: DeviceInfoViewData) {
        this.deviceInfoViewData.update(deviceInfoViewData)
    }

    /**
     * Unlike onDeviceInfoUpdated, this callback carries no data, so a new snapshot is pulled from
     * the manager.
     */
    override fun onDeviceInfoCanBeUpdated() {
        deviceInfoViewData.update(DockManager.deviceInfoManager.getDeviceInfoViewData(app))
    }

    /**
     * Each non-null step is forwarded and a null step leaves that stream as it is, e.g.
     * handleVolumeChange(alarmStep = 3) changes only the alarm volume.
     */
    fun handleVolumeChange(musicStep: Int? = null, alarmStep: Int? = null, notificationStep: Int? = null) {
        musicStep?.run { DockManager.deviceInfoManager.setVolumeMusicStep(app, this) }
        alarmStep?.run { DockManager.deviceInfoManager.setVolumeAlarmStep(app, this) }
        notificationStep?.run { DockManager.deviceInfoManager.setVolumeNotificationStep(app, this) }
    }

    /**
     * The badges are recomputed from the manager's current state, so the given notification is not
     * inspected here.
     */
    override fun onNotificationAdded(statusBarNotification: StatusBarNotification) {
        uiEvent.update(UiEvent.UpdateNotificationBadge(NotificationsManager.isPostedNotifications))
        checkMailNotifications()
    }

    override fun onNotificationRemoved(statusBarNotification: StatusBarNotification) {
        uiEvent.update(UiEvent.UpdateNotificationBadge(NotificationsManager.isPostedNotifications))
        checkMailNotifications()
    }

    // Shows an error badge for failed mail notifications, an info badge otherwise, and hides it when there is none
    private fun checkMailNotifications() {
        // Only the first notification from the mail package decides the badge. A missing type
        // extra matches neither failure type and gives the info badge. Because also returns the
        // non-null notification, the elvis branch runs only when no mail notification exists.
        NotificationsManager.getNotifications(Constants2.Email.PACKAGE_NAME).firstOrNull()?.also { statusBarNotification ->

            statusBarNotification.notification.extras.getString(Constants2.Email.Extras.NOTIFICATION_TYPE).also { type ->
                if (type == Constants2.Email.Extras.NOTIFICATION_TYPE_AUTHENTICATION_FAILED || type == Constants2.Email.Extras.NOTIFICATION_TYPE_SENDING_FAILED) {
                    uiEvent.update(UiEvent.UpdateEmailNotificationBadge(R.drawable.dock_tablet_ic_notification_badge_error))
                } else {
                    uiEvent.update(UiEvent.UpdateEmailNotificationBadge(R.drawable.dock_tablet_ic_notification_badge_info))
                }
            }
        } ?: uiEvent.update(UiEvent.UpdateEmailNotificationBadge(isVisible = false))
    }
}
