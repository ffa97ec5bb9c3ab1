/*
 * Builds and shows a full-window dialog with a title, a message and up to two buttons, then
 * reports which button was tapped. The static show methods create the themed dialog, set its
 * layout, fill in the texts, store the listener and display it. The resource-id variant turns the
 * ids into strings first, and showAndDismiss passes a listener that only dismisses. Button clicks
 * go to onClick, which reports BUTTON_POSITIVE or BUTTON_NEGATIVE to the stored listener.
 */
package com.briledor.android.library.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.briledor.android.library.R;
import com.briledor.android.library.utils.ResourcesUtils;

/**
 * Basic dialog with a title, a message and yes / no buttons.
 * A style and a theme are given.
 */
public class BasicDialog extends Dialog implements View.OnClickListener {


    /**
     * May be null, in which case button clicks report nothing; setOnClickListener can replace it
     * at any time.
     */
    private DialogInterface.OnClickListener onClickListener;

    /**
     * The null no text is hidden by the empty check in updateData, so this gives a single-button
     * dialog that closes when tapped.
     */
    public static BasicDialog showAndDismiss(Context context, String titleText, String messageText, String yesText) {
        return show(context, titleText, messageText, yesText, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public static BasicDialog show(Context context, @StringRes int titleText, @StringRes int messageText, @StringRes int yesText, @StringRes int noText, DialogInterface.OnClickListener onClickListener) {
        // Each id is looked up through ResourcesUtils, with "" passed as the fallback; any empty
        // result hides that view, except the message.
        return show(
                context,
                ResourcesUtils.Companion.getSafeString(context, titleText, ""),
                ResourcesUtils.Companion.getSafeString(context, messageText, ""),
                ResourcesUtils.Companion.getSafeString(context, yesText, ""),
                ResourcesUtils.Companion.getSafeString(context, noText, ""),
                onClickListener
        );
    }

    public static BasicDialog show(Context context, String titleText, String messageText, String yesText, String noText, DialogInterface.OnClickListener onClickListener) {
        BasicDialog dialog = new BasicDialog(context, R.style.BasicDialogTheme);
        // Must come before updateData, because the findViewById calls there look inside this
        // layout.
        dialog.setContentView(R.layout.common_basic_dialog);

        dialog.updateData(titleText, messageText, yesText, noText);
        dialog.setOnClickListener(onClickListener);

        dialog.show();
        return dialog;
    }

    public BasicDialog(Context context) {
        super(context);
    }

    public BasicDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BasicDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Set MATCH_PARENT as window size.
     *
     * @param savedInstanceState the saved state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stretches the dialog window to full width and height in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private void updateData(String titleText, String messageText, String yesText, String noText) {
        TextView titleTextView = findViewById(R.id.common_basic_dialog_title_TextView);
        TextView messageTextView = findViewById(R.id.common_basic_dialog_message_TextView);
        TextView yesTextView = findViewById(R.id.common_basic_dialog_yes_Button);
        TextView noTextView = findViewById(R.id.common_basic_dialog_no_Button);
        TextView otherTextView = findViewById(R.id.common_basic_dialog_other_Button);


        // erase view having no text.
        if (TextUtils.isEmpty(titleText))
            titleTextView.setVisibility(View.GONE);
        // Only the title and the two buttons collapse when empty; an empty message still keeps its
        // view. For example, an empty title and no text leave just the message and the yes button.
        if (TextUtils.isEmpty(yesText))
            yesTextView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(noText))
            noTextView.setVisibility(View.GONE);

        // The layout's third button is always hidden, so onClick never receives it.
        otherTextView.setVisibility(View.GONE); // no other text view in this dialog!

        // update texts
        titleTextView.setText(titleText);
        messageTextView.setText(messageText);
        yesTextView.setText(yesText);
        noTextView.setText(noText);
        // add dialog listeners
        yesTextView.setOnClickListener(this);
        // Both buttons are wired even when hidden; a GONE view cannot be tapped, so it sends no
        // click.
        noTextView.setOnClickListener(this);
    }

    /**
     * notify parent click listener.
     *
     * @param v            the view sending the click listener.
     */
    @Override
    public void onClick(View v) {
        // notify parent view of requested menu choice.
        if (onClickListener != null) {
            // Any view other than these two buttons produces no callback.
            if (v.getId() == R.id.common_basic_dialog_yes_Button)
                onClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            if (v.getId() == R.id.common_basic_dialog_no_Button)
                onClickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
        }
    }
}
