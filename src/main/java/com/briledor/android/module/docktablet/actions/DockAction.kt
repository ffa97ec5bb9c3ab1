package com.briledor.android.module.docktablet.actions

import android.content.Context
import android.os.Bundle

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
        AnalyticsManager2.logEvent(ctx, "start_app", "package_name", packageName)
        // Packages without an entry here fall back to the event name "n/a" rather than skipping
        // the log.
        val analyticsMsg = when (packageName) {
            "com.briledor.android.browser"             -> "start_dock_browser"
            "com.briledor.android.contacts"            -> "start_dock_contacts"
            "com.briledor.android.gallery"             -> "start_dock_photos"
            "com.briledor.android.email"               -> "start_dock_mails"
            "com.briledor.android.tablet.launcher"     -> "start_dock_launcher"
            else                                        -> "n/a"
        }
        // Runs even when the name is "n/a", so unmatched packages still produce a second event.
        AnalyticsManager2.logEvent(ctx, analyticsMsg, "package_name", packageName)
    }

}
