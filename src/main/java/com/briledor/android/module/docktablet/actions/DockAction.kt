package com.briledor.android.module.docktablet.actions

import android.content.Context
import android.os.Bundle

import com.briledor.android.library.utils.Constants2
import com.briledor.android.library.utils.analytics.AnalyticsManager2

/**
 * DockAction definition for any action presented by the dock.
 *
 * @param label the String displayed
 * @param icon the icon displayed
 * @param action the action to perform when selected (startActivity)
 * @param packageName package name of the activity to start
 * @param selected whether this action is selected or not
 * @param iconSelected the icon displayed when selected
 * @param extras optional extras attached to the action
 */
data class DockAction(
        val label: CharSequence,
        val icon: Int,
        @Deprecated("Use packageName") val action: String,
        val packageName: String,
        val selected: Boolean,
        val iconSelected: Int? = null,
        val extras: Bundle? = null) {

    /**
     * Always logs two events: a generic "start_app" event, then a dock-specific event chosen from
     * the package name.
     */
    fun logStartForAnalytics(ctx: Context) {
        AnalyticsManager2.logEvent(ctx, Constants2.Analytics.Events.START_APP, Constants2.Analytics.Properties.PACKAGE_NAME, packageName)
        // Packages without an entry here fall back to the event name "n/a" rather than skipping
        // the log.
        val analyticsMsg = when (packageName) {
            Constants2.Browser.PACKAGE_NAME     -> "start_dock_browser"
            Constants2.Contacts.PACKAGE_NAME    -> "start_dock_contacts"
            Constants2.Gallery.PACKAGE_NAME     -> "start_dock_photos"
            Constants2.Email.PACKAGE_NAME       -> "start_dock_mails"
            Constants2.LauncherTab.PACKAGE_NAME -> "start_dock_launcher"
            else                                -> "n/a"
        }
        // Runs even when the name is "n/a", so unmatched packages still produce a second event.
        AnalyticsManager2.logEvent(ctx, analyticsMsg, Constants2.Analytics.Properties.PACKAGE_NAME, packageName)
    }

}
