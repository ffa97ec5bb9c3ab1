/*
 * Shows a themed modal dialog with a title toolbar, a scrollable message, a password field and up
 * to three buttons, and passes button presses to a caller's DialogInterface.OnClickListener. The
 * companion show() builds the dialog in a fixed order: it inflates the layout, sizes and pads the
 * root, caps the scroll area, fills the views through updateData, attaches the listeners, and then
 * calls the overridden show(). updateData stores the expected password. onClick reports the
 * positive button only when the typed text matches that password; otherwise it shows a toast. On
 * devices that are not phones, show() also hides the system bars.
 */
package com.briledor.android.library.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.briledor.android.library.R
import com.briledor.android.library.components.toolbar.BriledorToolbarView
import com.briledor.android.library.utils.AppearanceUtils
import com.briledor.android.library.utils.DeviceUtils
import com.briledor.android.library.utils.ScreenUtils
import com.briledor.android.library.utils.extensions.dimen
import com.briledor.android.library.utils.extensions.hide
import com.briledor.android.library.utils.extensions.isTablet
import com.briledor.android.library.utils.extensions.setPadding
import com.briledor.android.library.utils.extensions.toast

class PasswordDialog : Dialog, View.OnClickListener {
    /**
     * Set by updateData and compared with the EditText contents in onClick; it stays null until
     * updateData runs.
     */
    private var password: String? = null

    /**
     * Receives BUTTON_POSITIVE, BUTTON_NEUTRAL or BUTTON_NEGATIVE from onClick; while it is null,
     * button presses do nothing.
     */
    var onClickListener: DialogInterface.OnClickListener? = null

    companion object {

        /**
         * Strings take precedence over resource ids for the message and buttons, but the title
         * resource id takes precedence over the title string (see updateData). The listener is set
         * after updateData and before show(), so it is in place before the user can press
         * anything.
         */
        fun show(
            context: Context,
            password: String,
            title: String? = null,
            @StringRes titleIdRes: Int? = null,
            message: String? = null,
            @StringRes messageIdRes: Int? = null,
            yes: String? = null,
            @StringRes yesIdRes: Int? = null,
            no: String? = null,
            @StringRes noIdRes: Int? = null,
            other: String? = null,
            @StringRes otherIdRes: Int? = null,
            messageGravity: Int = Gravity.CENTER,
            onClickListener: DialogInterface.OnClickListener,
            onCancelListener: DialogInterface.OnCancelListener? = null
        ): PasswordDialog {
            // setContentView must run before the findViewById calls below, because those views
            // only exist once the layout is inflated.
            val dialog = PasswordDialog(context, R.style.BasicDialogTheme)
            dialog.setContentView(R.layout.common_password_dialog)
            val rootDialog2ConstraintLayout =
                dialog.findViewById<ConstraintLayout>(R.id.rootDialog2ConstraintLayout)
            // The root fills the width minus the start and end margins and is centred inside the
            // full-screen window set up in onCreate.
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.apply {
                marginStart = context.dimen(R.dimen.basicDialogMarginStart)
                marginEnd = context.dimen(R.dimen.basicDialogMarginEnd)
                gravity = Gravity.CENTER
            }

            // Padding is 20dp on tablets and 10dp elsewhere, converted to pixels, and is applied
            // only to the left, right and bottom edges.
            val padding =
                if (rootDialog2ConstraintLayout.isTablet)
                    AppearanceUtils.convertDpToPxInt(context, 20) else
                    AppearanceUtils.convertDpToPxInt(context, 10)
            rootDialog2ConstraintLayout.setPadding(
                left = padding,
                right = padding,
                bottom = padding
            )
            rootDialog2ConstraintLayout.layoutParams = layoutParams

            val screenSize = ScreenUtils.getScreenSize(context)

            val scrollViewMaxHeight =
                dialog.findViewById<ScrollViewMaxHeight>(R.id.contentDialog2ScrollView)
            // The content scrolls beyond half the screen height; for example, a screen height of
            // 1920 px gives a cap of 960 px.
            scrollViewMaxHeight.setMaxHeight(screenSize.y / 2)

            dialog.updateData(
                password = password,
                title = title, titleIdRes = titleIdRes,
                message = message, messageIdRes = messageIdRes,
                yes = yes, yesIdRes = yesIdRes,
                no = no, noIdRes = noIdRes,
                other = other, otherIdRes = otherIdRes,
                messageGravity = messageGravity
            )
            dialog.onClickListener = onClickListener
            if (onCancelListener != null) {
                dialog.setOnCancelListener(onCancelListener)
            }
            dialog.show()
            return dialog
        }
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)
    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener)

    /**
     * Makes the dialog window fill the screen so that the centred root's margins and gravity
     * decide the visible size.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * A non-blank string wins; otherwise a positive resource id is used; otherwise the view keeps
     * its current text. Visibility is then set from the final text, so a " " string with an id of
     * 0 leaves the layout's text in place and hides the view only if that text is blank.
     */
    private fun updateField(textView: TextView, text: String?, @StringRes textId: Int?) {
        if (!text.isNullOrBlank()) {
            textView.text = text
        } else if (textId != null && textId > 0) {
            textView.setText(textId)
        }
        textView.visibility = if (textView.text.isBlank()) View.GONE else View.VISIBLE
    }

    private fun updateData(
        password: String,
        title: String? = null,
        @StringRes titleIdRes: Int? = null,
        message: String? = null,
        @StringRes messageIdRes: Int? = null,
        yes: String? = null,
        @StringRes yesIdRes: Int? = null,
        @DrawableRes yesDrawable: Int? = null,
        no: String? = null,
        @StringRes noIdRes: Int? = null,
        @DrawableRes noDrawable: Int? = null,
        other: String? = null,
        @StringRes otherIdRes: Int? = null,
        @DrawableRes otherDrawable: Int? = null,
        messageGravity: Int = Gravity.CENTER
    ) {
        val dialog2BriledorToolbarView =
            findViewById<BriledorToolbarView>(R.id.dialog2BriledorToolbarView)
        val contentDialog2TextView = findViewById<TextView>(R.id.contentDialog2TextView)
        val yesDialog2Button = findViewById<Button>(R.id.yesDialog2Button)
        val otherDialog2Button = findViewById<Button>(R.id.otherDialog2Button)
        val noDialog2Button = findViewById<Button>(R.id.noDialog2Button)

        // Clears the toolbar background so the dialog's own background shows through.
        dialog2BriledorToolbarView.setToolbarBackgroundColor(null, Color.TRANSPARENT)

        this.password = password

        // The title id is checked before the string, which is the reverse of updateField; when
        // neither is given, the toolbar is hidden.
        if (titleIdRes != null)
            dialog2BriledorToolbarView.setTitle(titleIdRes)
        else if (title != null)
            dialog2BriledorToolbarView.setTitle(title)
        else
            dialog2BriledorToolbarView.hide()

        updateField(contentDialog2TextView, message, messageIdRes)
        updateField(yesDialog2Button, yes, yesIdRes)
        updateField(otherDialog2Button, other, otherIdRes)
        updateField(noDialog2Button, no, noIdRes)

        // The gravity applies even when the message view ends up hidden.
        contentDialog2TextView.gravity = messageGravity

        if (yesDrawable != null) {
            yesDialog2Button.setCompoundDrawablesWithIntrinsicBounds(yesDrawable, 0, 0, 0)
        }
        if (otherDrawable != null) {
            otherDialog2Button.setCompoundDrawablesWithIntrinsicBounds(otherDrawable, 0, 0, 0)
        }
        if (noDrawable != null) {
            noDialog2Button.setCompoundDrawablesWithIntrinsicBounds(noDrawable, 0, 0, 0)
        }

        // All three buttons are routed to this dialog's onClick, which tells them apart by view
        // id.
        yesDialog2Button.setOnClickListener(this)
        otherDialog2Button.setOnClickListener(this)
        noDialog2Button.setOnClickListener(this)

        // Clicks on the password field also reach onClick, but no branch there matches its id.
        findViewById<EditText>(R.id.passwordDialog2EditText).setOnClickListener(this)

        // When the toolbar is not VISIBLE, the toolbar's top padding is set to its own bottom
        // padding.
        if (!dialog2BriledorToolbarView.isVisible) {
            dialog2BriledorToolbarView.setPadding(top = dialog2BriledorToolbarView.paddingBottom)
        }

    }

    /**
     * Each id is checked separately. Pressing a button does not dismiss the dialog, so any closing
     * is left to the listener.
     */
    override fun onClick(v: View?) {
        onClickListener?.let { listener ->
            if (v != null) {
                if (v.id == R.id.yesDialog2Button) {
                    val passwordDialog2EditText =
                        findViewById<EditText>(R.id.passwordDialog2EditText)
                    // Plain string equality on the typed text; an empty field matches only an
                    // empty password.
                    if (passwordDialog2EditText.text.toString() == password) {
                        listener.onClick(this, DialogInterface.BUTTON_POSITIVE)
                    } else {
                        toast(context, "wrong password")
                    }
                }
                if (v.id == R.id.otherDialog2Button) {
                    listener.onClick(this, DialogInterface.BUTTON_NEUTRAL)
                }
                if (v.id == R.id.noDialog2Button) {
                    listener.onClick(this, DialogInterface.BUTTON_NEGATIVE)
                }
            }
        }
    }

    /**
     * On phones this is a plain show. Otherwise the window is kept unfocusable while it is shown
     * and the immersive flags are set, so that taking focus does not bring the system bars back.
     * The flag is then cleared so the password field can receive input.
     */
    override fun show() {
        if (DeviceUtils.isPhone(context)) {
            super.show()
        } else {
            /**
             * Set the dialog to not focusable.
             */
            window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )

            super.show()
            /**
             * Hide the system bars.
             */
            val uiOptions = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            window?.decorView?.systemUiVisibility = uiOptions
            /**
             * Clear FLAG_NOT_FOCUSABLE
             */
            window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    /**
     * Can be called after the dialog is shown and follows the updateField rules, so passing null
     * for both arguments leaves the current message unchanged.
     */
    fun updateMessage(
        message: String? = null,
        @StringRes messageIdRes: Int? = null
    ) {
        val commonBasicDialogContentTextView =
            findViewById<TextView>(R.id.contentDialog2TextView)
        updateField(commonBasicDialogContentTextView, message, messageIdRes)
    }
}
