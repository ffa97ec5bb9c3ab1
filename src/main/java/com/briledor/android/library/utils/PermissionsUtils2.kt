package com.briledor.android.library.utils

import android.app.Activity
import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * AskPermissions
 *
 *
 * This library simplifies the way of asking permissions on Android 6.0.
 */

class PermissionsUtils2 {

    /**
     * Blocked permissions are kept in a private SharedPreferences file as one string set. The
     * methods here only add entries and never remove them.
     */
    companion object {
        private const val PREF_SP_FILENAME = "com.briledor.android.library.askpermissions"
        private const val BLOCKED_PERMISSIONS_KEY = "blockedPermissions"

        /**
         * Should be called inside your Activity implementation of ActivityCompat.OnRequestPermissionsResultCallback.onRequestPermissionsResult().
         * Adds permission name to SharedPreferences if the user selected "Never ask again" on dialog.
         *
         * @param activity
         * The Activity implementation of PermissionResultCallback
         *
         * @param permissions
         * Array of permissions of application
         *
         * @param grantResults
         * Array of results
         */
        fun handlePermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            // Below API 23 there is no runtime result to record, so nothing is stored.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return
            }

            val blockedPermissions = mutableListOf<String>()
            // Expects permissions and grantResults to have the same length and order. A shorter
            // grantResults throws.
            for (i in permissions.indices) {
                val permission = permissions[i]
                // A denial with no rationale to show is treated as "Never ask again". For example,
                // CAMERA denied with a false rationale is recorded as blocked.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED && !activity.shouldShowRequestPermissionRationale(permission)) {
                    blockedPermissions.add(permission)
                }
            }
            // Nothing is written when no permission became blocked, so a later grant never clears
            // an earlier entry.
            if(blockedPermissions.isNotEmpty()) {
                val preferences = activity.getSharedPreferences(PREF_SP_FILENAME, MODE_PRIVATE)
                // Earlier entries are merged in rather than replaced, because a result only covers
                // the permissions just requested. Duplicates are skipped.
                var spBlockedPermissions = preferences.getStringSet(BLOCKED_PERMISSIONS_KEY, null)
                if (spBlockedPermissions != null) {
                    for (blockedPermission in spBlockedPermissions) {
                        if (!blockedPermissions.contains(blockedPermission)) {
                            blockedPermissions.add(blockedPermission)
                        }
                    }
                }
                val editor = preferences.edit()
                // A new set is written instead of changing the one read back from the preferences.
                spBlockedPermissions = blockedPermissions.toSet()
                // commit() writes synchronously, so the entry is stored before this returns.
                editor.putStringSet(BLOCKED_PERMISSIONS_KEY, spBlockedPermissions).commit()
            }
        }

        /**
         * Check is it possible to ask permission for passed permission
         *
         * @param context
         * Context for checking
         *
         *
         * @param permission
         * Name of permission to check
         *
         * @return true if it is possible to ask permission
         * and false if otherwise (it is blocked by the user)
         */
        fun canRequestPermission(context: Context, permission: String): Boolean {
            // True only when the permission is neither recorded as blocked nor already granted. A
            // granted permission counts as not requestable.
            val preferences = context.getSharedPreferences(PREF_SP_FILENAME, MODE_PRIVATE)
            val blockedPermissions = preferences.getStringSet(BLOCKED_PERMISSIONS_KEY, null)
            return !(blockedPermissions != null && blockedPermissions.contains(permission)) && !checkPermission(context, permission)
        }

        /**
         * Check is it possible to ask permissions for passed permissions
         *
         * @param context
         * Context for checking
         *
         * @param permissions
         * List of permissions to check
         *
         * @return true if it is possible to ask for at least on of params
         * and false if otherwise (all of them are blocked by the user)
         */
        fun canRequestPermissions(context: Context, vararg permissions: String): Boolean {
            // Returns true at the first requestable permission. An empty list returns false.
            for (permission in permissions) {
                if (canRequestPermission(context, permission)) {
                    return true
                }
            }
            return false
        }

        fun canRequestPermissions(context: Context, permissions: List<String>): Boolean {
            return canRequestPermissions(context, *permissions.toTypedArray())
        }

        /**
         * Check is application has strictly passed permission.
         *
         * @param context
         * Context for check
         *
         * @param permission
         * Name of the permission to check
         *
         * @return true if application has selected permission
         * and false if otherwise
         */
        fun checkPermission(context: Context, permission: String): Boolean {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Check is application has all of passed permissions.
         *
         * @param context
         * Context for check
         *
         * @param permissions
         * Array of permissions to check
         *
         * @return true if application has all of selected permissions
         * and false if application doesn't have at least one of them
         */
        fun checkPermissions(context: Context, vararg permissions: String): Boolean {
            // Every permission is checked even after one fails. An empty list returns true.
            var isGranted = true
            for (permission in permissions) {
                if (!checkPermission(context, permission)) {
                    isGranted = false
                }
            }
            return isGranted
        }

        /**
         * Alias of checkPermission.
         */
        fun hasPermission(context: Context, permission: String): Boolean {
            return checkPermission(context, permission)
        }

        /**
         * Alias of checkPermissions
         */
        fun hasPermissions(context: Context, vararg permissions: String): Boolean {
            return checkPermissions(context, *permissions)
        }

        /**
         * Alias of checkPermissions
         */
        fun hasPermissions(context: Context, permissions: List<String>): Boolean {
            return checkPermissions(context, *permissions.toTypedArray())
        }

        /**
         * Request permission by ActivityCompat.requestPermissions method.
         *
         * @param activity
         * Activity for processing results of permission request
         *
         * @param permission
         * Name of the permission to request
         */
        fun requestPermission(activity: Activity, requestCode: Int, permission: String) {
            // Unlike the Fragment overloads, this requests without checking the blocked list.
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        }

        /**
         * Request permissions by ActivityCompat.requestPermissions method.
         *
         * @param activity
         * Activity for processing results of permission request
         *
         * @param permissions
         * Array of permissions to request
         */
        fun requestPermissions(activity: Activity, requestCode: Int, vararg permissions: String) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode)
        }

        /**
         * Request permission by Fragment.requestPermissions method,
         * or open the application details settings if it can't be requested.
         *
         * @param fragment
         * Fragment for processing results of permission request
         *
         * @param permission
         * Name of the permission to request
         */
        fun requestPermission(fragment: Fragment, requestCode: Int, permission: String) {
            requestPermissions(fragment, requestCode, permission)
        }

        /**
         * Request permissions by Fragment.requestPermissions method,
         * or open the application details settings if none of them can be requested.
         *
         * @param fragment
         * Fragment for processing results of permission request
         *
         * @param permissions
         * Array of permissions to request
         */
        fun requestPermissions(fragment: Fragment, requestCode: Int, vararg permissions: String) {
            // Nothing happens while the fragment has no context.
            val context = fragment.context ?: return
            // When no permission is requestable, because each is blocked or already granted, the
            // app details settings open instead of a request.
            if (canRequestPermissions(context, *permissions)) {
                // Once at least one permission is requestable, all passed permissions are
                // requested, including granted or blocked ones.
                fragment.requestPermissions(permissions, requestCode)
            } else {
                val packageName = context.packageName
                ApplicationsUtils2.startNativeAppDetailsSettings(context, packageName)
            }
        }

        /**
         * Request permissions by Fragment.requestPermissions method,
         * or open the application details settings if none of them can be requested.
         *
         * @param fragment
         * Fragment for processing results of permission request
         *
         * @param permissions
         * List of permissions to request
         */
        fun requestPermissions(fragment: Fragment, requestCode: Int, permissions: List<String>) {
            requestPermissions(fragment, requestCode, *permissions.toTypedArray())
        }

    }

}
