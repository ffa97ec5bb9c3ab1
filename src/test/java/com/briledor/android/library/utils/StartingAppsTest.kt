/*
 * Checks how the app-starting and package-query helpers choose, build and launch intents once
 * other apps are installed through the package manager shadow. Each test installs the packages it
 * needs with install, which adds a launcher filter and optionally a default filter for one action.
 * It then reads the resulting intent from the application's or the activity's next started
 * activity. checkActivities is switched on in the constructor, so an intent that no installed
 * activity handles fails to start; this is how the tests reach each helper's fallback and error
 * paths. One test switches it off to inspect intents that have no handler.
 */
package com.briledor.android.library.utils

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Starting other apps and querying packages, with other apps installed through the package manager. */
@RunWith(RobolectricTestRunner::class)
class StartingAppsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the package manager, used to install packages, add intent filters and set icons.
     */
    private val packageManager = shadowOf(app.packageManager)

    init {
        // Only intents that an installed activity handles can be started, as on a device.
        shadowOf(app).checkActivities(true)
    }

    /** Installs an app with one activity handling [action] (and the launcher category). */
    private fun install(packageName: String, action: String? = null, label: String = packageName, system: Boolean = false, versionCode: Long = 7) {
        // Every installed app has a single activity named packageName.Main. All filters attach to
        // it, and tests that add extra filters address it by this same name.
        val component = ComponentName(packageName, "$packageName.Main")
        packageManager.installPackage(PackageInfo().apply {
            this.packageName = packageName
            // versionName is "1." followed by versionCode, so versionCode 12 gives "1.12", as
            // packageQueriesVersionsAndLabels expects.
            versionName = "1.$versionCode"
            longVersionCode = versionCode
            applicationInfo = ApplicationInfo().apply {
                this.packageName = packageName
                // nonLocalizedLabel is what the label queries read back, so "Notes" comes out as
                // given.
                nonLocalizedLabel = label
                enabled = true
                // system = true sets FLAG_SYSTEM, which the system and user checks look at.
                flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
            }
        })
        packageManager.addActivityIfNotPresent(component)
        // Every install gets a MAIN/LAUNCHER filter, so a package launch intent resolves even when
        // action is null.
        packageManager.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        if (action != null) {
            // The action filter carries CATEGORY_DEFAULT, because an implicit intent passed to
            // startActivity only matches filters that have that category.
            packageManager.addIntentFilterForActivity(component, IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
    }

    @Test
    fun startActivityAddsNewTaskOutsideActivitiesAndNoAnimationForBriledor() {
        install("com.briledor.android.contacts", "com.briledor.android.contacts.MAIN")
        // Started from the application context, the intent is expected to carry both
        // FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_NO_ANIMATION.
        assertTrue(ApplicationsUtils2.startActivityByPackage(app, "com.briledor.android.contacts"))
        val started = shadowOf(app).nextStartedActivity
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NO_ANIMATION != 0)

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        install("org.example.notes", "org.example.notes.OPEN")
        assertTrue(ApplicationsUtils2.startActivityByAction(activity, "org.example.notes.OPEN"))
        val fromActivity = shadowOf(activity).nextStartedActivity
        // Started from an activity, with an org.example action, neither flag is set.
        assertEquals(0, fromActivity.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION))
        // No installed activity handles this action, so the start fails and returns false.
        assertFalse(ApplicationsUtils2.startActivityByAction(activity, "org.example.MISSING"))
    }

    @Test
    fun startActivityForResultFromAnActivityOrAFragment() {
        install("org.example.notes", "org.example.notes.PICK")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The request code, 3, passes through the activity unchanged.
        assertTrue(ApplicationsUtils2.startActivityForResult(activity, Intent("org.example.notes.PICK"), 3))
        assertEquals(3, shadowOf(activity).nextStartedActivityForResult.requestCode)

        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        // A start from a fragment goes through its host activity, whose shadow records the intent.
        assertTrue(ApplicationsUtils2.startActivityForResult(fragment, Intent("org.example.notes.PICK"), 4))
        assertEquals("org.example.notes.PICK", shadowOf(activity).nextStartedActivityForResult.intent.action)
        // With no handler for the action, the start returns false.
        assertFalse(ApplicationsUtils2.startActivityForResult(activity, Intent("org.example.MISSING"), 5))
    }

    @Test
    fun startContactsPrefersBriledorAppsInOrderThenTheDialer() {
        // With both START_CONTACTS actions installed, the launcher's action is chosen over the
        // dialer's.
        install("com.briledor.android.dialer", "com.briledor.android.dialer.START_CONTACTS")
        install("com.briledor.android.launcher", "com.briledor.android.launcher.START_CONTACTS")
        assertTrue(ApplicationsUtils2.startContacts(app))
        assertEquals("com.briledor.android.launcher.START_CONTACTS", shadowOf(app).nextStartedActivity.action)

        // Once the contacts package is installed, its MAIN action wins over the launcher's action.
        install("com.briledor.android.contacts", "com.briledor.android.contacts.MAIN")
        ApplicationsUtils2.startContacts(app)
        assertEquals("com.briledor.android.contacts.MAIN", shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun startersFallBackAndReportWhenNothingHandlesThem() {
        // Nothing is installed yet, so startContactNew returns false, and the call-log and dialer
        // starters show their error toasts.
        assertFalse(ApplicationsUtils2.startContactNew(app))
        ApplicationsUtils2.startNativeCallLogs(app)
        assertEquals("Cannot start the call logs", ShadowToast.getTextOfLatestToast())
        assertFalse(ApplicationsUtils2.startDialer(app))
        assertEquals("Cannot start the dialer", ShadowToast.getTextOfLatestToast())

        install("org.example.contacts", Intent.ACTION_INSERT)
        // install adds an ACTION_INSERT filter with no type. This second filter adds the
        // vnd.android.cursor.dir/contact type, which an insert intent carrying that type needs in
        // order to match.
        packageManager.addIntentFilterForActivity(ComponentName("org.example.contacts", "org.example.contacts.Main"),
            IntentFilter(Intent.ACTION_INSERT, "vnd.android.cursor.dir/contact").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        assertTrue(ApplicationsUtils2.startContactNew(app))
        assertEquals(Intent.ACTION_INSERT, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun briledorOrDefaultStartersFallBackInOrder() {
        // With no gallery app installed, the starter returns false.
        assertFalse(ApplicationsUtils2.startBriledorOrDefaultGallery(app))
        install("org.example.gallery")
        // A generic gallery is an activity with MAIN plus CATEGORY_APP_GALLERY, and it is used
        // until com.briledor.android.gallery is installed. After that, the starter launches that
        // package directly.
        packageManager.addIntentFilterForActivity(ComponentName("org.example.gallery", "org.example.gallery.Main"),
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_APP_GALLERY); addCategory(Intent.CATEGORY_DEFAULT) })
        assertTrue(ApplicationsUtils2.startBriledorOrDefaultGallery(app))
        assertTrue(shadowOf(app).nextStartedActivity.hasCategory(Intent.CATEGORY_APP_GALLERY))
        install("com.briledor.android.gallery")
        assertTrue(ApplicationsUtils2.startBriledorOrDefaultGallery(app))
        assertEquals("com.briledor.android.gallery", shadowOf(app).nextStartedActivity.component!!.packageName)

        // Only the launcher's START_CONTACTS action is installed here, so the contacts starter
        // falls back to it.
        install("com.briledor.android.launcher", "com.briledor.android.launcher.START_CONTACTS")
        assertTrue(ApplicationsUtils2.startBriledorOrDefaultContacts(app))
        assertEquals("com.briledor.android.launcher.START_CONTACTS", shadowOf(app).nextStartedActivity.action)

        install("com.briledor.android.store")
        // autoUpdates is passed on as a boolean extra of the same name.
        assertTrue(ApplicationsUtils2.startBriledorStore(app, autoUpdates = true))
        assertTrue(shadowOf(app).nextStartedActivity.getBooleanExtra("autoUpdates", false))

        // The photo starter needs an ACTION_IMAGE_CAPTURE handler and returns false until one is
        // installed.
        assertFalse(ApplicationsUtils2.startNativePhoto(app))
        install("org.example.camera", android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
        assertTrue(ApplicationsUtils2.startNativePhoto(app))
        assertEquals("org.example.camera", shadowOf(app).nextStartedActivity.component!!.packageName)
    }

    @Test
    fun callTriesTelecomThenAnyCallerThenTheDialer() {
        // A null number shows the generic error toast.
        ApplicationsUtils2.startCall(app, null as String?)
        assertEquals("An error occurred", ShadowToast.getTextOfLatestToast())
        install("org.example.dialer", Intent.ACTION_DIAL)
        // The dialer filter needs the tel scheme to match an intent with a tel: URI. With only a
        // dialer installed, the call falls back to ACTION_DIAL, and the spaces are stripped from
        // the number in the URI.
        packageManager.addIntentFilterForActivity(ComponentName("org.example.dialer", "org.example.dialer.Main"),
            IntentFilter(Intent.ACTION_DIAL).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("tel") })
        ApplicationsUtils2.startCall(app, "06 12 34 56 78")
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:0612345678", dial.dataString)

        install("org.example.caller")
        // Once an ACTION_CALL handler with the tel scheme exists, startCall uses it instead of the
        // dialer.
        packageManager.addIntentFilterForActivity(ComponentName("org.example.caller", "org.example.caller.Main"),
            IntentFilter(Intent.ACTION_CALL).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("tel") })
        ApplicationsUtils2.startCall(app, "0612")
        assertEquals(Intent.ACTION_CALL, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun readyMadeStartersBuildTheirIntents() {
        // Checking is switched off, so the intents below are recorded even though no installed app
        // handles them.
        shadowOf(app).checkActivities(false)
        ApplicationsUtils2.startMailTo(app, "a@b.fr")
        assertEquals(Uri.fromParts("mailto", "a@b.fr", null), shadowOf(app).nextStartedActivity.data)
        ApplicationsUtils2.startMapsAt(app, "1 rue de Lyon")
        // The maps starter puts the address in the q query parameter.
        assertEquals("1 rue de Lyon", shadowOf(app).nextStartedActivity.data!!.getQueryParameter("q"))
        ApplicationsUtils2.startNativeWifiSettings(app)
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).nextStartedActivity.action)
        ApplicationsUtils2.startNativeAppDetailsSettings(app, "org.example")
        // The app details settings intent carries a package: URI for the given package.
        assertEquals("package:org.example", shadowOf(app).nextStartedActivity.dataString)
        ApplicationsUtils2.startGooglePlayOn(app, "org.example")
        assertTrue(shadowOf(app).nextStartedActivity.dataString!!.contains("org.example"))
        assertTrue(ApplicationsUtils2.startDefaultBrowser(app, "https://example.org"))
        assertEquals(Uri.parse("https://example.org"), shadowOf(app).nextStartedActivity.data)
        ApplicationsUtils2.startMessaging(app, "0612")
        assertEquals("sms:0612", shadowOf(app).nextStartedActivity.dataString)
        ApplicationsUtils2.startContactEditor(app, 5)
        // The contact id is passed as a long contactId extra.
        assertEquals(5L, shadowOf(app).nextStartedActivity.getLongExtra("contactId", 0))
        ApplicationsUtils2.openStatusBar(app)
    }

    @Test
    fun packageQueriesVersionsAndLabels() {
        // notes is a user app labelled Notes with version code 12, while system carries
        // FLAG_SYSTEM.
        install("org.example.notes", label = "Notes", versionCode = 12)
        install("org.example.system", system = true)
        assertTrue(ApplicationsUtils2.isPackageInstalled(app, "org.example.notes"))
        assertTrue(ApplicationsUtils2.isPackageEnabled(app, "org.example.notes"))
        assertFalse(ApplicationsUtils2.isPackageInstalled(app, "org.example.absent"))
        assertTrue(ApplicationsUtils2.isPackageSystem(app, "org.example.system"))
        assertTrue(ApplicationsUtils2.isPackageUser(app, "org.example.notes"))
        assertEquals("1.12", ApplicationsUtils2.getPackageVersionName(app, "org.example.notes"))
        assertEquals(12L, ApplicationsUtils2.getPackageVersionCode(app, "org.example.notes"))
        // The formatted version is the name followed by the code in parentheses, here "1.12 (12)".
        assertEquals("1.12 (12)", ApplicationsUtils2.getPackageVersionFormatted(app, "org.example.notes"))
        // For an absent package, the formatted version reads "Not installed" and the version name
        // reads "Unknown".
        assertEquals("Not installed", ApplicationsUtils2.getPackageVersionFormatted(app, "org.example.absent"))
        assertEquals("Unknown", ApplicationsUtils2.getPackageVersionName(app, "org.example.absent"))
        assertEquals("Notes", ApplicationsUtils2.getPackageAppLabel(app, "org.example.notes").toString())
        assertEquals("Notes", ApplicationsUtils.getLabelOfPackageName(app, "org.example.notes").toString())
        // An icon is set for the package before the icon lookup reads it.
        packageManager.setApplicationIcon("org.example.notes", android.graphics.drawable.ColorDrawable())
        assertNotNull(ApplicationsUtils.getIconOfPackageName(app, "org.example.notes"))
        // The package's default intent resolves to the launcher activity that install added.
        assertEquals("org.example.notes", ApplicationsUtils2.resolveDefaultIntentOfPackage(app, "org.example.notes")!!.component!!.packageName)
        // An action with no handler resolves to no package.
        assertNull(ApplicationsUtils2.resolvePackageOfAction(app, "org.example.NOTHING"))
    }

    @Test
    fun resolversOfActionDialerAndHome() {
        // The ACTION_DIAL filter makes this package the only dial handler, so both the action
        // resolver and the default dialer resolver return it.
        install("org.example.dialer", Intent.ACTION_DIAL)
        assertEquals("org.example.dialer", ApplicationsUtils2.resolvePackageOfAction(app, Intent.ACTION_DIAL))
        assertEquals("org.example.dialer", ApplicationsUtils2.resolveDefaultDialerPackage(app))
        // Home resolution is set directly as a ResolveInfo for the MAIN/HOME intent, rather than
        // through an installed filter.
        packageManager.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.example.home"; name = "Home" } })
        assertEquals("org.example.home", ApplicationsUtils2.getDefaultHomePackageName(app))
    }
}
