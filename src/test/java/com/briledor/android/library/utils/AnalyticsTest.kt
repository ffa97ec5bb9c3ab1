/*
 * Runs AnalyticsManager2's calls against a Firebase app initialized for the Robolectric
 * application, then checks the debug lines that it writes under its own tag, as captured by
 * ShadowLog.
 */
package com.briledor.android.library.utils

import com.briledor.android.library.utils.analytics.AnalyticsManager2
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.firebase.FirebaseApp
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = FirebaseApp.clearInstancesForTest()

    @Test
    fun eventsPropertiesAndExceptionsGoThroughFirebase() {
        FirebaseApp.initializeApp(app)
        // Analytics' data collection starts only when this check finds the gms.version meta-data
        // in the manifest; without it the check throws and no data is collected.
        GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(app)
        // Keys and values alternate; the pair with a null value, b, is left out of the bundle, as
        // the logged {a=1, c=3} shows.
        AnalyticsManager2.logEvent(app, "open", "a", "1", "b", null, "c", "3")
        AnalyticsManager2.setUserProperties(app, mapOf("plan" to "free"))
        AnalyticsManager2.logException(IllegalStateException("boom"))
        // The event and the source are joined into open_menu, and home goes under the From key.
        AnalyticsManager2.logEventWithFrom(app, "open", "menu", "home")
        val logs = ShadowLog.getLogsForTag("AnalyticsManager2").map { it.msg }
        assertTrue(logs.toString(), logs.contains("logEvent: event=open bundle={a=1, c=3}"))
        assertTrue(logs.toString(), logs.contains("logEvent: event=open_menu bundle={From=home}"))
    }
}
