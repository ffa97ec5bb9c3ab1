/*
 * Builds and immediately shows a yes/no alert dialog with an optional title and icon, and sends
 * both buttons to the same listener.
 */
package com.briledor.android.library.components.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.briledor.android.library.R;

public class SimpleAlertDialogBuilder {

	public static void show(Context context, String title, String message, int iconId, DialogInterface.OnClickListener listener){
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		if (!TextUtils.isEmpty(title)) {
			alertDialog.setTitle(title);
		}

		alertDialog.setMessage(message);

		// An id of 0 or less means no icon; the listener tells the buttons apart by its which
		// argument, BUTTON_POSITIVE or BUTTON_NEGATIVE.
		if (iconId > 0) {
			alertDialog.setIcon(iconId);
		}

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.common_yes), listener);
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.common_no), listener);

		alertDialog.show();
	}
}
