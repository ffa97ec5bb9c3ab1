/*
 * Asks the user for runtime permissions passed by intent, using a two-button dialog whose wording
 * depends on whether any permission can still be requested. Permissions that are already granted
 * or remembered as blocked are filtered out into realAskedPermissions. If none remain, the
 * positive button opens the app's system settings page instead of issuing a request. Blocked
 * permissions persist in private shared preferences, loaded on create and written on each pause,
 * so a permission denied for good is not requested again in later runs. After each refused
 * request, the list and the dialog are rebuilt.
 */
package com.briledor.android.library.components.permissions;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.briledor.android.library.R;
import com.briledor.android.library.ui.dialog.BasicDialog;
import com.briledor.android.library.utils.PermissionsUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows a dialog for the permissions in EXTRA_ASKED_PERMISSIONS, then requests those still askable
 * or opens app settings. Finishes with RESULT_OK once a request or the settings page grants all,
 * RESULT_KO when the dialog is declined or cancelled.
 */
@Deprecated
public class AskPermissionsActivity extends AppCompatActivity implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {


    /**
     * Required extra holding an ArrayList of permission names; updateText and onResume read the
     * list without a null check.
     */
    public static final String EXTRA_ASKED_PERMISSIONS = "askedPermissions";

    public static final String EXTRA_REQUEST_CODE = "requestCode";

    public static final String ASK_PERMISSIONS_SHARED_PREFERENCES = "com.briledor.android.library.askpermissions";

    public static final String BLOCKED_PERMISSIONS_KEY = "blockedPermissions";

    private SharedPreferences sharedPreferences;

    /**
     * List of the asked permissions set into the intent.
     */
    private List<String> askedPermissions = null;

    /**
     * List of permissions asked to the user.
     */
    private List<String> realAskedPermissions = null;

    /**
     * List of permission already blocked from ask.
     */
    private Set<String> blockedPermissions = null;

    private BasicDialog mBasicDialog = null;

    /**
     * Read from EXTRA_REQUEST_CODE; the system permission request itself uses the fixed code 89.
     */
    private int requestCode = 0;

    /**
     * Set only when the settings page is opened, so the grant check in onResume runs only after
     * returning from that page.
     */
    private boolean appSettingsLaunched = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        sharedPreferences = getSharedPreferences(ASK_PERMISSIONS_SHARED_PREFERENCES, MODE_PRIVATE);

        // Copy: the set returned by SharedPreferences must not be modified in place
        blockedPermissions = new HashSet<>(sharedPreferences.getStringSet(BLOCKED_PERMISSIONS_KEY, new HashSet<String>()));

        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(EXTRA_ASKED_PERMISSIONS)) {
                askedPermissions = getIntent().getExtras().getStringArrayList(EXTRA_ASKED_PERMISSIONS);
            }
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(EXTRA_REQUEST_CODE)) {
                requestCode = getIntent().getExtras().getInt(EXTRA_REQUEST_CODE);
            }
        }

        // Order matters: updateText chooses its wording from realAskedPermissions, so the filter
        // must run first.
        updateRealAskedPermissions();

        updateText();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Back from the settings page: a grant made there ends the screen as a request would.
        if (appSettingsLaunched && PermissionsUtils.checkPermissions(this, askedPermissions.toArray(new String[0]))) {
            setResult(RESULT_OK);
            finish();
        }
    }


    @Override
    protected void onPause() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(BLOCKED_PERMISSIONS_KEY, blockedPermissions);
        // commit writes synchronously, so the blocked set is stored before the activity can be
        // stopped or killed.
        editor.commit();

        super.onPause();
    }


    @Override
    protected void onDestroy() {
        blockedPermissions = null;
        realAskedPermissions = null;
        askedPermissions = null;
        sharedPreferences = null;
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults is read in step with permissions. A denial with no rationale to show is
        // treated as permanent and the permission is blocked. An empty permissions array, as for
        // an interrupted request, grants nothing and leaves the screen open.
        boolean allPermissionsGranted = permissions.length > 0;
        int i = 0;
        for (String permission : permissions) {
            // Assumes grantResults is at least as long as permissions, as the system delivers them
            // in pairs.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                allPermissionsGranted = false;
                if (!shouldShowRequestPermissionRationale(permission)) {
                    blockedPermissions.add(permission);
                }
            }
            i++;
        }

        if (allPermissionsGranted) {
            setResult(RESULT_OK);
            finish();
        } else {
            // Example: with CAMERA and LOCATION asked, CAMERA granted and LOCATION denied with no
            // rationale, LOCATION is blocked, the rebuilt list is empty, and the new dialog offers
            // the settings page.
            updateRealAskedPermissions();
            updateText();
        }
    }

    /**
     * Keeps each asked permission that is non-null, not yet granted and not blocked; if no asked
     * list was given, the result is empty.
     */
    private void updateRealAskedPermissions() {
        realAskedPermissions = new ArrayList<>();

        if (askedPermissions != null) {
            for (String perm : askedPermissions) {
                if (perm != null && !PermissionsUtils.checkPermission(this, perm)) {
                    if (!blockedPermissions.contains(perm)) {
                        realAskedPermissions.add(perm);
                    }
                }
            }
        }
    }

    private void updateText() {
        // The plural form follows the full asked count, not the remaining count. The single label
        // is filled in only when exactly one permission was asked, and is otherwise passed as
        // null.
        int count = askedPermissions.size();
        String singleLabel = null;

        if (askedPermissions.size() == 1) {
            singleLabel = PermissionsUtils.getPermsissionLabel(this, askedPermissions.get(0));
        }

        String title = getResources().getQuantityString(R.plurals.ask_permissions_title, count, singleLabel);

        String description;
        String btnLabel;

        if (realAskedPermissions.size() > 0) {
            description = getResources().getQuantityString(R.plurals.ask_permissions_ask_permissions_description, count, singleLabel);
            btnLabel = getResources().getQuantityString(R.plurals.ask_permissions_ask_permissions_button, count, singleLabel);
        } else {
            description = getResources().getQuantityString(R.plurals.ask_permissions_go_settings_description, count, singleLabel);
            btnLabel = getResources().getQuantityString(R.plurals.ask_permissions_go_settings_button, count, singleLabel);
        }

        // A new dialog is shown on each call; cancelling it, by back or by an outside touch, ends
        // the activity with RESULT_KO through onCancel.
        mBasicDialog = BasicDialog.show(this,
                title,
                description,
                btnLabel, getString(R.string.ask_permissions_not_now_button),
                this);
        mBasicDialog.setOnCancelListener(this);
    }

    private void askPermissions() {
        if (realAskedPermissions.size() > 0) {
            PermissionsUtils.requestPermissions(this, 89, realAskedPermissions.toArray(new String[realAskedPermissions.size()]));
        } else {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A package: URI built from this app's package name opens its own app details page.
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            // Set before leaving so that onResume can finish with RESULT_OK once the user grants
            // the permissions from settings.
            appSettingsLaunched = true;
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        if (mBasicDialog != null) {
            // The dialog is dismissed first so it does not outlive the finishing activity's
            // window.
            mBasicDialog.dismiss();
        }
        super.onBackPressed();
    }


    /**
     * These are custom result codes, not the Activity RESULT_OK and RESULT_CANCELED values;
     * callers must compare against these fields.
     */
    public static int RESULT_OK = 123;

    public static int RESULT_KO = 124;

    public static int RESULT_UNKNOWN = 125;

    @Override
    public void onCancel(DialogInterface dialog) {
        setResult(RESULT_KO);
        finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            askPermissions();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            setResult(RESULT_KO);
            finish();
        }
    }
}
