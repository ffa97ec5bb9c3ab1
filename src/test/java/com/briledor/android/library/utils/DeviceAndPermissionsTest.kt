/*
 * Checks the permission, telephony, device and account helpers against a Robolectric application
 * whose state each test seeds through shadows before calling the helper. Permissions are granted
 * with the application shadow, and line, operator, call and SIM values are set on the shared
 * TelephonyManager shadow. Accounts and secure settings are seeded directly, so each assertion
 * ties one helper result to one piece of seeded state. Requests made from an activity or fragment
 * are read back from the activity shadow or from the next started activity.
 */
package com.briledor.android.library.utils

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Locale

/** Permissions, telephony, device and accounts, with the device set up through Robolectric's shadows. */
@RunWith(RobolectricTestRunner::class)
class DeviceAndPermissionsTest {

    /**
     * JUnit builds a new instance of this class for each test, so this field is read again for
     * every test method.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the telephony service, shared by the tests that seed line number, voicemail,
     * operator, call state and SIM state.
     */
    private val telephony = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)

    @Test
    fun permissionsCheckRequestAndLabel() {
        // No contacts permission is granted yet, so the check starts false. It stays false after
        // granting READ_CONTACTS alone, which shows hasContactsPermission needs WRITE_CONTACTS as
        // well.
        assertFalse(PermissionsUtils.hasContactsPermission(app))
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        assertFalse(PermissionsUtils.hasContactsPermission(app))
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS)
        assertTrue(PermissionsUtils.hasContactsPermission(app))
        // The list form checks the permissions it is given; only READ_CONTACTS is listed here, and
        // it is granted.
        assertTrue(PermissionsUtils2.hasPermissions(app, listOf(Manifest.permission.READ_CONTACTS)))
        assertEquals("camera", PermissionsUtils.getPermsissionLabel(app, Manifest.permission.CAMERA))

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // A request made from an activity goes through that activity, whose shadow records the
        // last requested permissions and request code.
        PermissionsUtils2.requestPermissions(activity, 3, Manifest.permission.CAMERA)
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        PermissionsUtils.requestPermissions(activity, 4, Manifest.permission.READ_SMS)
        // The request code passed to PermissionsUtils reaches the activity unchanged.
        assertEquals(4, shadowOf(activity).lastRequestedPermission.requestCode)
    }

    @Test
    fun blockedPermissionsAreRememberedAndTheFragmentGoesToSettings() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Before any result is handled, CAMERA can still be requested.
        assertTrue(PermissionsUtils2.canRequestPermission(activity, Manifest.permission.CAMERA))
        // The result denies CAMERA and grants READ_SMS, so only CAMERA is remembered as blocked.
        PermissionsUtils2.handlePermissionsResult(activity, 1, arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_SMS),
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))
        // The single check now fails for CAMERA. The varargs check is still expected to pass,
        // because RECORD_AUDIO has not been blocked.
        assertFalse(PermissionsUtils2.canRequestPermission(activity, Manifest.permission.CAMERA))
        assertTrue(PermissionsUtils2.canRequestPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))

        val fragment = Fragment()
        // commitNow attaches the fragment at once, so it has a host activity before the request is
        // made.
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        // CAMERA is blocked by the earlier denial, so a request from the fragment opens this app's
        // details screen in system settings instead of asking again.
        PermissionsUtils2.requestPermissions(fragment, 2, Manifest.permission.CAMERA)
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + app.packageName, settings.dataString)
    }

    @Test
    fun phoneNumbersAreCheckedAndFormatted() {
        // The mobile checks and the formatting below are expected under a French default locale.
        Locale.setDefault(Locale.FRANCE)
        assertTrue(TelephonyUtils.isMobilePhoneNumber("06 12 34 56 78"))
        assertFalse(TelephonyUtils.isMobilePhoneNumber("01 23 45 67 89"))
        // An empty string is not a mobile number.
        assertFalse(TelephonyUtils.isMobilePhoneNumber(""))
        // With region FR, an international +33 mobile comes back in national spaced form.
        assertEquals("06 12 34 56 78", TelephonyUtils.normalizePhoneNumber("+33612345678", "FR"))
        // The same mobile in national form, with region BE, is expected back in international +33
        // form.
        assertEquals("+33 6 12 34 56 78", TelephonyUtils.normalizePhoneNumber("0612345678", "BE"))
    }

    @Test
    fun ussdCodesAreDetectedAndEncoded() {
        assertTrue(TelephonyUtils.isUssdCode("*123#"))
        assertFalse(TelephonyUtils.isUssdCode("0612"))
        // encodeUssdCode builds a tel: URI with # encoded as %23. An input that already starts
        // with tel: is not prefixed again, which the next line checks after turning %23 back into
        // #.
        assertEquals("tel:*123%23", TelephonyUtils.encodeUssdCode("*123#").toString())
        assertEquals("tel:#31#0612", TelephonyUtils.encodeUssdCode("tel:#31#0612").toString().replace("%23", "#"))
    }

    @Test
    fun lineNumberNeedsThePhoneStatePermission() {
        Locale.setDefault(Locale.FRANCE)
        // Line and voicemail numbers are seeded first. Without READ_PHONE_STATE, getPhoneNumber
        // returns null; once it is granted, it returns the line number in French national form.
        telephony.setLine1Number("+33612345678")
        telephony.setVoiceMailNumber("888")
        assertNull(TelephonyUtils.getPhoneNumber(app))
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        assertEquals("06 12 34 56 78", TelephonyUtils.getPhoneNumber(app))
        assertEquals("888", TelephonyUtils.getVoiceMailNumber(app))
    }

    @Test
    fun dialerOperatorCallStateAndSim() {
        // The telecom shadow names the default dialer package, and isDefaultDialer compares the
        // given package against it.
        shadowOf(app.getSystemService(Context.TELECOM_SERVICE) as TelecomManager).setDefaultDialerPackage("org.example.dialer")
        assertTrue(TelephonyUtils.isDefaultDialer(app, "org.example.dialer"))
        assertFalse(TelephonyUtils.isDefaultDialer(app, app.packageName))
        // The seeded SIM operator code is one that the operator check is expected to accept.
        telephony.setSimOperator("20810")
        assertTrue(TelephonyUtils.isSfrOperator(app))
        // An off-hook call state is expected to count as a running call.
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        assertTrue(ApplicationsUtils.isCallIsRunning(app))
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT)
        assertFalse(DeviceUtils.isSimPresent(app))
    }

    @Test
    fun deviceIdentityAndKind() {
        // ANDROID_ID is written into secure settings, so getAndroidId reads back the seeded value.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "abc123")
        assertEquals("abc123", DeviceUtils.getAndroidId(app))
        // Under Robolectric the model lookup is expected to give "??" and the isBriledor check
        // false.
        assertEquals("??", DeviceUtils.getBriledorModel())
        assertFalse(DeviceUtils.isBriledor())
        // With default qualifiers the device counts as a phone with no hardware keyboard, and
        // getImeis gives an empty list.
        assertTrue(DeviceUtils.isPhone(app))
        assertFalse(DeviceUtils.isHardKeyboardConnected(app))
        assertTrue(DeviceUtils.getImeis(app).isEmpty())
    }

    /**
     * sw600dp makes the configuration a tablet. keyshidden with qwerty describes a hardware
     * keyboard that is present but hidden, and isHardKeyboardConnected is expected to count that
     * as connected.
     */
    @Test
    @Config(qualifiers = "sw600dp-keyshidden-qwerty")
    fun tabletWithAKeyboard() {
        assertTrue(DeviceUtils.isTablet(app))
        assertTrue(DeviceUtils.isHardKeyboardConnected(app))
    }

    @Test
    fun emailAccounts() {
        // One account name is email-shaped and one is not. getEmailAccounts keeps only the
        // email-shaped name, and getFirstEmailAccount returns that same one.
        val accounts = shadowOf(AccountManager.get(app))
        accounts.addAccount(Account("alice@example.org", "com.google"))
        accounts.addAccount(Account("not an email", "org.example"))
        assertEquals(listOf("alice@example.org"), AccountsUtils.getEmailAccounts(app))
        assertEquals("alice@example.org", AccountsUtils.getFirstEmailAccount(app))
        assertFalse(AccountsUtils.isEmailValid("nope"))
    }
}
