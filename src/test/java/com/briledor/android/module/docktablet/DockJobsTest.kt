/*
 * Drives the tablet dock through CallerActivity, a DockTabletBaseActivity subclass that sets its
 * own content, under a landscape sw600dp configuration. start initializes FirebaseApp, sets up the
 * activity and waits until the sixth dock item has its action. tearDown then takes the activity
 * through pause, stop and destroy and clears the Firebase instances. The tests click dock items
 * and controls and read the started intents and toasts, feed DeviceInfoViewData or system
 * broadcasts to the controls, drive the volume dialog, and post notifications through
 * DockNotificationListener to check the badges and the icon tint.
 */
package com.briledor.android.module.docktablet

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.os.BatteryManager
import android.os.Bundle
import android.os.Looper
import android.provider.AlarmClock
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.briledor.android.library.ui.views.BatteryView
import com.briledor.android.module.docktablet.actions.ActionDockItemView
import com.briledor.android.module.docktablet.deviceinfo.DeviceInfoViewData
import com.briledor.android.module.docktablet.notifications.DockNotificationListener
import com.briledor.android.module.docktablet.notifications.NotificationsManager
import com.google.firebase.FirebaseApp
import org.junit.After
import com.briledor.android.library.waitMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** A library user's screen: its own content beside the dock. */
class CallerActivity : DockTabletBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content is set after super.onCreate, and the test expects it to land inside
        // baseMainContainerFrameLayout beside the dock.
        setContentView(R.layout.common_view_error)
    }
}

/**
 * sw600dp-land gives a landscape tablet, where the dock fragment shows. A method-level port
 * override keeps sw600dp but changes the orientation, and there the dock stays gone.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw600dp-land")
class DockJobsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Kept so tearDown can take the activity down; it stays null in tests that never call start.
     */
    private var controller: ActivityController<CallerActivity>? = null

    @After
    fun tearDown() {
        // The ?. chain skips teardown when no activity was built.
        controller?.pause()?.stop()?.destroy()
        // Clearing the instances lets the next start call initializeApp again for the default app.
        FirebaseApp.clearInstancesForTest()
    }


    private fun start(): CallerActivity {
        FirebaseApp.initializeApp(app)
        controller = Robolectric.buildActivity(CallerActivity::class.java).setup()
        val activity = controller!!.get()
        // Dock actions arrive asynchronously, and the tests take an action on the sixth item as
        // the sign that the dock is filled.
        waitMain { item(activity, R.id.dockSixthDockItemView).dockAction != null }
        return activity
    }

    /** Installs another app with a launcher activity, and optionally an activity for [action]. */
    private fun install(packageName: String, launcher: Boolean = true, action: String? = null): ComponentName {
        // Activities are named packageName.Main, as in the other install helper. With launcher
        // false only the action filter is added, so the package has no launch intent.
        val component = ComponentName(packageName, "$packageName.Main")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { this.packageName = packageName })
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        if (launcher) {
            shadowOf(app.packageManager).addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        if (action != null) {
            shadowOf(app.packageManager).addIntentFilterForActivity(component, IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        // The component is returned so tests can compare it with the started intent's component.
        return component
    }

    private fun item(activity: CallerActivity, id: Int) = activity.findViewById<ActionDockItemView>(id)

    private fun container(activity: CallerActivity) = activity.findViewById<FrameLayout>(R.id.baseMainContainerFrameLayout)

    @Test
    fun callerContentGoesBesideTheDockWithImmersiveFlags() {
        val activity = start()
        // The caller's error layout lands inside the base container, the dock fragment is visible,
        // and HIDE_NAVIGATION is set.
        assertNotNull(container(activity).findViewById<TextView>(R.id.errorTextView))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.baseDockFragment).visibility)
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0)

        // onKeyboardUp unsets the container's bottomToTop link to the dock, gives the container a
        // fixed positive height and clears HIDE_NAVIGATION. onKeyboardDown then constrains the
        // bottom to the dock again.
        activity.onKeyboardUp()
        val params = container(activity).layoutParams as ConstraintLayout.LayoutParams
        assertEquals(ConstraintLayout.LayoutParams.UNSET, params.bottomToTop)
        assertTrue(params.height > 0)
        assertEquals(0, activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        activity.onKeyboardDown()
        assertEquals(R.id.baseDockFragment, (container(activity).layoutParams as ConstraintLayout.LayoutParams).bottomToTop)

        // Index 1 is the second action item, and the colour only shows on its background after the
        // main looper runs.
        activity.updateDockItemBackground(1, 0xFF00FF00.toInt())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0xFF00FF00.toInt(), (item(activity, R.id.dockSecondActionDockItemView).background as ColorDrawable).color)
        // showVolume opens the volume dialog, which is the latest dialog shown.
        activity.showVolume()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    @Config(qualifiers = "port")
    fun onAPhoneTheDockStaysHidden() {
        val activity = start()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.baseDockFragment).visibility)
        // Even when asked directly, showDock leaves the dock gone in this configuration.
        activity.showDock()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.baseDockFragment).visibility)
    }

    @Test
    fun sixActionItemsShowTheDockActionsAndTheCurrentAppIsSelected() {
        val activity = start()
        val ids = listOf(R.id.dockHomeActionDockItemView, R.id.dockSecondActionDockItemView, R.id.dockThirdDockItemView,
            R.id.dockFourthDockItemView, R.id.dockFifthDockItemView, R.id.dockSixthDockItemView)
        assertEquals(listOf("Accueil", "Lien Visio", "Jeux", "Médias", "Services", "Paramètres"),
            ids.map { item(activity, it).findViewById<TextView>(R.id.dockItemActionTextView).text.toString() })
        // The second item's action is marked selected, and its label takes the
        // actionsDockSelectedTextAndTint colour.
        val selected = item(activity, R.id.dockSecondActionDockItemView)
        assertTrue(selected.dockAction!!.selected)
        assertEquals(activity.getColor(R.color.actionsDockSelectedTextAndTint), selected.findViewById<TextView>(R.id.dockItemActionTextView).currentTextColor)
        // The third item shows the games icon resource.
        assertEquals(R.drawable.dock_tablet_ic_games, shadowOf(item(activity, R.id.dockThirdDockItemView).findViewById<ImageView>(R.id.dockItemActionImageView).drawable).createdFromResId)
    }

    @Test
    fun anActionStartsItsAppWithExtrasThenFallsBack() {
        val activity = start()
        // From here on, an intent that no installed activity handles fails to start.
        shadowOf(app).checkActivities(true)
        // The logs are cleared, so the analytics check below sees only what the click logged.
        ShadowLog.clear()

        // Neither the package nor the deprecated action can start: error, then home.
        item(activity, R.id.dockHomeActionDockItemView).performClick()
        assertEquals("Cannot start this application", ShadowToast.getTextOfLatestToast())
        // The click logs a start_dock_launcher event under the AnalyticsManager2 tag even though
        // the start fails.
        assertTrue(ShadowLog.getLogsForTag("AnalyticsManager2").any { it.msg.contains("event=start_dock_launcher") })

        // With only the START_MAIN action installed and no launcher filter, the home item starts
        // that action and shows the "Deprecated launch mode" toast.
        install("com.briledor.android.tablet.launcher", launcher = false, action = "com.briledor.android.tablet.launcher.START_MAIN")
        item(activity, R.id.dockHomeActionDockItemView).performClick()
        assertEquals("com.briledor.android.tablet.launcher.START_MAIN", shadowOf(app).nextStartedActivity.action)
        assertEquals("Deprecated launch mode", ShadowToast.getTextOfLatestToast())

        // Installing the same package again adds a launcher filter. The third item then starts it
        // by component and puts GAMES in the extra checked below.
        val launcher = install("com.briledor.android.tablet.launcher")
        item(activity, R.id.dockThirdDockItemView).performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(launcher, started.component)
        assertEquals("GAMES", started.getStringExtra("ORANGE_SCREEN"))
    }

    @Test
    fun controlsOpenTheirScreens() {
        val activity = start()
        val controls = activity.findViewById<View>(R.id.dockControlsDockItemView)
        // Clicks one control and returns the next started activity, or null if nothing was
        // started.
        fun click(id: Int): Intent? { controls.findViewById<View>(id).performClick(); return shadowOf(app).nextStartedActivity }
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, click(R.id.dockControlsTextClock)!!.action)
        assertEquals(Settings.ACTION_WIFI_SETTINGS, click(R.id.dockControlsWifiImageView)!!.action)
        // As the first argument, install runs before click, so the package exists when the control
        // is clicked, and its component is compared with the one started.
        assertEquals(install("com.android.settings"), click(R.id.dockControlsBatteryView)!!.component)
        assertEquals(install("com.anydesk.anydeskandroid"), click(R.id.dockControlsHelpImageView)!!.component)
        controls.findViewById<View>(R.id.dockControlsNotificationsImageView).performClick()
    }

    @Test
    fun controlsFollowTheDeviceInfo() {
        val activity = start()
        val view = activity.findViewById<com.briledor.android.module.docktablet.controls.ControlsDockItemView>(R.id.dockControlsDockItemView)
        // Battery 55 shows 55%, and wifi step 3 picks the three-bar icon. Music step 8 of 15 picks
        // the volume-up icon, while step 4 of 15 picks volume-down.
        view.update(DeviceInfoViewData(batteryPercent = 55, isCharging = true, wifiStep = 3, volumeMusicStep = 8, volumeAlarmStep = 1,
            volumeNotificationStep = 1, volumeMusicSteps = 15, volumeNotificationSteps = 7))
        assertEquals("55%", view.findViewById<BatteryView>(R.id.dockControlsBatteryView).findViewById<TextView>(R.id.textBatteryTextView).text.toString())
        assertEquals(R.drawable.ic_signal_wifi_3_bar_white_48dp, shadowOf(view.findViewById<ImageView>(R.id.dockControlsWifiImageView).drawable).createdFromResId)
        assertEquals(R.drawable.ic_volume_up_white_48dp, shadowOf(view.findViewById<ImageView>(R.id.dockControlsVolumeImageView).drawable).createdFromResId)
        view.update(DeviceInfoViewData(55, true, 3, 4, 1, 1, volumeMusicSteps = 15, volumeNotificationSteps = 7))
        assertEquals(R.drawable.ic_volume_down_white_48dp, shadowOf(view.findViewById<ImageView>(R.id.dockControlsVolumeImageView).drawable).createdFromResId)
        // Wifi step -1 picks the wifi-off icon, and all volume steps at 0 pick the volume-off
        // icon.
        view.update(DeviceInfoViewData(0, false, -1, 0, 0, 0))
        assertEquals(R.drawable.ic_signal_wifi_off_white_48dp, shadowOf(view.findViewById<ImageView>(R.id.dockControlsWifiImageView).drawable).createdFromResId)
        assertEquals(R.drawable.ic_volume_off_white_48dp, shadowOf(view.findViewById<ImageView>(R.id.dockControlsVolumeImageView).drawable).createdFromResId)
    }

    @Test
    fun deviceInfoIsReadFromTheSystemAndReceiversFollowTheListeners() {
        val audioManager = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Music volume 4, battery capacity 42 and a sticky USB-plugged battery intent are set
        // before the listener is added, so the first read sees them.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0)
        shadowOf(app.getSystemService(Context.BATTERY_SERVICE) as BatteryManager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42)
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB))

        val updates = mutableListOf<DeviceInfoViewData>()
        val listener = object : com.briledor.android.module.docktablet.deviceinfo.DeviceInfoManager.Listener {
            override fun onDeviceInfoUpdated(deviceInfoViewData: DeviceInfoViewData) { updates += deviceInfoViewData }
            override fun onDeviceInfoCanBeUpdated() {}
        }
        // Adding a listener initializes the device info manager; removing it below tears the
        // manager down again.
        DockManager.addListener(app, listener)
        assertTrue(DockManager.deviceInfoManager.isInitialized)
        val data = DockManager.deviceInfoManager.getDeviceInfoViewData(app)
        assertEquals(42, data.batteryPercent)
        assertTrue(data.isCharging)
        assertEquals(4, data.volumeMusicStep)

        // The battery broadcast reaches the manager's receiver once the main looper runs, and the
        // update passed to the listener keeps the capacity of 42.
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(42, updates.last().batteryPercent)

        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        // A wifi network with signal strength -55 is made available to the single registered
        // callback. The expected step is calculateSignalLevel(-55, 5), a level from 0 to 4.
        val wifi = org.robolectric.shadows.ShadowNetwork.newInstance(7)
        val capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI)
        capabilities.setSignalStrength(-55)
        shadowOf(connectivity).setNetworkCapabilities(wifi, capabilities)
        shadowOf(connectivity).networkCallbacks.single().onAvailable(wifi)
        assertEquals(android.net.wifi.WifiManager.calculateSignalLevel(-55, 5), updates.last().wifiStep)

        // Removing the listener also unregisters the network callback and the battery receiver.
        DockManager.removeListener(app, listener)
        assertFalse(DockManager.deviceInfoManager.isInitialized)
        assertTrue(shadowOf(connectivity).networkCallbacks.isEmpty())
        assertTrue(shadowOf(app).registeredReceivers.none { it.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED) })
    }

    @Test
    fun volumeDialogShowsStepsSetsVolumesAndOffersDoNotDisturbSettings() {
        val audioManager = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Alarm volume 3 is set before the dialog opens. The seek bar starts at 3, and the percent
        // text uses integer division: with a maximum of 7 it would read 42%.
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0)
        val activity = start()
        activity.showVolume()
        val dialog = ShadowDialog.getLatestDialog()
        val alarm = dialog.findViewById<AppCompatSeekBar>(R.id.alarmVolumeControlsSeekBar)
        assertEquals(3, alarm.progress)
        assertEquals("${3 * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)}%",
            dialog.findViewById<TextView>(R.id.percentAlarmVolumeControlsTextView).text.toString())

        val music = dialog.findViewById<AppCompatSeekBar>(R.id.musicVolumeControlsSeekBar)
        // Calling the listener with fromUser true sets the music stream to the new progress, 5.
        shadowOf(music).onSeekBarChangeListener.onProgressChanged(music, 5, true)
        assertEquals(5, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))

        val notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // With priority-only interruption and no policy access, the notification seek bar is
        // disabled, and a button offers the do-not-disturb settings.
        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY)
        shadowOf(notificationManager).setNotificationPolicyAccessGranted(false)
        activity.showVolume()
        assertFalse(dialog.findViewById<AppCompatSeekBar>(R.id.notificationVolumeControlsSeekBar).isEnabled)
        dialog.findViewById<View>(R.id.doNotDisturbDeactivateVolumeControlsButton).performClick()
        // The button starts the settings ZenModeSettingsActivity through the activity.
        assertEquals("com.android.settings.Settings\$ZenModeSettingsActivity", shadowOf(activity).nextStartedActivity.component!!.className)

        // The return button dismisses the dialog.
        dialog.findViewById<View>(R.id.volumeDialogReturnButton).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun notificationsFeedTheBadges() {
        val activity = start()
        // The listener service is created and connected by hand. Connecting sets
        // NotificationsManager.allowed, and disconnecting at the end clears it.
        val listener = Robolectric.buildService(DockNotificationListener::class.java).create().get()
        listener.onListenerConnected()
        assertTrue(NotificationsManager.allowed)
        val events = mutableListOf<DockViewModel.UiEvent>()
        val dockFragment = activity.supportFragmentManager.fragments.single { it is DockFragment }
        // viewModel is read from DockFragment by reflection, so its UI events can be observed.
        val viewModel = DockFragment::class.java.getDeclaredField("viewModel").apply { isAccessible = true }.get(dockFragment) as DockViewModel
        viewModel.uiEvent.observeForever { events += it }

        // The email notification carries EXTRA_TYPE TYPE_SENDING_FAILED, which is expected to give
        // the error badge drawable.
        val mail = android.app.Notification().apply { extras.putString("EXTRA_TYPE", "TYPE_SENDING_FAILED") }
        val sbn = StatusBarNotification("com.briledor.android.email", "com.briledor.android.email", 7, null, 0, 0, 0, mail,
            android.os.Process.myUserHandle(), 0)
        val news = StatusBarNotification("com.example.news", "com.example.news", 7, null, 0, 0, 0, android.app.Notification(),
            android.os.Process.myUserHandle(), 0)
        // Events already queued by start are awaited and then dropped, so the counts below cover
        // only these posts.
        waitMain { events.isNotEmpty() }
        events.clear()
        listener.onNotificationPosted(sbn)
        listener.onNotificationPosted(news)
        // getNotifications therefore holds a single entry for com.example.news.
        listener.onNotificationPosted(news) // an update of the same notification
        // The three posts are expected to produce at least six events.
        waitMain { events.size >= 6 }
        assertTrue(NotificationsManager.isPostedNotifications)
        assertEquals(1, NotificationsManager.getNotifications("com.example.news").size)
        val notificationsIcon = activity.findViewById<ImageView>(R.id.dockControlsNotificationsImageView)
        // While notifications are posted, the notifications icon is tinted colorOrdissinaute; once
        // all are removed, it goes back to backgroundLight.
        assertEquals(activity.getColor(R.color.colorOrdissinaute), notificationsIcon.imageTintList!!.defaultColor)
        assertTrue(events.contains(DockViewModel.UiEvent.UpdateEmailNotificationBadge(R.drawable.dock_tablet_ic_notification_badge_error)))
        assertTrue(events.contains(DockViewModel.UiEvent.UpdateNotificationBadge(true)))

        events.clear()
        // Removing the email notification hides the email badge, while the remaining news
        // notification keeps the general badge on.
        listener.onNotificationRemoved(sbn)
        waitMain { events.size >= 2 }
        assertTrue(NotificationsManager.isPostedNotifications)
        assertTrue(events.contains(DockViewModel.UiEvent.UpdateNotificationBadge(true)))
        assertTrue(events.contains(DockViewModel.UiEvent.UpdateEmailNotificationBadge(isVisible = false)))
        listener.onNotificationRemoved(news)
        // Removing the last notification clears isPostedNotifications at once, while the tint
        // change only follows after the wait.
        assertFalse(NotificationsManager.isPostedNotifications)
        waitMain { events.size >= 4 }
        assertEquals(activity.getColor(R.color.backgroundLight), notificationsIcon.imageTintList!!.defaultColor)
        listener.onListenerDisconnected()
        assertFalse(NotificationsManager.allowed)
    }
}
