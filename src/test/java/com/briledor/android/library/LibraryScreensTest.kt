/*
 * Starts each library screen the way a caller would, through its start helper, an Intent with
 * extras or startActivityForResult, and then drives it with Robolectric shadows. BriledorActivity
 * gets faked layouts and back presses, WebViewActivity gets URLs, ImagePickerActivity gets camera
 * and gallery results, AskPermissionsActivity gets permission answers and dialog clicks, and
 * VideoViewActivity gets media-player callbacks. Outcomes are read back through the shadows: the
 * next started intent, the result code and extras set before finishing, shared preferences and
 * toasts. The last test ties DemoModeManager's scheduling to the video screen's lifecycle on the
 * main looper's fake clock, after clearing its singleton by reflection.
 */
package com.briledor.android.library

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.briledor.android.library.components.activities.BriledorActivity
import com.briledor.android.library.components.activities.ImagePickerActivity
import com.briledor.android.library.components.activities.WebViewActivity
import com.briledor.android.library.components.permissions.AskPermissionsActivity
import com.briledor.android.library.ui.VideoViewActivity
import com.briledor.android.library.utils.ApplicationsUtils
import com.briledor.android.library.utils.ApplicationsUtils2
import com.briledor.android.library.utils.demo_mode.DemoModeManager
import com.briledor.android.library.utils.WebUtils
import io.github.inflationx.calligraphy3.TypefaceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit

/** The library's screens, each started as a caller starts it. */
@RunWith(RobolectricTestRunner::class)
class LibraryScreensTest {

    /**
     * The application context is shared by the start helpers and by the content resolver, package
     * manager and application shadows used below.
     */
    private val app = RuntimeEnvironment.getApplication()


    /**
     * Each call encodes a fresh 20×20 bitmap as PNG and returns a new stream, because a registered
     * stream is used up once it is read; PNG is lossless, so the quality value of 100 is ignored.
     */
    private fun pngStream(): ByteArrayInputStream {
        val bytes = ByteArrayOutputStream()
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes)
        return ByteArrayInputStream(bytes.toByteArray())
    }

    @Test
    fun briledorActivityTellsKeyboardListenersOncePerChange() {
        val activity = Robolectric.buildActivity(BriledorActivity::class.java).setup().get()
        val events = mutableListOf<String>()
        val listener = object : BriledorActivity.KeyBoardLayoutListener {
            override fun onKeyboardUp() { events += "up" }
            override fun onKeyboardDown() { events += "down" }
        }
        // The same listener is added twice, yet the expected list holds one event per change, so a
        // listener is never notified twice.
        activity.addKeyBoardLayoutListener(listener)
        activity.addKeyBoardLayoutListener(listener)
        val content = activity.findViewById<View>(android.R.id.content)
        val root = content.rootView
        val height = root.height

        // The window grows past the visible frame as it does under a keyboard, then comes back.
        root.layout(0, 0, root.width, height * 2)
        // Two layout passes at the same doubled height produce only one "up", so listeners hear
        // about changes and not about every layout pass.
        content.viewTreeObserver.dispatchOnGlobalLayout()
        content.viewTreeObserver.dispatchOnGlobalLayout()
        assertTrue(activity.isKeyboardUp)
        root.layout(0, 0, root.width, height)
        content.viewTreeObserver.dispatchOnGlobalLayout()

        assertEquals(listOf("up", "down"), events)
        assertTrue(activity.isKeyboardDown)
    }

    @Test
    fun briledorActivityRunsEveryBackListenerAndTheLastDecides() {
        val activity = Robolectric.buildActivity(BriledorActivity::class.java).setup().get()
        val calls = mutableListOf<Boolean>()
        fun listener(result: Boolean) = object : BriledorActivity.OnBackPressedListener {
            override fun onBackPressed(): Boolean { calls += result; return result }
        }
        val handled = listener(true)
        // The false listener is added before the true one. Every listener is called and the
        // activity stays open, so the answer of the listener added last decides.
        activity.addBackPressedListener(listener(false))
        activity.addBackPressedListener(handled)

        activity.onBackPressed()
        assertFalse(activity.isFinishing)

        // With only the false listener left, back goes on to the default handling and the activity
        // finishes; calls records all three invocations in order.
        activity.removeBackPressedListener(handled)
        activity.onBackPressed()
        assertEquals(listOf(false, true, false), calls)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun briledorActivityAppliesTheDefaultFontAndInitialisesAnalytics() {
        // The log is cleared first so that the analytics check sees only messages from this
        // activity's creation.
        ShadowLog.clear()
        val activity = Robolectric.buildActivity(BriledorActivity::class.java).setup().get()

        // Inflating a library layout through the activity's inflater shows whether the font is
        // applied to views created later, not only to the activity's own content.
        val textView = activity.layoutInflater.inflate(R.layout.common_view_toolbar_item, null)
            .findViewById<TextView>(R.id.labelToolbarItemTextView)

        // assertSame compares instances, so this check relies on TypefaceUtils.load returning the
        // same cached Typeface for the same asset path.
        assertSame(TypefaceUtils.load(activity.assets, "fonts/AccessibleDfA-.ttf"), textView.typeface)
        assertTrue(ShadowLog.getLogsForTag("Briledor Analytics").any { it.msg.contains("Crashlytics=na") })
    }

    @Test
    fun webViewActivityLoadsTheUrlWithJavaScript() {
        // The screen is started from the application context, so the application shadow catches
        // the launch intent, which is then replayed into a real activity.
        WebViewActivity.start(app, "https://example.org/page")
        val intent = shadowOf(app).nextStartedActivity

        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webView)

        assertEquals("https://example.org/page", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        // For this host the generated user agent is not added to the WebView's user agent string.
        assertFalse(webView.settings.userAgentString.contains(WebUtils.generateUserAgent(activity)))
    }

    @Test
    fun webViewActivityGivesBriledorDomainsTheUserAgentAndIgnoresABlankUrl() {
        // The URL travels in the "urlExtra" extra. For this host the activity appends a space and
        // the generated user agent to the default string.
        val intent = Intent(app, WebViewActivity::class.java).putExtra("urlExtra", "https://www.ordissinaute.com/help")
        val controller = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()
        val webView = controller.get().findViewById<WebView>(R.id.webView)
        assertTrue(webView.settings.userAgentString.endsWith(" " + WebUtils.generateUserAgent(controller.get())))

        // newIntent delivers a second URL to the same running activity, which loads it in its
        // existing WebView.
        controller.newIntent(Intent().putExtra("urlExtra", "https://example.org/second"))
        assertEquals("https://example.org/second", shadowOf(webView).lastLoadedUrl)
        // A URL made only of a space counts as blank, so nothing new is loaded and the last loaded
        // URL is still the second one.
        controller.newIntent(Intent().putExtra("urlExtra", " "))
        assertEquals("https://example.org/second", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun imagePickerTakesAPictureIntoTheMediaStore() {
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The request code given to the helper is the one that the caller's startActivityForResult
        // receives.
        ImagePickerActivity.startForResult(activityForResult = caller, requestCode = 7, title = "Photo")
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals(7, started.requestCode)
        val controller = Robolectric.buildActivity(ImagePickerActivity::class.java, started.intent).setup()
        assertEquals("Photo", controller.get().title)

        controller.get().findViewById<View>(R.id.takePictureImagePickerButton).performClick()
        val camera = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The camera writes to the EXTRA_OUTPUT Uri that the picker chose. The result intent
        // carries no data, so the picker must still know this Uri after it is recreated.
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Recreated while the camera is in front, as under memory pressure.
        val picker = controller.recreate().get()
        // The camera's output is faked by registering the PNG at that Uri before the result
        // arrives.
        shadowOf(app.contentResolver).registerInputStream(output, pngStream())
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null)

        // waitMain is given the picker's finishing state as its condition before the result is
        // read.
        waitMain { picker.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // A successful capture returns both the decoded bitmap under "imageBitmap" and the
        // camera's Uri under "imageUri".
        assertNotNull(shadowOf(picker).resultIntent.getParcelableExtra<Bitmap>("imageBitmap"))
        assertEquals(output, shadowOf(picker).resultIntent.getParcelableExtra<Uri>("imageUri"))
    }

    @Test
    fun imagePickerCopiesAPickedImageAndCancelsOnBadOrMissingData() {
        val picked = Uri.parse("content://gallery/images/1")
        shadowOf(app.contentResolver).registerInputStream(picked, pngStream())
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java).setup().get()
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_PICK).setType("image/*"),
            android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "gallery"; name = "Gallery" } })
        picker.findViewById<View>(R.id.selectPictureImagePickerButton).performClick()
        val pick = shadowOf(picker).nextStartedActivityForResult
        // The pick intent limits the choice to JPEG and PNG through EXTRA_MIME_TYPES.
        assertEquals(listOf("image/jpeg", "image/png"), pick.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())

        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))
        waitMain { picker.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The result does not return the gallery Uri but a file Uri pointing to a non-empty copy
        // stored under the picker's filesDir.
        val copy = shadowOf(picker).resultIntent.getParcelableExtra<Uri>("imageUri")!!
        assertTrue(java.io.File(copy.path!!).length() > 0)
        assertTrue(copy.path!!.startsWith(picker.filesDir.absolutePath))

        // A reference with no scheme can't be decoded.
        val undecodable = Uri.parse("gallery/images/2")
        // A missing result intent and a Uri that can't be decoded both end with RESULT_CANCELED,
        // even though the pick reported RESULT_OK. Each case uses a fresh picker.
        for (data in listOf(null, Intent().setData(undecodable))) {
            val other = Robolectric.buildActivity(ImagePickerActivity::class.java).setup().get()
            other.findViewById<View>(R.id.selectPictureImagePickerButton).performClick()
            shadowOf(other).receiveResult(shadowOf(other).nextStartedActivityForResult.intent, Activity.RESULT_OK, data)
            waitMain { other.isFinishing }
            assertEquals(Activity.RESULT_CANCELED, shadowOf(other).resultCode)
        }
    }

    /**
     * Builds an AskPermissionsActivity with the asked permissions in EXTRA_ASKED_PERMISSIONS and
     * runs it to the resumed state, where it shows its explanation dialog.
     */
    private fun askPermissions(vararg permissions: String) =
        Robolectric.buildActivity(AskPermissionsActivity::class.java, Intent(app, AskPermissionsActivity::class.java)
            .putStringArrayListExtra(AskPermissionsActivity.EXTRA_ASKED_PERMISSIONS, arrayListOf(*permissions))).setup()

    @Test
    fun askPermissionsRequestsThenFinishesWith123WhenAllAreGranted() {
        val activity = askPermissions(Manifest.permission.CAMERA).get()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        // The dialog's title names the camera permission being asked for.
        assertEquals("Access to the camera", dialog.findViewById<TextView>(R.id.common_basic_dialog_title_TextView).text)

        dialog.findViewById<View>(R.id.common_basic_dialog_yes_Button).performClick()
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // An interrupted request answers with empty arrays: nothing granted, the screen stays.
        activity.onRequestPermissionsResult(89, arrayOf(), intArrayOf())
        assertFalse(activity.isFinishing)
        // The permission is granted in the shadow before the answer arrives, so the activity's own
        // check sees it. The granted answer then finishes the screen with result code 123.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(89, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))

        assertTrue(activity.isFinishing)
        assertEquals(123, shadowOf(activity).resultCode)
    }

    @Test
    fun askPermissionsRemembersABlockedPermissionAndThenOpensTheSettings() {
        val controller = askPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS)
        val activity = controller.get()
        // Both permissions are denied in one answer. By the time the screen pauses, both are
        // stored under BLOCKED_PERMISSIONS_KEY in the preferences file opened with mode 0, which
        // is private mode.
        activity.onRequestPermissionsResult(89, arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS),
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        controller.pause()
        assertEquals(setOf(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS),
            app.getSharedPreferences(AskPermissionsActivity.ASK_PERMISSIONS_SHARED_PREFERENCES, 0)
                .getStringSet(AskPermissionsActivity.BLOCKED_PERMISSIONS_KEY, null))

        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        // With blocked permissions, the dialog's yes button offers the settings instead of a new
        // request.
        assertEquals("Open the settings", dialog.findViewById<TextView>(R.id.common_basic_dialog_yes_Button).text)
        dialog.findViewById<View>(R.id.common_basic_dialog_yes_Button).performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent targets this app's details page through a "package:" Uri.
        assertEquals("package:" + app.packageName, settings.dataString)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Returning from the settings, the screen checks again on resume; with one of the two
        // permissions still missing, it stays open.
        controller.resume()
        assertFalse(activity.isFinishing)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // Only when both permissions are granted does a later resume finish the screen with 123.
        controller.pause().resume()
        assertTrue(activity.isFinishing)
        assertEquals(123, shadowOf(activity).resultCode)
    }

    @Test
    fun askPermissionsNotNowAndCancelFinishWith124() {
        val activity = askPermissions(Manifest.permission.CAMERA).get()
        // The dialog's no button finishes the screen at once with result code 124.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.common_basic_dialog_no_Button).performClick()
        assertEquals(124, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)

        val cancelled = askPermissions(Manifest.permission.CAMERA).get()
        org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel()
        // Dialog.cancel delivers the cancel through a message on the main looper, so the looper is
        // idled before the result code is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(124, shadowOf(cancelled).resultCode)
    }

    @Test
    fun askPermissionsStartsThroughTheUtils() {
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The newer helper starts the screen for a result with the given request code and passes
        // the list under EXTRA_ASKED_PERMISSIONS.
        ApplicationsUtils2.startAskPermissions(caller, requestCode = 5, permissionsAsArray = arrayOf(Manifest.permission.CAMERA))
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals(5, started.requestCode)
        assertEquals(AskPermissionsActivity::class.java.name, started.intent.component!!.className)
        assertEquals(listOf(Manifest.permission.CAMERA), started.intent.getStringArrayListExtra(AskPermissionsActivity.EXTRA_ASKED_PERMISSIONS))

        // The older helper starts the screen without a request code, so its intent shows up as the
        // next started activity, and the list is read under the "askedPermissions" key.
        ApplicationsUtils.launchAskPermissionsActivity(caller, listOf(Manifest.permission.READ_SMS))
        assertEquals(listOf(Manifest.permission.READ_SMS), shadowOf(caller).nextStartedActivity.getStringArrayListExtra("askedPermissions"))
    }

    @Test
    fun videoViewActivityPlaysLoopingAndATouchClosesIt() {
        val intent = Intent(app, VideoViewActivity::class.java).putExtra("videoPath", "/sdcard/demo.mp4")
        val controller = Robolectric.buildActivity(VideoViewActivity::class.java, intent).setup()
        // The VideoView is found by position: the first child of the content frame, then that
        // child's first child.
        val videoView = (controller.get().window.decorView.findViewById<FrameLayout>(android.R.id.content).getChildAt(0) as FrameLayout).getChildAt(0) as VideoView
        assertEquals("/sdcard/demo.mp4", shadowOf(videoView).videoPath)

        // ShadowMediaPlayer needs media info for a path before prepare, here a duration of 1000 ms
        // and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/demo.mp4"), ShadowMediaPlayer.MediaInfo(1000, 0))
        val player = MediaPlayer().apply { setDataSource("/sdcard/demo.mp4"); prepare() }
        // Calling the view's prepared listener with that player shows that, once prepared, the
        // activity turns on looping and starts playback.
        shadowOf(videoView).onPreparedListener.onPrepared(player)
        assertTrue(player.isLooping)
        assertTrue(player.isPlaying)

        // Started again while it plays, the open player takes the new path.
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP,
            app.packageManager.getActivityInfo(android.content.ComponentName(app, VideoViewActivity::class.java), 0).launchMode)
        // Because the manifest gives the screen a singleTop launch mode, this intent reaches the
        // running screen, which replaces the path in the same VideoView.
        controller.newIntent(Intent(app, VideoViewActivity::class.java).putExtra("videoPath", "/sdcard/other.mp4"))
        assertEquals("/sdcard/other.mp4", shadowOf(videoView).videoPath)

        // A single touch-down on the video finishes the activity.
        videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun videoViewActivityWithoutAPathShowsTheErrorAndCloses() {
        // Without a "videoPath" extra, the screen shows an error toast and finishes.
        val activity = Robolectric.buildActivity(VideoViewActivity::class.java).setup().get()
        assertEquals("Cannot play the video", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun demoModeIsPausedWhileAVideoPlaysAndRescheduledAfterFiveMinutes() {
        // The manager is a singleton kept in a static "instance" field; clearing it by reflection
        // keeps state from earlier tests out of this one.
        DemoModeManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        DemoModeManager.i(app).activateAndStart("/sdcard/demo.mp4", 60_000)
        val intent = Intent(app, VideoViewActivity::class.java).putExtra("videoPath", "/sdcard/demo.mp4")
        val controller = Robolectric.buildActivity(VideoViewActivity::class.java, intent).setup()
        // After 60 seconds of fake time with the video screen resumed, no activity has been
        // started, so demo mode stays paused while the video plays.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS)
        assertNull(shadowOf(app).nextStartedActivity)
        // Pausing the screen schedules the restart. After 299 seconds nothing has started, and at
        // the 300th second, five minutes after the pause, VideoViewActivity is started again with
        // the same path.
        controller.pause()

        ShadowLooper.idleMainLooper(299, TimeUnit.SECONDS)
        assertNull(shadowOf(app).nextStartedActivity)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val restarted = shadowOf(app).nextStartedActivity
        assertEquals(VideoViewActivity::class.java.name, restarted.component!!.className)
        assertEquals("/sdcard/demo.mp4", restarted.getStringExtra("videoPath"))
    }
}
