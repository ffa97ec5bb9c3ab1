/*
 * Hosts the tablet dock by wiring a view model, the dock view and the dock's launch logic
 * together. `onCreate` builds the view model and observes its dock actions, device info and UI
 * events. `onViewCreated` then makes this fragment the listener for the `DockView`. Taps come back
 * through the listener methods and become app launches, settings screens or a volume dialog.
 * Volume step changes from that dialog go back to the view model. Observers exist before the view,
 * so each update goes through `getDockView()` and is skipped while it returns null.
 */
package com.briledor.android.module.docktablet

import android.content.Intent
import android.os.Bundle
import android.provider.AlarmClock
import android.view.View
import androidx.core.view.get
import com.briledor.android.library.components.fragments.BriledorFragment
import com.briledor.android.library.utils.ApplicationsUtils2
import com.briledor.android.library.utils.Constants2
import com.briledor.android.library.utils.UiUtils
import com.briledor.android.library.utils.analytics.AnalyticsManager2
import com.briledor.android.library.utils.extensions.toast
import com.briledor.android.module.docktablet.actions.DockAction
import com.briledor.android.module.docktablet.controls.ControlsDockItemView
import com.briledor.android.module.docktablet.volume.VolumeControlsView
import com.briledor.android.module.docktablet.volume.VolumeDialog

class DockFragment : BriledorFragment(), DockView.Listener, VolumeControlsView.Listener {


    private lateinit var viewModel: DockViewModel


    override val config: BriledorFragment.Config get() =
        BriledorFragment.Config(R.layout.dock_tablet_fragment_dock)


    private var volumeDialog: VolumeDialog? = null


    /**
     * The dock view is looked up on each call instead of being cached. A null container, or a
     * first child that is not a `DockView`, gives null.
     */
    private fun getDockView(): DockView? = containerView?.get(0) as? DockView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model gets the application rather than the activity, plus this fragment's
        // lifecycle.
        viewModel = DockViewModel(requireActivity().application).also {
            it.registerLifecycle(lifecycle)
        }

        viewModel.dockActions
            .observe(this) { actions -> getDockView()?.update(actions) }

        // The same device info fills the volume dialog, if one has been created, and the dock's
        // control items.
        viewModel.deviceInfoViewData
            .observe(this) { data ->
                volumeDialog?.volumeView?.update(data)
                getDockView()?.updateControls(data)
            }

        viewModel.uiEvent.observe(this) { handleUiEvent(it) }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Dock taps reach this fragment only once the view exists, which is why the listener is
        // set here rather than in `onCreate`.
        getDockView()?.listener = this
    }


    fun updateItemBackground(item: Int, color: Int) {
        getDockView()?.updateItemBackground(item, color)
    }


    // DockView.Listener


    override fun onDockItemClick(action: DockAction) {
        context?.also {
            action.logStartForAnalytics(it)

            // Launching tries three things in order: the package's default launch intent with the
            // action's extras, then the action's legacy action string, then the home screen after
            // an error toast.
            var intent = ApplicationsUtils2.resolveDefaultIntentOfPackage(it, action.packageName)
            // Add extras
            intent = if (intent != null && action.extras != null) intent.putExtras(action.extras) else intent
            // Extras are added only when both the intent and the extras are non-null. A null
            // intent is passed to `startActivity` unchanged, and its result decides the fallback.
            val success = ApplicationsUtils2.startActivity(it, intent, newTask = true)

            // Fall back to the legacy action-based launch
            if (!success) {
                val deprecatedSuccess =
                    ApplicationsUtils2.startActivity(it, action.action, newTask = true)
                if (deprecatedSuccess) {
                    toast(context, "Deprecated launch mode")
                }
                if (!deprecatedSuccess) {
                    UiUtils.showToast(it, messageId = R.string.dock_tablet_error_cannot_start_action)

                    // If both launches fail, the user is sent to the home screen.
                    val mainIntent = Intent(Intent.ACTION_MAIN).apply {
                        addCategory(Intent.CATEGORY_HOME)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    ApplicationsUtils2.startActivity(it, mainIntent)
                }
            }
        }
    }


    override fun onNotificationControlsDockClick() {
        AnalyticsManager2.logEvent(context, "start_dock_status_bar")

        context?.let { ApplicationsUtils2.openStatusBar(it) }
    }


    override fun onClockControlsDockClick() {
        AnalyticsManager2.logEvent(context, "start_dock_clock")

        context?.let {
            ApplicationsUtils2.startActivityByAction(it, AlarmClock.ACTION_SHOW_ALARMS, newTask = true)
        }
    }


    override fun onHelpControlsDockClick() {
        context?.let {
            // The help control opens the default launch intent of the package named in
            // `Constants2`. Unlike the other controls, it logs no analytics event.
            val anydeskIntent = ApplicationsUtils2.resolveDefaultIntentOfPackage(it, Constants2.Android.ANYDESK_PACKAGE_NAME)
            ApplicationsUtils2.startActivity(it, anydeskIntent, newTask = true)
        }
    }


    override fun onWifiControlsDockClick() {
        AnalyticsManager2.logEvent(context, "start_dock_wifi")

        context?.let { ApplicationsUtils2.startNativeWifiSettings(it) }
    }


    override fun onVolumeControlsDockClick() {
        // The dialog is created on the first tap and reused after that. Without a context none is
        // created, and the calls below do nothing.
        if (volumeDialog == null) {
            context?.also { volumeDialog = VolumeDialog(it) }
        }

        volumeDialog?.show()

        // The dialog is filled at once with the last known device info instead of waiting for the
        // next emission.
        viewModel.deviceInfoViewData.value?.also {
            volumeDialog?.update(it)
        }

        // The listener is set on every tap, so step changes from the dialog reach this fragment's
        // view model.
        volumeDialog?.volumeViewListener = this

        AnalyticsManager2.logEvent(context, "start_dock_volume_dialog")
    }


    override fun onBatteryControlsDockClick() {
        AnalyticsManager2.logEvent(context, "start_dock_battery")

        context?.let { ApplicationsUtils2.startNativeSettings(it) }
    }


    override fun onMusicStepChange(musicStep: Int) {
        // The music step is passed positionally while the alarm and notification steps are passed
        // by name, so each call sets only one of the three.
        viewModel.handleVolumeChange(musicStep)
    }


    override fun onAlarmStepChange(alarmStep: Int) {
        viewModel.handleVolumeChange(alarmStep = alarmStep)
    }


    override fun onNotificationStepChange(notificationStep: Int) {
        viewModel.handleVolumeChange(notificationStep = notificationStep)
    }


    private fun handleUiEvent(uiEvent: DockViewModel.UiEvent) {
        when(uiEvent) {
            is DockViewModel.UiEvent.UpdateNotificationBadge -> {
                // The notification badge lives on the controls item, which is found by id in the
                // fragment's view.
                requireView().findViewById<ControlsDockItemView>(R.id.dockControlsDockItemView)
                    .updateNotification(uiEvent.isVisible)
            }

            is DockViewModel.UiEvent.UpdateEmailNotificationBadge -> {
            }
        }
    }
}
