/*
 * Static helpers that query installed packages and launch activities, with fallback chains for
 * when the first target cannot be resolved or started. Most launch helpers go through
 * startActivity(context, Intent?, ...), which adds task flags, logs, checks whether the intent's
 * action, package or component carries the in-house prefix, and turns any thrown exception into a
 * false return so the caller can try the next option. resolvePackageOfAction and
 * resolvePackageOfIntent pick which action to fire before anything is launched, and
 * resolveDefaultIntentOfPackage supplies launch intents for named packages. The class keeps no
 * state of its own: everything sits in the companion object and reads the PackageManager on each
 * call.
 */
package com.briledor.android.library.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.CallLog
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.Settings
import android.provider.Telephony
import android.telecom.TelecomManager
import android.telephony.PhoneNumberUtils
import androidx.fragment.app.Fragment
import com.briledor.android.library.R
import com.briledor.android.library.components.activities.ImagePickerActivity
import com.briledor.android.library.components.permissions.AskPermissionsActivity
import com.briledor.android.library.utils.extensions.string
import java.lang.reflect.Method

/**
 * Holder for the companion object only; no instance members are declared, so callers use
 * ApplicationsUtils2.someFunction directly.
 */
class ApplicationsUtils2 {

    /**
     * All helpers live here so they can be called without an instance, and each one reads what it
     * needs from the Context it is given.
     */
    companion object {

        //===============================================================================================================================================
        // CHECK FUNCTIONS
        //===============================================================================================================================================

        /**
         * Return true if package is debuggable
         */
        fun isDebug(context: Context): Boolean {
            // Bitwise test of a single flag bit: if flags has FLAG_DEBUGGABLE set alongside other
            // bits, the AND leaves just that bit, which is non-zero, so the result is true.
            return (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        }

        /**
         * Compares the calling app's own package name, not whether that package is installed;
         * isLauncherInstalled answers the second question.
         */
        fun isLauncher(context: Context) = context.packageName == Constants2.Launcher.PACKAGE_NAME

        fun isDialer(context: Context) = context.packageName == Constants2.Dialer.PACKAGE_NAME

        fun isContacts(context: Context) = context.packageName == Constants2.Contacts.PACKAGE_NAME

        /**
         * Goes through isPackageEnabled, so a package that is installed but disabled is reported
         * as not installed.
         */
        fun isLauncherInstalled(context: Context) = isPackageEnabled(context, Constants2.Launcher.PACKAGE_NAME)

        fun isDialerInstalled(context: Context) = isPackageEnabled(context, Constants2.Dialer.PACKAGE_NAME)

        fun isContactsInstalled(context: Context) = isPackageEnabled(context, Constants2.Contacts.PACKAGE_NAME)

        fun isLauncherTabEnabled(context: Context) = isPackageEnabled(context, Constants2.LauncherTab.PACKAGE_NAME)

        /**
         * Any package that getPackageInfo can see counts, whether it is enabled or not; the lookup
         * throws NameNotFoundException for unknown names, which is mapped to false.
         */
        fun isPackageInstalled(context: Context, packageName: String): Boolean {
            return try {
                context.packageManager.getPackageInfo(packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

        fun isPackageEnabled(context: Context, packageName: String): Boolean {
            return try {
                // Returns ApplicationInfo.enabled, so an installed but disabled package gives
                // false, just as a missing one does.
                context.packageManager.getApplicationInfo(packageName, 0)?.enabled ?: false
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

        fun isPackageSystem(context: Context, packageName: String): Boolean {

            // FLAG_SYSTEM marks apps installed in the system image; a package that is not found is
            // treated as non-system.
            return try {
                (context.packageManager.getApplicationInfo(packageName, 0).flags and ApplicationInfo.FLAG_SYSTEM) != 0
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

        /**
         * Because isPackageSystem returns false for unknown packages, this returns true for a
         * package that is not installed at all.
         */
        fun isPackageUser(context: Context, packageName: String) = !isPackageSystem(context, packageName)


        //===============================================================================================================================================
        // START ACTIVITIES
        //===============================================================================================================================================

        fun startContacts(context: Context): Boolean {

            // The order of preference is the contacts app's own action, then the launcher's, then
            // the dialer's. Each is only chosen if some enabled activity resolves it.
            val contactsPackageName: String? = resolvePackageOfAction(context, Constants2.Contacts.Actions.START_CONTACTS)

            val action: String? = if (contactsPackageName != null) {
                Constants2.Contacts.Actions.START_CONTACTS
            } else if (resolvePackageOfAction(context, Constants2.Launcher.Actions.START_CONTACTS) != null) {
                Constants2.Launcher.Actions.START_CONTACTS
            } else if (resolvePackageOfAction(context, Constants2.Dialer.Actions.START_CONTACTS) != null) {
                Constants2.Dialer.Actions.START_CONTACTS
            } else {
                null
            }

            // Firing an action that has already resolved can still fail at start time;
            // startActivityByAction then returns false, and the dialer fallback below is not
            // tried.
            return if (action != null) {
                startActivityByAction(context, action)

            } else {

                // Fall back to the launch intent of the default dialer app
                val contactIntent = resolveDefaultIntentOfPackage(context, resolveDefaultDialerPackage(context))
                // If the default dialer package has no launch intent, a null intent reaches
                // startActivity, which then returns false.
                startActivity(context, contactIntent)
            }

        }

        fun startContactNew(context: Context): Boolean {

            // The app's own new-contact action is tried first. The generic ACTION_INSERT with the
            // contacts content type is used only when that action could not be started.
            var launched = startActivityByAction(context, Constants2.Contacts.Actions.START_CONTACT_NEW)

            if (!launched) {

                val newContactIntent = Intent(Intent.ACTION_INSERT)
                newContactIntent.type = ContactsContract.Contacts.CONTENT_TYPE
                launched = startActivity(context, newContactIntent, newTask = true)

            }

            return launched
        }

        /**
         * A thin wrapper that builds a bare Intent from the action string and passes all flag and
         * animation options through unchanged.
         */
        fun startActivityByAction(
            context: Context,
            action: String,
            clearTask: Boolean = false,
            enterAnim: Int? = null,
            exitAnim: Int? = null,
            newTask: Boolean = false
        ): Boolean {
            return startActivity(context, Intent(action), clearTask, enterAnim, exitAnim, newTask)
        }

        /**
         * Picks an action that opens the contact's details and sends the contact id plus display
         * options as extras. Returns false when no candidate action resolves or when the start
         * fails.
         */
        fun startContactDetails(
            context: Context,
            contactId: Long,
            autoClose: Boolean = false,
            displayPhoneNumbersOnly: Boolean = false,
            displayEditionControls: Boolean = true,
            asPopup: Boolean = true
        ): Boolean {

            var launched = false

            // The app whose package matches the caller gets priority for its own action, so the
            // details screen stays in the same app when it can.
            var action: String? = when (context.packageName) {
                Constants2.Contacts.PACKAGE_NAME -> Constants2.Contacts.Actions.START_CONTACT_DETAILS
                Constants2.Dialer.PACKAGE_NAME -> Constants2.Dialer.Actions.START_CONTACT_DETAILS
                Constants2.Launcher.PACKAGE_NAME -> Constants2.Launcher.Actions.START_CONTACT_DETAILS
                else -> null
            }
            // The caller's own action is dropped if nothing resolves it, for example when its
            // activity is disabled, so the fixed order below gets a chance.
            if (action != null && resolvePackageOfAction(context, action) == null) {
                action = null
            }

            // Fixed order of preference: contacts, then dialer, then launcher. For example, a
            // caller in the dialer package whose action does not resolve falls back to the
            // contacts action first.
            if (action == null) {
                action = if (resolvePackageOfAction(context, Constants2.Contacts.Actions.START_CONTACT_DETAILS) != null) {
                    Constants2.Contacts.Actions.START_CONTACT_DETAILS
                } else if (resolvePackageOfAction(context, Constants2.Dialer.Actions.START_CONTACT_DETAILS) != null) {
                    Constants2.Dialer.Actions.START_CONTACT_DETAILS
                } else if (resolvePackageOfAction(context, Constants2.Launcher.Actions.START_CONTACT_DETAILS) != null) {
                    Constants2.Launcher.Actions.START_CONTACT_DETAILS
                } else {
                    null
                }
            }

            // The let block runs only when some action was found; otherwise launched stays false.
            action?.let {

                val intent = Intent(action)

                intent.putExtra(Constants2.Common.Extras.ANDROID_CONTACT_ID, contactId)
                intent.putExtra(Constants2.Common.Extras.AUTO_CLOSE, autoClose)
                intent.putExtra(Constants2.Common.Extras.DISPLAY_PHONE_NUMBERS_ONLY, displayPhoneNumbersOnly)
                intent.putExtra(Constants2.Common.Extras.DISPLAY_EDITION_CONTROLS, displayEditionControls)

                if (asPopup) {
                    // This string extra is sent only when asPopup is true; the receiving activity
                    // decides what it does with it.
                    intent.putExtra("viewMode", "popup")
                }

                // Fade animations are applied only if the context is an Activity, because
                // startActivity casts with as? before overriding the transition.
                launched = startActivity(
                    context,
                    intent,
                    enterAnim = android.R.anim.fade_in,
                    exitAnim = android.R.anim.fade_out

                )
            }

            return launched
        }

        /**
         * The contacts editor action is always used, with no fallback, and the Boolean result of
         * startActivity is discarded.
         */
        fun startContactEditor(context: Context, contactId: Long) {

            val intent = Intent(Constants2.Contacts.Actions.START_CONTACT_EDITOR).apply {
                putExtra(Constants2.Common.Extras.ANDROID_CONTACT_ID, contactId)
            }

            // newTask = true adds FLAG_ACTIVITY_NEW_TASK even when the context is an Activity.
            startActivity(
                context,
                intent,
                enterAnim = android.R.anim.fade_in,
                exitAnim = android.R.anim.fade_out,
                newTask = true
            )
        }

        /**
         * @return true if intent was launched, false otherwise
         */
        fun startActivityForResult(
            activityForResult: Activity,
            intent: Intent,
            requestCode: Int,
            clearTask: Boolean = false,
            enterAnim: Int? = null,
            exitAnim: Int? = null,
            newTask: Boolean = false
        ): Boolean {

            // clearTask needs NEW_TASK as well, because FLAG_ACTIVITY_CLEAR_TASK only takes effect
            // together with FLAG_ACTIVITY_NEW_TASK.
            if (clearTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // The flags are added to the caller's Intent object itself, so reusing that Intent
            // later keeps them.
            GeLog.d("Gelog", "ApplicationsUtils2 - startActivityForResult: intent=$intent activityForResult=$activityForResult clearTask=$clearTask newTask=$newTask enterAnim=$enterAnim exitAnim=$exitAnim")

            return try {

                // On tablets a prefixed action alone is enough. On any device, an explicit
                // component or package with the prefix also counts. Such intents get no transition
                // animation.
                val isBriledorIntent =
                    (DeviceUtils.isTablet(activityForResult) && intent.action != null && isBriledorAction(intent.action!!)) ||
                            (intent.component?.packageName != null && isBriledorPackage(intent.component!!.packageName)) ||
                            (intent.`package` != null && isBriledorPackage(intent.`package`!!))

                if (isBriledorIntent) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                }

                // Any exception from here on, including ActivityNotFoundException and
                // SecurityException, is caught below and reported as false instead of being
                // thrown.
                activityForResult.startActivityForResult(intent, requestCode)
                GeLog.d("Gelog", "ApplicationsUtils2 - startActivityForResult: Success to start $intent")

                // overridePendingTransition must follow startActivityForResult directly; both
                // animation ids are needed, so passing only one has no effect.
                if (enterAnim != null && exitAnim != null) {
                    activityForResult.overridePendingTransition(enterAnim, exitAnim)
                }

                // This call comes after the custom one, so for prefixed intents the zero animation
                // replaces any enterAnim/exitAnim the caller passed.
                if (isBriledorIntent) {
                    activityForResult.overridePendingTransition(0, 0)
                }

                true
            } catch (e: Exception) {
                GeLog.d("Gelog", "ApplicationsUtils2 - startActivityForResult: Fail to start $intent")
                GeLog.e("Gelog", "ApplicationsUtils2 - startActivityForResult: ", e)

                false
            }
        }

        /**
         * @return true if intent was launched, false otherwise
         */
        fun startActivityForResult(
            fragmentForResult: Fragment,
            intent: Intent,
            requestCode: Int,
            clearTask: Boolean = false,
            enterAnim: Int? = null,
            exitAnim: Int? = null,
            newTask: Boolean = false
        ): Boolean {

            // Same flag rules as the Activity overload: clearTask implies NEW_TASK and CLEAR_TASK
            // together.
            if (clearTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            GeLog.d("Gelog", "ApplicationsUtils2 - startActivityForResult: intent=$intent fragmentForResult=$fragmentForResult clearTask=$clearTask newTask=$newTask enterAnim=$enterAnim exitAnim=$exitAnim")

            return try {

                // requireContext is inside the try, so a fragment that is not attached throws here
                // and the method returns false without starting anything.
                val isBriledorIntent =
                    (DeviceUtils.isTablet(fragmentForResult.requireContext()) && intent.action != null && isBriledorAction(intent.action!!)) ||
                            (intent.component?.packageName != null && isBriledorPackage(intent.component!!.packageName)) ||
                            (intent.`package` != null && isBriledorPackage(intent.`package`!!))

                if (isBriledorIntent) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                }

                // Going through the fragment sends the result to the fragment's onActivityResult
                // rather than only to its host activity.
                fragmentForResult.startActivityForResult(intent, requestCode)
                GeLog.d("Gelog", "ApplicationsUtils2 - startActivityForResult: Success to start $intent")

                // Transitions are applied through the host activity; if the fragment has no
                // activity at this point, the override is skipped quietly.
                if (enterAnim != null && exitAnim != null) {
                    fragmentForResult.activity?.overridePendingTransition(enterAnim, exitAnim)
                }

                if (isBriledorIntent) {
                    fragmentForResult.activity?.overridePendingTransition(0, 0)
                }

                true
            } catch (e: Exception) {
                GeLog.d("Gelog", "ApplicationsUtils2 - startActivityForResult: Fail to start $intent")
                GeLog.e("Gelog", "ApplicationsUtils2 - startActivityForResult: ", e)

                false
            }
        }

        /**
         * @return true if intent was launched, false otherwise
         */
        fun startActivity(
            context: Context,
            intent: Intent?,
            clearTask: Boolean = false,
            enterAnim: Int? = null,
            exitAnim: Int? = null,
            newTask: Boolean = false
        ): Boolean {

            // Each flag step checks for a null intent, so a null intent gets through to the try
            // block without errors.
            if (clearTask && intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }

            // A non-Activity context such as an Application or Service has no task to start into,
            // so the platform requires FLAG_ACTIVITY_NEW_TASK there. It is added whether or not
            // newTask was passed.
            if ((newTask || context !is Activity) && intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            GeLog.d("Gelog", "ApplicationsUtils2 - startActivity: intent=$intent context=$context clearTask=$clearTask newTask=$newTask enterAnim=$enterAnim exitAnim=$exitAnim")

            return try {

                // Same prefix test as startActivityForResult, written with safe calls because the
                // intent may be null.
                val isBriledorIntent =
                    (DeviceUtils.isTablet(context) && intent?.action != null && isBriledorAction(intent!!.action!!)) ||
                            (intent?.component?.packageName != null && isBriledorPackage(intent.component!!.packageName)) ||
                            (intent?.`package` != null && isBriledorPackage(intent.`package`!!))

                if (isBriledorIntent && intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                }

                // A null intent fails here with a NullPointerException, which the catch turns into
                // false. Callers can therefore pass a possibly null launch intent and just read
                // the result.
                context.startActivity(intent!!)
                GeLog.d("Gelog", "ApplicationsUtils2 - startActivity: Success to start $intent")

                // Animations are applied only when the context really is an Activity; with other
                // contexts the as? cast gives null and both overrides are skipped.
                if (enterAnim != null && exitAnim != null) {
                    (context as? Activity)?.overridePendingTransition(enterAnim, exitAnim)
                }

                // As in the other overloads, this runs last, so prefixed intents end up with no
                // animation even if custom ones were requested.
                if (isBriledorIntent) {
                    (context as? Activity)?.overridePendingTransition(0, 0)
                }

                true
            } catch (e: Exception) {
                GeLog.d("Gelog", "ApplicationsUtils2 - startActivity: Fail to start $intent")
                GeLog.e("Gelog", "ApplicationsUtils2 - startActivity: ", e)

                false
            }

        }

        /**
         * Builds an explicit intent for a class in the calling app's own package and passes the
         * remaining options through.
         */
        fun startActivity(
            context: Context,
            activityClass: Class<*>,
            clearTask: Boolean = false,
            enterAnim: Int? = null,
            exitAnim: Int? = null,
            newTask: Boolean = false
        ): Boolean {
            return startActivity(context, Intent(context, activityClass), clearTask, enterAnim, exitAnim, newTask)
        }

        /**
         * Overload taking an action string; Kotlin picks it over the Class overload by argument
         * type, and the intent it builds carries only the action.
         */
        fun startActivity(
            context: Context,
            action: String,
            clearTask: Boolean = false,
            enterAnim: Int? = null,
            exitAnim: Int? = null,
            newTask: Boolean = false
        ): Boolean {
            return startActivity(context, Intent(action), clearTask, enterAnim, exitAnim, newTask)
        }

        /**
         * Returns null when no enabled activity can handle the bare action. Callers use that null
         * to mean the action is not available.
         */
        fun resolvePackageOfAction(context: Context, action: String): String? {
            return resolvePackageOfIntent(context, Intent(action))
        }

        /**
         * Returns the package that would handle the intent, preferring a default match. It is used
         * to test whether an action is available before firing it.
         */
        fun resolvePackageOfIntent(context: Context, intent: Intent): String? {

            val pm = context.packageManager

            // Flags of 0 list every matching activity, including ones without CATEGORY_DEFAULT, in
            // the order the PackageManager returns them.
            val resolveInfoList = pm.queryIntentActivities(intent, 0)

            // 1/ search resolved 'default' package of intents name first
            var resolveInfo: ResolveInfo? = resolveInfoList.firstOrNull { it.isDefault }

            // 2/ search first resolved 'enabled' package of intents name
            if (resolveInfo == null) {
                // An entry counts only if its package is currently enabled, so a disabled app that
                // still declares the intent filter is skipped.
                resolveInfo = resolveInfoList.firstOrNull { resInfo ->

                    val packageName = resInfo.run {
                        // resolvePackageName is set only for some resolve results; otherwise the
                        // activity's own package is used.
                        resolvePackageName ?: activityInfo?.packageName
                    }

                    return@firstOrNull if (packageName != null) {
                        isPackageEnabled(context, packageName)

                    } else {
                        false
                    }
                }
            }

            // Same precedence as above. Null when the list is empty or no entry's package is
            // enabled.
            return resolveInfo?.resolvePackageName ?: resolveInfo?.activityInfo?.packageName
        }

        /**
         * Never returns null. It tries the telecom default dialer on Marshmallow and later, then
         * whichever app resolves ACTION_DIAL, then a fixed package name.
         */
        fun resolveDefaultDialerPackage(context: Context): String {

            // TelecomManager.getDefaultDialerPackage exists only from API 23, hence the version
            // gate; older devices go straight to the ACTION_DIAL lookup.
            val defaultDialerPackage: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                (context.getSystemService(Context.TELECOM_SERVICE) as? TelecomManager)?.defaultDialerPackage
            } else {
                null
            }

            return defaultDialerPackage ?: (resolvePackageOfAction(context, Intent.ACTION_DIAL) ?: Constants2.Android.DEFAULT_DIALER_PACKAGE_NAME)
        }

        fun resolveDefaultIntentOfPackage(context: Context, packageName: String): Intent? {
            // getLaunchIntentForPackage returns null when the package is missing or has no
            // launcher entry point, so callers must handle null.
            return context.packageManager.getLaunchIntentForPackage(packageName)
        }

        /**
         * Tries up to four intents in turn and stops at the first one that starts. If all four
         * fail, the user sees a toast.
         */
        fun startNativeCallLogs(context: Context) {

            // The content type is set on the fixed dialer's launch intent before the first
            // attempt; when there is no launch intent the safe call skips this.
            val intent: Intent? = resolveDefaultIntentOfPackage(context, Constants2.Android.DEFAULT_DIALER_PACKAGE_NAME)
            intent?.type = CallLog.Calls.CONTENT_TYPE

            // The second attempt names the dialer's call-log activity explicitly, with an empty
            // user_query extra.
            val componentName = ComponentName(Constants2.Android.DEFAULT_DIALER_PACKAGE_NAME, Constants2.Android.DIALER_CALL_LOGS_ACTIVITY_NUMERO_1_CLASS)
            val callLogsIntent = Intent().apply {
                component = componentName
                putExtra("user_query", "")
            }

            // The third attempt is a generic view of the call-log content type, so any app that
            // declares that type can answer it.
            val viewCallLogsIntent = Intent(Intent.ACTION_VIEW).apply { type = CallLog.Calls.CONTENT_TYPE }

            // This intent is built before any attempt runs, and it is used only as the fourth
            // attempt.
            val callLogsIntent2: Intent? =
                if (resolveDefaultDialerPackage(context) == Constants2.Launcher.PACKAGE_NAME) {
                    context.packageManager.getLaunchIntentForPackage(Constants2.Android.DEFAULT_DIALER_PACKAGE_NAME)
                } else {
                    resolveDefaultIntentOfPackage(context, Constants2.Android.DEFAULT_DIALER_PACKAGE_NAME)
                }

            // Each later step runs only while launched is still false, so at most one activity is
            // started.
            var launched = if (intent != null) startActivity(context, intent) else false

            if (!launched) {
                launched = startActivity(context, callLogsIntent)
            }

            if (!launched) {
                launched = startActivity(context, viewCallLogsIntent)
            }

            if (!launched) {
                launched = if (callLogsIntent2 != null) startActivity(context, callLogsIntent2) else false
            }

            if (!launched) {
                UiUtils.showToast(context, messageId = R.string.common_cannot_start_native_calllogs)
            }
        }

        /** Call a given [phoneNumber] **/
        fun startCall(context: Context, phoneNumber: String?) {

            // A null number is reported with a generic error toast; nothing is dialled.
            if (phoneNumber == null) {
                UiUtils.showToast(context, messageId = R.string.common_error)
                return
            }

            // Attempt to normalize the phone number (clean chars inside)
            var cleanedPhoneNumber = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // normalizeNumber removes separators and keeps digits and a leading plus, e.g. "06
                // 12-34" becomes "061234"; before Lollipop only spaces are removed.
                PhoneNumberUtils.normalizeNumber(phoneNumber)
            } else {
                phoneNumber.replace(" ", "")
            }

            // Transform if needed the phone number
            if (DeviceUtils.isBriledorNumero1Mini && TelephonyUtils.isSfrOperator(context)) {
                // Only the leading zero is replaced. With both device and operator checks true,
                // "0612345678" becomes "+33612345678"; a number that already starts with "+" is
                // left as it is.
                if (cleanedPhoneNumber.startsWith("0")) {
                    cleanedPhoneNumber = cleanedPhoneNumber.replaceFirst("0", "+33")
                }
            }

            // The number is placed after "tel:" without further escaping before being parsed into
            // a Uri.
            val phoneNumberUri = Uri.parse("tel:$cleanedPhoneNumber")

            startCall(context, phoneNumberUri)
        }

        /** Call an Uri representing a [phoneNumberUri] **/
        fun startCall(context: Context, phoneNumberUri: Uri) {

            /**
             * Attempt 1 : ACTION_CALL
             * first with package "com.android.server.telecom"
             **/
            val callIntent = Intent(Intent.ACTION_CALL).apply {
                // The Uri is shared by every attempt below, so all of them dial the same number.
                data = phoneNumberUri
                setPackage(Constants2.Android.SERVER_TELECOM_PACKAGE_NAME)
            }
            // Success is judged only by the Boolean that launchExternalActivity returns.
            var callSucceeded = ApplicationsUtils.launchExternalActivity(context, callIntent)

            GeLog.d("Gelog", "ApplicationsUtils2 - startCall: call passed 1 = $callSucceeded")

            if (!callSucceeded) {
                // retry without package
                callIntent.setPackage(null)
                // With the package cleared, the system may resolve ACTION_CALL to any app that
                // handles it.
                callSucceeded = ApplicationsUtils.launchExternalActivity(context, callIntent)

                GeLog.d("Gelog", "ApplicationsUtils2 - startCall: call passed 2 = $callSucceeded")
            }

            /**
             * Attempt 2 : ACTION_DIAL
             **/
            if (!callSucceeded) {
                // ACTION_DIAL does not require the CALL_PHONE permission
                val callIntent = Intent(Intent.ACTION_DIAL).apply {
                    // The result of this last attempt is ignored, and there is no toast when it
                    // fails.
                    data = phoneNumberUri
                }
                ApplicationsUtils.launchExternalActivity(context, callIntent)
            }
        }

        /** Messaging **/
        fun startMessaging(context: Context, phoneNumber: String) {

            // The number goes straight into an "sms:" Uri without normalisation, unlike startCall.
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("sms:$phoneNumber")
            )
            // Launch failures are absorbed by startActivity and not reported to the caller.
            startActivity(context, intent)
        }

        /**
         * @param activity ignored if null
         * @param fragment ignored if null
         * @param permissionsAsArray requested permissions asked in the request (mandatory if permissionsAsList is null, ignored otherwise)
         * @param permissionsAsList requested permissions asked in the request (mandatory if permissionsAsArray is null)
         */
        @Suppress("DEPRECATION")
        fun startAskPermissions(
            activity: Activity? = null,
            fragment: Fragment? = null,
            requestCode: Int,
            permissionsAsArray: Array<String>? = null,
            permissionsAsList: List<String>? = null
        ) {

            // Returns silently when there is nothing to start from: no activity, and no fragment
            // or a detached fragment with a null context.
            if (activity == null && fragment?.context == null) {
                return
            }

            // When both are given, the activity is used for the context and also receives the
            // result.
            val context: Context? = activity ?: fragment?.context

            val intent = Intent(context, AskPermissionsActivity::class.java)
            // permissionsAsList wins when both are given; an ArrayList is passed on as it is and
            // any other List is copied into a new ArrayList.
            val permissions: ArrayList<String> = if (permissionsAsList != null) {
                if (permissionsAsList is ArrayList) permissionsAsList else ArrayList(permissionsAsList)
            } else if (permissionsAsArray != null) {
                val permissions = ArrayList<String>()
                permissions.addAll(permissionsAsArray)
                permissions

            } else {
                // Passing neither a list nor an array is a programming error and throws, but only
                // after the early return above, so a call with no host never throws.
                throw RuntimeException("No permissions")
            }

            intent.apply {
                // The request code goes both into the extras and into startActivityForResult, so
                // the permissions screen and the caller see the same value.
                putStringArrayListExtra(AskPermissionsActivity.EXTRA_ASKED_PERMISSIONS, permissions)
                putExtra(AskPermissionsActivity.EXTRA_REQUEST_CODE, requestCode)
            }

            if (activity != null) {
                activity.startActivityForResult(intent, requestCode)

            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode)
            }
        }

        /**
         * @return true if intent was launched, false otherwise
         */
        fun startDialer(context: Context): Boolean {

            // Three attempts in order: the dialer's main action, the launcher's dialer action in a
            // new task, then the fixed default dialer's launch intent.
            var launched = startActivity(context, Constants2.Dialer.Actions.START_MAIN)
            GeLog.d("Gelog", "ApplicationsUtils2 - startDialer: 1/ launched=$launched")

            if (!launched) {
                launched = startActivity(context, Constants2.Launcher.Actions.START_DIALER, newTask = true)
            }
            GeLog.d("Gelog", "ApplicationsUtils2 - startDialer: 2/ launched=$launched")

            if (!launched) {
                // A package without a launch intent skips the third attempt, and the method goes
                // straight to the toast.
                val defaultDialerIntent = resolveDefaultIntentOfPackage(context, Constants2.Android.DEFAULT_DIALER_PACKAGE_NAME)

                if (defaultDialerIntent != null) {

                    launched = startActivity(context, defaultDialerIntent)
                    GeLog.d("Gelog", "ApplicationsUtils2 - startDialer: 3/ launched=$launched")
                }
            }

            // The failure toast is shown here, and false is still returned so callers can react as
            // well.
            if (!launched) {
                UiUtils.showToast(context, messageId = R.string.common_cannot_start_dialer)
            }

            return launched
        }

        fun startGooglePlayOn(context: Context, packageName: String) {

            // The market URI is handled by store apps that register the market scheme; with none
            // installed, startActivity returns false.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            startActivity(context, intent, newTask = true)
        }

        fun startGooglePlayStore(context: Context) {

            // A null launch intent, for example when the store is not installed, makes
            // startActivity return false silently.
            val intent = resolveDefaultIntentOfPackage(context, Constants2.Android.PLAY_STORE_PACKAGE_NAME)
            startActivity(context, intent)
        }

        fun startNativeDoNotDisturbSettings(context: Context) {

            val intent = Intent().apply {
                // Names the activity class explicitly. On builds whose settings app lacks that
                // class, the start throws and startActivity returns false.
                setClassName(Constants2.Android.SETTINGS_PACKAGE_NAME, "com.android.settings.Settings\$ZenModeSettingsActivity")
            }
            startActivity(context, intent)
        }

        /**
         * Builds "versionName (versionCode)", e.g. "2.1.0 (42)"; an unknown package gives the
         * localised not-installed text instead.
         */
        fun getPackageVersionFormatted(context: Context, packageName: String): String {
            return try {
                val pInfo = context.packageManager.getPackageInfo(packageName, 0)

                // longVersionCode exists only from Android P. Older releases use the deprecated
                // int versionCode, so the two branches give different number types, and both print
                // the same way in the string.
                val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    pInfo.longVersionCode
                } else {
                    pInfo.versionCode
                }

                "${pInfo.versionName} ($versionCode)"
            } catch (e: PackageManager.NameNotFoundException) {
                context.getString(R.string.common_not_installed)
            }
        }

        /**
         * A missing package gives a fallback string, so callers do not have to catch the
         * exception.
         */
        fun getPackageVersionName(context: Context, packageName: String): String {
            return try {
                context.packageManager.getPackageInfo(packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                context.getString(R.string.common_unknown_no_translated)
            }
        }

        /**
         * Returns null only when the package is not found.
         */
        fun getPackagePackageInfo(context: Context, packageName: String): PackageInfo? {
            return try {
                context.packageManager.getPackageInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }

        /**
         * Returns 0L for a missing package, which compares lower than any real version code in
         * numeric checks.
         */
        fun getPackageVersionCode(context: Context, packageName: String): Long {
            return try {
                context.packageManager.getPackageInfo(packageName, 0).run {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        longVersionCode
                    } else {
                        versionCode.toLong()
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                0L
            }
        }

        /**
         * Catches every Exception, not just NameNotFoundException, so any failure while loading
         * the label falls back to the unknown string.
         */
        fun getPackageAppLabel(context: Context, packageName: String): CharSequence {
            return try {
                context.packageManager.getPackageInfo(packageName, 0).applicationInfo.loadLabel(context.packageManager)
            } catch (e: Exception) {
                context.getString(R.string.common_unknown)
            }
        }

        fun getLauncherVersionCode(context: Context): Long {
            return getPackageVersionCode(context, Constants2.Launcher.PACKAGE_NAME)
        }

        fun getLauncherVersionFormatted(context: Context): String {
            return getPackageVersionFormatted(context, Constants2.Launcher.PACKAGE_NAME)
        }

        fun getDialerVersionFormatted(context: Context): String {
            return getPackageVersionFormatted(context, Constants2.Dialer.PACKAGE_NAME)
        }

        fun getLauncherVersionName(context: Context): String {
            return getPackageVersionName(context, Constants2.Launcher.PACKAGE_NAME)
        }

        fun getLauncherTabVersionName(context: Context): String {
            return getPackageVersionName(context, Constants2.LauncherTab.PACKAGE_NAME)
        }

        fun getDialerVersionName(context: Context): String {
            return getPackageVersionName(context, Constants2.Dialer.PACKAGE_NAME)
        }

        /**
         * Delegates to startActivityByPackage, which falls back to a MAIN intent scoped to the
         * package when there is no launch intent.
         */
        fun startAOSPEmail(context: Context): Boolean {
            return startActivityByPackage(context, Constants2.Android.EMAIL_AOSP_PACKAGE_NAME)
        }

        /**
         * Returns false without launching when no default SMS app is set or when it has no launch
         * intent.
         */
        fun startDefaultSms(context: Context): Boolean {

            val defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(context)
            val intent = defaultSmsApp?.let { resolveDefaultIntentOfPackage(context, it) }

            return intent?.let { startActivity(context, it) } ?: false

        }

        fun getDefaultSmsPackageName(context: Context): String? {
            return Telephony.Sms.getDefaultSmsPackage(context)
        }

        /**
         * Resolves MAIN with CATEGORY_HOME using MATCH_DEFAULT_ONLY, and returns the package of
         * whatever activity the PackageManager picks, or null.
         */
        fun getDefaultHomePackageName(context: Context): String? {

            val i = Intent(Intent.ACTION_MAIN)
            i.addCategory(Intent.CATEGORY_HOME)
            val resolveInfo = context.packageManager.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY)

            return resolveInfo?.activityInfo?.packageName
        }

        fun getDefaultBrowserPackageName(context: Context): String? {

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://"))
            val resolveInfo = context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)

            return resolveInfo?.activityInfo?.packageName
        }

        fun startBriledorPhoto(context: Context): Boolean {
            return startActivity(context, Constants2.Camera.Actions.START_PHOTO)
        }

        fun startNativePhoto(context: Context): Boolean {

            // Only the two known device models have a fixed camera package; on every other device
            // this is null and the generic lookup below is used.
            val nativePhotoPackageName: String? = when {
                DeviceUtils.isBriledorNumero1 -> Constants2.Android.CAMERA_BRILEDOR_N1_PACKAGE_NAME
                DeviceUtils.isBriledorNumero1Mini -> Constants2.Android.CAMERA_BRILEDOR_N1_MINI_PACKAGE_NAME
                else -> null
            }

            // Stays false when there is no model-specific package, when that package has no launch
            // intent, or when its start fails.
            var startedTakePicture = nativePhotoPackageName?.let {

                val nativePhotoTakeIntent = resolveDefaultIntentOfPackage(context, nativePhotoPackageName)
                nativePhotoTakeIntent?.let {

                    startActivity(context, nativePhotoTakeIntent, newTask = true)
                }

            } ?: false

            if (!startedTakePicture) {

                // Start native camera app (warning: if install another camera App, this App will be opened first !)
                val packageName = resolvePackageOfAction(context, MediaStore.ACTION_IMAGE_CAPTURE)

                if (packageName != null) {
                    // The app is opened through its normal launch intent rather than with
                    // ACTION_IMAGE_CAPTURE, so it starts as a standalone camera and returns no
                    // picture.
                    val intent = resolveDefaultIntentOfPackage(context, packageName)
                    if (intent != null) {
                        startedTakePicture = startActivity(context, intent)
                    }
                }
            }

            return startedTakePicture
        }

        /**
         * Returns a new Intent each time; the given category is added to the action's intent.
         */
        fun createIntentWithCategory(action: String, category: String): Intent {

            val res = Intent(action)
            res.addCategory(category)

            return res
        }

        /**
         * Opens a fixed URL through startDefaultBrowser, so the link goes to whichever app
         * resolves http view intents.
         */
        fun startWeather(context: Context) {
            startDefaultBrowser(context, "https://www.weather-portal.example/meteo")
        }

        fun startNativeSettings(context: Context) {

            // Nothing is started when the settings package has no launch intent.
            val intent = resolveDefaultIntentOfPackage(context, Constants2.Android.SETTINGS_PACKAGE_NAME)
            if (intent != null) {
                // clearTask together with newTask opens settings in a fresh task, on top of
                // nothing from an older settings session.
                startActivity(context, intent, clearTask = true, newTask = true)
            }
        }

        fun startNativeWifiSettings(context: Context) {
            startActivity(context, Settings.ACTION_WIFI_SETTINGS, clearTask = true, newTask = true)
        }

        fun startNativeVolumeSettings(context: Context) {
            startActivity(context, Settings.ACTION_SOUND_SETTINGS, clearTask = true, newTask = true)
        }

        fun startNativeDisplaySettings(context: Context) {
            startActivity(context, Settings.ACTION_DISPLAY_SETTINGS, clearTask = true, newTask = true)
        }

        fun startNativeHomeSettings(context: Context) {
            startActivity(context, Settings.ACTION_HOME_SETTINGS, clearTask = true, newTask = true)
        }

        fun startNativeAppDetailsSettings(context: Context, packageName: String) {

            // The "package:" scheme with the package name tells the app-details settings screen
            // which app to show.
            val uri = "package:$packageName"
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).also {
                it.data = Uri.parse(uri)
            }

            startActivity(context, intent, clearTask = true, newTask = true)
        }

        fun startNativeHardKeyboardSettings(context: Context) {
            // Unlike the other settings helpers, this one passes no task flags, so NEW_TASK is
            // added only when the context is not an Activity.
            val intent = Intent(Settings.ACTION_HARD_KEYBOARD_SETTINGS)
            startActivity(context, intent)
        }

        fun startNativeDeviceInfoSettings(context: Context): Boolean {
            return startActivity(context, Settings.ACTION_DEVICE_INFO_SETTINGS)
        }

        fun startGmail(context: Context): Boolean {
            return startActivityByPackage(context, Constants2.Android.GMAIL_PACKAGE_NAME)
        }

        /**
         * Gets the status bar service through a raw service name, then finds and calls
         * expandNotificationsPanel by reflection. On success it returns what invoke returns; any
         * failure is printed and the catch's Unit is returned.
         */
        fun openStatusBar(context: Context): Any? {

            return try {
                @SuppressLint("WrongConstant") val service = context.getSystemService("statusbar")

                val statusBarManager: Class<*>? = Class.forName("android.app.StatusBarManager")
                val expand: Method? = statusBarManager?.getMethod("expandNotificationsPanel")
                expand!!.invoke(service)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @Suppress("DEPRECATION")
        fun startImagePicker(
            activityForResult: Activity? = null,
            fragmentForResult: Fragment? = null,
            requestCode: Int,
            title: String? = null
        ) {
            // Passes both possible hosts and the optional title straight on; ImagePickerActivity
            // decides which host to use.
            ImagePickerActivity.startForResult(activityForResult, fragmentForResult, requestCode, title)
        }

        fun startMailTo(context: Context, email: String) {

            // fromParts places the address in the scheme-specific part with encoding applied, so
            // ACTION_SENDTO reaches mail apps only.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null))
            startActivity(context, intent)
        }

        fun startMapsAt(context: Context, address: String) {

            // Uri.encode escapes the address for the query, e.g. "1 Main St" becomes
            // "1%20Main%20St".
            val uri = "http://maps.google.com/maps?q=${Uri.encode(address)}"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            startActivity(context, intent)
        }

        fun resolvePackageNameAppIcon(context: Context, packageName: String): Drawable? {

            return try {
                // Throws NameNotFoundException for unknown packages, which is logged and turned
                // into null.
                context.packageManager.getApplicationIcon(packageName)

            } catch (e: PackageManager.NameNotFoundException) {
                GeLog.e("ApplicationsUtils2", "resolvePackageNameAppIcon: ", e)
                null
            }
        }

        /**
         * The prefix includes the trailing dot, so "com.briledor.android" by itself does not
         * match while "com.briledor.android.dialer" does.
         */
        fun isBriledorAction(action: String): Boolean {
            return action.startsWith("com.briledor.android.")
        }

        fun isBriledorPackage(packageName: String): Boolean {
            // Same prefix rule as isBriledorAction: the trailing dot is required, so only
            // sub-packages match.
            return packageName.startsWith("com.briledor.android.")
        }

        fun startWallpaperChooser(context: Context) {

            val wallpaperIntent = Intent(Intent.ACTION_SET_WALLPAPER)
            val title = context.string(R.string.common_change_wallpaper_chooser_picker_title)

            // createChooser makes the system show a picker every time, even when one wallpaper app
            // is set as default.
            startActivity(context, Intent.createChooser(wallpaperIntent, title))
        }

        fun startDisplayAndroidSettings(context: Context) {
            startActivity(context, Settings.ACTION_DISPLAY_SETTINGS)
        }

        fun startNativeAppsListSettings(context: Context) {
            startActivity(context, Settings.ACTION_APPLICATION_SETTINGS)
        }

        fun startNativeAccessNotificationsSettings(context: Context) {
            // newTask makes sure the settings screen opens in its own task, even when it is
            // started from an Activity.
            startActivity(context, Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, newTask = true)
        }

        fun startActivityByPackage(context: Context, packageName: String, extras: Bundle? = null): Boolean {

            // A launch intent is preferred; a package without one gets a MAIN intent limited to
            // that package, which fails to false if nothing in it handles MAIN.
            var intent: Intent? = resolveDefaultIntentOfPackage(context, packageName)

            if (intent == null) {
                intent = Intent(Intent.ACTION_MAIN).also {
                    it.setPackage(packageName)
                }
            }

            // Extras are merged into the chosen intent, so they reach the target whichever of the
            // two intents was used.
            if (extras != null) {
                intent.putExtras(extras)
            }

            return startActivity(context, intent)
        }

        fun startActivityByCategory(context: Context, category: String): Boolean {

            // Without a package, the system chooses any activity in that category, or shows a
            // chooser if several apps match.
            val intent = Intent(Intent.ACTION_MAIN).also {
                it.addCategory(category)
            }

            return startActivity(context, intent)
        }

        fun startBriledorBrowser(context: Context, url: String? = null): Boolean {

            val intent = Intent()

            // The package is fixed whatever the url, so the intent never falls through to another
            // browser; startBriledorOrDefaultBrowser handles that fallback.
            intent.setPackage(Constants2.Browser.PACKAGE_NAME)

            if (url != null) {
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(url)
            } else {
                intent.action = Intent.ACTION_MAIN
            }

            return startActivity(context, intent)
        }

        fun startDefaultBrowser(context: Context, url: String? = null): Boolean {

            var intent: Intent? = null

            val intentUrl: Uri = Uri.parse("http://")
            // Works out the default browser first so the given URL can be sent to that app.
            val defaultBrowserPackageName: String? = resolvePackageOfIntent(context, Intent(Intent.ACTION_VIEW, intentUrl))

            if (url != null) {

                intent = Intent(Intent.ACTION_VIEW)
                // When no browser resolves, setPackage(null) leaves the intent unrestricted and
                // the system picks a handler.
                intent.setPackage(defaultBrowserPackageName)
                intent.data = Uri.parse(url)

            } else if (defaultBrowserPackageName != null) {
                // Without a URL, the browser is opened at its launch screen. If no browser
                // resolves, intent stays null and the start returns false.
                intent = resolveDefaultIntentOfPackage(context, defaultBrowserPackageName)
            }

            return startActivity(context, intent)
        }

        fun startBriledorOrDefaultBrowser(context: Context, url: String? = null): Boolean {
            // The default browser is tried only when the in-house one could not be started, so at
            // most one browser opens.
            val isLaunched = startBriledorBrowser(context, url)
            return if (!isLaunched) {
                startDefaultBrowser(context, url)
            } else {
                isLaunched
            }
        }

        fun startBriledorGallery(context: Context): Boolean {

            return startActivityByPackage(context, Constants2.Gallery.PACKAGE_NAME)
        }

        fun startDefaultGallery(context: Context): Boolean {

            return startActivityByCategory(context, Intent.CATEGORY_APP_GALLERY)
        }

        fun startBriledorOrDefaultGallery(context: Context): Boolean {
            // The in-house gallery first, then any app with CATEGORY_APP_GALLERY.
            val isLaunched = startBriledorGallery(context)
            return if (!isLaunched) {
                startDefaultGallery(context)
            } else {
                isLaunched
            }
        }

        fun startBriledorContacts(context: Context): Boolean {

            return startActivityByPackage(context, Constants2.Contacts.PACKAGE_NAME)
        }

        fun startBriledorLauncherContacts(context: Context): Boolean {
            return startActivityByAction(context, Constants2.Launcher.Actions.START_CONTACTS)
        }

        fun startDefaultContacts(context: Context): Boolean {
            return startActivityByCategory(context, Intent.CATEGORY_APP_CONTACTS)
        }

        fun startBriledorOrDefaultContacts(context: Context): Boolean {

            // Three steps in order: the contacts package, the launcher's contacts action, then any
            // app with CATEGORY_APP_CONTACTS.
            var isLaunched = startBriledorContacts(context)

            // Fall back to the launcher's contacts screen when the contacts app could not be started
            if (!isLaunched) {
                isLaunched = startBriledorLauncherContacts(context)
            }

            return if (!isLaunched) {
                startDefaultContacts(context)
            } else {
                isLaunched
            }
        }

        fun startBriledorStore(context: Context, autoUpdates: Boolean = false): Boolean {

            // The auto-update flag always travels as an extra, including when it is false.
            val bundle = Bundle().apply {
                putBoolean(Constants2.Common.Extras.AUTO_UPDATES, autoUpdates)
            }

            return startActivityByPackage(context, Constants2.Store.PACKAGE_NAME, bundle)
        }

        fun startBriledorEmail(context: Context): Boolean {
            // Like the other package starters, this returns false instead of throwing when the
            // package is missing or cannot start.
            return startActivityByPackage(context, Constants2.Email.PACKAGE_NAME)
        }
    }

}
