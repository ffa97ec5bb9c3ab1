/*
 * Exercises the sharing, web, bitmap, image-loading, tone, version-history, service-binding, UI
 * and data helpers under Robolectric. Each test calls a helper and then inspects what Robolectric
 * recorded: the next started activity, the latest toast, the played tones, the bound and unbound
 * connections, or the view and fragment state. Helpers that finish asynchronously are followed by
 * waitMain with the same condition the next assertion checks, so the assertion runs only once the
 * result is there.
 */
package com.briledor.android.library.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ToneGenerator
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.briledor.android.launcher.services.IBriledorLauncherSharingService
import com.briledor.android.library.R
import com.briledor.android.library.components.recycler_view.neww.StringItem
import com.briledor.android.library.utils.extensions.areContentsSame
import com.briledor.android.library.utils.extensions.areItemsSame
import com.briledor.android.library.utils.extensions.hide
import com.briledor.android.library.utils.extensions.isUrl
import com.briledor.android.library.utils.extensions.normalize
import com.briledor.android.library.utils.extensions.setPadding
import com.briledor.android.library.utils.extensions.show
import com.briledor.android.library.utils.serviceconnection.BriledorLauncherSharingServiceConnection
import org.junit.Assert.assertArrayEquals
import com.briledor.android.library.waitMain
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
import org.robolectric.shadows.ShadowToneGenerator
import java.io.File
import java.io.FileOutputStream

/** Sharing, web, images, tones, versions, the launcher service and the UI and data helpers. */
@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    private val app = RuntimeEnvironment.getApplication()


    @Test
    fun shareAndOpenFilesThroughTheFileProviderAndSendText() {
        // The file lives in filesDir, so the shared content URI maps it under the files path of
        // the packageName.fileprovider authority.
        val file = File(app.filesDir, "report.pdf").apply { writeText("pdf") }
        // The share intent is ACTION_SEND, with type application/pdf for report.pdf and the
        // content URI in EXTRA_STREAM.
        ShareUtils.shareExternalFile(app, file)
        val shared = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertEquals("application/pdf", shared.type)
        assertEquals("content://${app.packageName}.fileprovider/files/report.pdf", shared.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())

        // Opening the file puts the same content URI in the intent data rather than in an extra.
        ShareUtils.openExternalFile(app, file)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals("application/pdf", opened.type)
        assertEquals("content://${app.packageName}.fileprovider/files/report.pdf", opened.dataString)

        // With chooserIntent true, the started intent is an ACTION_CHOOSER whose EXTRA_INTENT
        // holds the text intent with the body.
        ShareUtils.sendText(app, "Subject", "Body", chooserIntent = true)
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Body", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun briledorDomainsAndUserAgent() {
        // Subdomains and a trailing dot on the host are accepted. A host that merely ends with the
        // domain text, and a string that is not a URL, are rejected.
        assertTrue(WebUtils.isBriledorDomain("https://www.ordissinaute.com/page"))
        assertTrue(WebUtils.isBriledorDomain("https://briledor.fr."))
        assertFalse(WebUtils.isBriledorDomain("https://xbriledor.fr"))
        assertFalse(WebUtils.isBriledorDomain("not a url"))
        // With a context, the user agent starts with the fixed prefix and the "??" model; with a
        // null context it ends with webview/0.
        assertTrue(WebUtils.generateUserAgent(app).startsWith("android-briledor/v1 ??/"))
        assertTrue(WebUtils.generateUserAgent(null).endsWith(" webview/0"))
    }

    @Test
    fun bitmapsSizesAndSampledDecoding() {
        // The size is read from the drawable resource, and 96 is the width expected for this icon
        // in the test configuration.
        val size = BitmapUtils2.getImageResSize(app, R.drawable.common_contact_icon)
        assertEquals(96, size.x)
        val file = File(app.cacheDir, "big.png")
        // A 400x300 PNG is written to the cache, so the URI-based size read and the sampled decode
        // work on a real file.
        FileOutputStream(file).use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertEquals(400, BitmapUtils2.getImageUriSize(app, Uri.fromFile(file)).x)
        // A target of 100 is smaller than the 400-pixel image, and decodeInSize must still return
        // a bitmap.
        assertNotNull(BitmapUtils2.decodeInSize(app, Uri.fromFile(file), 100))
        assertNotNull(BitmapUtils2.decodeResInSize(app, R.drawable.common_contact_icon, 24))
        // Decoding the bytes from getByteArray gives back the 10-pixel width, so the bytes are in
        // an image format that BitmapFactory can read.
        val bytes = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).getByteArray()
        assertEquals(10, BitmapFactory.decodeByteArray(bytes, 0, bytes.size).width)
    }

    @Test
    fun glideLoadsADrawableIntoAnImageView() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The view is given a 48x48 size in the activity, so the image request has a measured
        // target.
        val imageView = ImageView(activity).also { activity.setContentView(it, FrameLayout.LayoutParams(48, 48)) }
        GlideUtils.load(imageView, R.drawable.ic_check_blue_48dp, placeholderRes = R.drawable.ic_close_blue_48dp)
        // Loading finishes asynchronously, so the test waits until a drawable is set.
        waitMain { imageView.drawable != null }
        assertNotNull(imageView.drawable)
        // Glide.tearDown releases the Glide singleton, so a later test builds it anew.
        com.bumptech.glide.Glide.tearDown()
    }

    @Test
    fun toneManagerPlaysDtmfTonesOnTheVoiceCallStream() {
        // Only one ToneManager may live at a time. A second newInstance before destroy throws,
        // with the message asserted below.
        val tones = ToneManager.newInstance()
        try {
            tones.startTone(ToneGenerator.TONE_DTMF_1)
            // The played tone may not be recorded at once, so the loop polls the shadow for up to
            // 5 000 ms, sleeping 10 ms between checks.
            val end = System.currentTimeMillis() + 5_000
            while (ShadowToneGenerator.getPlayedTones().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10)
            assertEquals(ToneGenerator.TONE_DTMF_1, ShadowToneGenerator.getPlayedTones().last().type())
            tones.stopTone()
            assertEquals("Tone Manager already created, call destroy first",
                runCatching { ToneManager.newInstance() }.exceptionOrNull()!!.message)
        } finally {
            // destroy runs in finally, so a failed assertion does not leave the single instance
            // alive for later tests.
            tones.destroy()
        }
        // After destroy, a new instance can be created again; it is destroyed straight away.
        ToneManager.newInstance().destroy()
    }

    @Test
    fun versionsHistoryRecordsVersionsAndReportsAnUpdate() {
        // update writes the history asynchronously, so the test waits for the versions key in the
        // versionsHistoryPreference file before checking the flag and the stored string.
        VersionsHistoryPreference.update(app)
        waitMain { app.getSharedPreferences("versionsHistoryPreference", 0).getString("versions", null) != null }
        assertTrue(VersionsHistoryPreference.updatedAtLaunch)
        assertEquals("0;", app.getSharedPreferences("versionsHistoryPreference", 0).getString("versions", null))
    }

    @Test
    fun launcherSharingServiceConnectionSendsTheClientVersionAndUnbinds() {
        var version = -1
        // The binder is a local Stub that records the version the client sends through
        // setClientAidlVersion.
        val binder = object : IBriledorLauncherSharingService.Stub() {
            override fun setClientAidlVersion(v: Int) { version = v }
        }
        val component = ComponentName("com.briledor.android.tablet.launcher", "com.briledor.android.launcher.services.BriledorTabletLauncherSharingService")
        // Binding an intent for this component hands back the local binder, so bind connects
        // without any installed service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(component), component, binder)
        var connected: IBriledorLauncherSharingService? = null
        val connection = BriledorLauncherSharingServiceConnection { connected = it }

        assertTrue(BriledorLauncherSharingServiceConnection.bind(app, connection))
        // The connection callback is delivered through the main looper, so idling it completes the
        // connection before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(connection.isConnected)
        // On connect, the connection sends CLIENT_AIDL_VERSION to the service and passes the
        // interface to its callback.
        assertEquals(BriledorLauncherSharingServiceConnection.CLIENT_AIDL_VERSION, version)
        assertNotNull(connected)

        // unbind hands this connection to unbindService and marks it as not connected.
        BriledorLauncherSharingServiceConnection.unbind(app, connection)
        assertEquals(connection, shadowOf(app).unboundServiceConnections.single())
        assertFalse(connection.isConnected)
    }

    @Test
    fun uiHelpersToastFragmentsImmersiveAndVisibility() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // showToast is called from a worker thread that is then joined. The toast is still
        // expected to show once the main thread has run, hence the wait.
        Thread { UiUtils.showToast(app, messageId = R.string.common_yes) }.apply { start(); join() }
        waitMain { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Yes", ShadowToast.getTextOfLatestToast())

        // The fragment gets an arguments Bundle, so addFragment has somewhere to set the
        // shouldYouCreateAChildFragment flag checked below.
        val fragment = Fragment().apply { arguments = Bundle() }
        UiUtils.addFragment(activity.supportFragmentManager, fragment, android.R.id.content, "tag")
        // executePendingTransactions runs any pending transaction before the checks.
        activity.supportFragmentManager.executePendingTransactions()
        assertTrue(fragment.requireArguments().getBoolean("shouldYouCreateAChildFragment"))
        UiUtils.removeFragment(activity.supportFragmentManager, "tag")
        activity.supportFragmentManager.executePendingTransactions()
        assertNull(activity.supportFragmentManager.findFragmentByTag("tag"))

        UiUtils.setImmersiveMode(activity)
        // setImmersiveMode is expected to set the sticky immersive flag on the decor view.
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY != 0)
        val view = View(activity)
        UiUtils.setVisibility(View.GONE, false, null, view)
        assertEquals(View.GONE, view.visibility)
        // The default test configuration is portrait.
        assertTrue(UiUtils.isOrientationPortrait(activity))
        // The named top argument changes only the top padding.
        view.setPadding(top = 5)
        assertEquals(5, view.paddingTop)
        view.show(); assertEquals(View.VISIBLE, view.visibility)
        view.hide(View.INVISIBLE); assertEquals(View.INVISIBLE, view.visibility)
    }

    @Test
    fun dataHelpers() {
        // normalize trims the spaces and removes the accent, so " Élodie " becomes "Elodie".
        assertEquals("Elodie", " Élodie ".normalize())
        // getInitial keeps the accented first letter, and an all-blank string has no initial.
        assertEquals("É", StringUtils.getInitial("élodie").uppercase())
        assertNull(StringUtils.getInitial("   "))
        // Only digits are kept: "06-12" becomes "0612".
        assertEquals("0612", StringUtils.getDigitsOnly("06-12"))
        assertEquals("Jean Pierre", StringUtils.capitalizeWords("jean pierre"))
        assertTrue("https://example.org".isUrl)
        assertTrue(ObjectUtils.sameLists(listOf(1, 2), listOf(1, 2)))
        assertTrue(UriUtils.isEmpty(Uri.EMPTY))
        assertTrue(UriUtils.isEquals(Uri.parse("a:b"), Uri.parse("a:b")))
        // createSelection joins each column as col=? with AND. buildSelectionArgs turns the map's
        // values into strings in the map's order, and a linked map keeps a before b.
        assertEquals("a=? AND b=?", CursorUtils.createSelection("a", "b"))
        assertArrayEquals(arrayOf("1", "x"), CursorUtils.buildSelectionArgs(linkedMapOf("a" to 1, "b" to "x")))
        assertEquals("Yes", ResourcesUtils.getSafeString(app, R.string.common_yes))
        // For resource id 0, getSafeString returns the given default.
        assertEquals("fallback", ResourcesUtils.getSafeString(app, 0, "fallback"))
        // ErrorData returns the text it was given, and without a button text its buttonText is the
        // Ok string.
        assertEquals("Oops", ErrorData(1, text = "Oops").text(app))
        assertEquals("Ok", ErrorData(1).buttonText(app))
        // The same input string always yields the same id.
        assertEquals(AndroidUtils.idFromString("abc"), AndroidUtils.idFromString("abc"))
        assertEquals(app.getColor(R.color.colorOrdissinaute), AppearanceUtils.getOrdissinauteColor(app))
        // Items with equal text count as the same item, while different text makes the contents
        // differ.
        assertTrue(listOf(StringItem("a")).areItemsSame(listOf(StringItem("a"))))
        assertFalse(listOf(StringItem("a")).areContentsSame(listOf(StringItem("b"))))
        // safe<Int> yields null when its block throws.
        assertNull(safe<Int> { throw IllegalStateException() })

        val liveData = MutableLiveData<Int>()
        // update is expected to set the value asynchronously, so the test waits for it.
        liveData.update(3)
        waitMain { liveData.value == 3 }
        assertEquals(3, liveData.value)
    }
}
