/*
 * Static helpers that start activities for contacts, permissions, the in-call screen and launcher
 * or store pages, and that query package and telephony details. Activity starts pass through
 * launchActivity, which turns any startup exception into a false return. launchExternalActivity
 * first adds FLAG_ACTIVITY_NEW_TASK to the given intent; launchInternalActivity adds nothing. The
 * package lookups return null, or 0 for the version code, when the package cannot be found,
 * instead of throwing.
 */
package com.briledor.android.library.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.briledor.android.library.R;
import com.briledor.android.library.components.permissions.AskPermissionsActivity;

import java.util.ArrayList;
import java.util.List;

public class ApplicationsUtils {

	private final static String TAG = ApplicationsUtils.class.getName(); // pour les logs

	/**
	 * Launches add new contact.
	 * 
	 * @param context
	 */
	public static void launchAddNewContact(Context context) {
		ApplicationsUtils2.Companion.startContactNew(context);
	}

	public static boolean launchInternalActivity(Context context, Intent intentActivity) {
		// No flags are added. Starting from a non-Activity context without NEW_TASK typically
		// throws, which launchActivity reports as false.
		return launchActivity(context, intentActivity);
	}

	public static boolean launchExternalActivity(Context context, Intent intentActivity) {
		// Changes the caller's intent. NEW_TASK lets the start work from an application or service
		// context.
		intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return launchActivity(context, intentActivity);
	}

	private static boolean launchActivity(Context context, Intent intentActivity) {
		// Catches every Exception, for example ActivityNotFoundException when nothing handles the
		// intent. It logs the exception and returns false instead of crashing.
		try {
			context.startActivity(intentActivity);
			return true;
		} catch (Exception e) {
			Log.e(TAG + " Gelog", "launchActivity: ", e);
			return false;
		}
	}

	public static void launchContactDetails(Context ctx, long contactId, boolean bIsNewTask, boolean bClearTop,
			boolean bSingleTop) {
		// The trailing true is a fixed argument that callers of this method cannot change.
		ApplicationsUtils2.Companion.startContactDetails(ctx,
				contactId,
				bIsNewTask,
				bClearTop,
				bSingleTop,
				true);
	}

	public static Intent getLaunchBriledorContactsIntent() {
		// Implicit intent with a custom action; it resolves only if an installed activity declares
		// that action.
		return new Intent("com.briledor.android.launcher.CONTACTS");
	}

	public static void launchEditableContactDetails(Context ctx, long contactId, String contactLookupKey) {
		// The lookup URI carries both the id and the lookup key, so the contacts provider can
		// still find the contact if its row id has changed.
		Uri contactUri = ContactsContract.Contacts.getLookupUri(contactId, contactLookupKey);
		Intent launchIntent = new Intent(Intent.ACTION_EDIT);
		launchIntent.setDataAndType(contactUri, ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		launchIntent.putExtra("finishActivityOnSaveCompleted", true); // <- update ui contact details window after each
																		// edit
		launchExternalActivity(ctx, launchIntent);
	}

	/**
	 * Retourn le nom de l'application associé au nom du package.
	 * 
	 * @param context
	 * @param packageName
	 * @return the application name, corresponds to label attribute of the <ap plication> in Manifest.xml of the target
	 *         app, or null if the package is not found.
	 */
	public static CharSequence getLabelOfPackageName(final Context context, final String packageName) {
		Context appContext = context.getApplicationContext();
		final PackageManager packageManager = appContext.getPackageManager();
		try {
			// An uninstalled package raises NameNotFoundException, which leads to a printed stack
			// trace and a null result.
			return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @param context
	 *            permet de récupérer un contexte Android.
	 * @param packageName
	 *            nom du package.
	 * @return retourn l'icone de l'application associé au nom du package.
	 */
	public static Drawable getIconOfPackageName(Context context, String packageName) {
		Drawable appIcon = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			// If the package is unknown, appIcon stays null and the exception is only logged.
			appIcon = packageManager.getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "getIconOfPackageName: ", e);
		}
		return appIcon;
	}

	public static void launchAskPermissionsActivity(Context context, List<String> listAskedPermissions) {
		Intent intentAskPermissions = new Intent(context, AskPermissionsActivity.class);
		ArrayList<String> permList = null;
		// putStringArrayListExtra needs an ArrayList, so one is passed as is and any other List is
		// copied.
		if (listAskedPermissions instanceof ArrayList<?>) {
			permList = (ArrayList<String>) listAskedPermissions;
		} else {
			permList = new ArrayList<String>(listAskedPermissions);
		}
		intentAskPermissions.putStringArrayListExtra(AskPermissionsActivity.EXTRA_ASKED_PERMISSIONS, permList);
		// No NEW_TASK flag is added, so context should be an Activity. The boolean result is not
		// used.
		launchInternalActivity(context, intentAskPermissions);
	}

	public static boolean isCallIsRunning(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int callState = telephonyManager.getCallState();
		// Only OFFHOOK counts; RINGING and IDLE both give false.
		if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
			// A call or other channel is open.
			return true;
		}
		return false;
	}

	public static void launchInCallScreen(Context context) {
		TelecomManager telecomService = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
		// showInCallScreen is called only on API 21 or later and only with READ_PHONE_STATE
		// granted; otherwise nothing happens and nothing is reported.
		if (AndroidUtils.isAndroidLollipop()) {
			if (PermissionsUtils.checkPermission(context, Manifest.permission.READ_PHONE_STATE) == true) {
				telecomService.showInCallScreen(true);
			}
		}
	}

	public static boolean showImeisDialog(Context ctx) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		final List<String> imeiList = TelephonyUtils.getImeis(ctx);
		StringBuilder imeiMessage = new StringBuilder();
		int index = 1;
		for (String imei : imeiList) {
			// One line per IMEI, numbered from 1; for example, two IMEIs give "IMEI 1 : a" and
			// "IMEI 2 : b".
			imeiMessage.append("IMEI ").append(index).append(" : ").append(imei).append("\n");
			index++;
		}
		// The message is empty only when getImeis returned no entries; then no dialog is shown.
		if (imeiMessage.length() == 0) {
			return false;
		} else {
			dialog.setMessage(imeiMessage.toString());
			// A button with a null listener just dismisses the dialog when tapped.
			dialog.setPositiveButton(R.string.common_yes, null);
			dialog.show();
			return true;
		}
	}

	public static int getMyAppVersionCode(Context context) {
		// Gives 0 for a null context or when the package info cannot be read.
		if (context != null) {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = null;
			try {
				info = pm.getPackageInfo(context.getPackageName(), 0);

				if (info != null) {
					return info.versionCode;
				}

			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return 0;
	}

	public static void launchPreferencesOnVoicemail(Context ctx) {
		Intent launchPrefsOnVoicemail = new Intent("com.briledor.android.launcher.START_PREFERENCES_ON_VOICEMAIL");
		// Goes straight to launchActivity without NEW_TASK, so ctx should be an Activity; a
		// failure appears only in the log.
		launchActivity(ctx, launchPrefsOnVoicemail);
	}

	public static void launchPlayStoreOnLauncher(Context ctx) {
		Intent launchPlayStoreOnLauncher = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.briledor.android.launcher"));
		// If no app handles the market URI, launchExternalActivity returns false, and that result
		// is ignored here.
		launchExternalActivity(ctx, launchPlayStoreOnLauncher);
	}

}
