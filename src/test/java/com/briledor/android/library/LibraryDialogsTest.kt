/*
 * Tests each of the library's dialogs shown from a Robolectric activity. Each test reads titles,
 * messages and button texts from the dialog's views or from the alert-dialog shadow. It then
 * clicks buttons and checks whether the dialog is still showing. The shared listener appends each
 * callback's which code in order, so one assertion checks both which buttons fired and in what
 * sequence. Expected texts such as "Search", "Yes" and "An error occurred" are the default string
 * resources.
 */
package com.briledor.android.library

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.briledor.android.library.components.dialogs.SimpleAlertDialogBuilder
import com.briledor.android.library.ui.BriledorDialog
import com.briledor.android.library.ui.dialog.BasicDialog
import com.briledor.android.library.ui.dialog.BasicDialog2
import com.briledor.android.library.ui.dialog.PasswordDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The library's dialogs, shown from an activity as callers show them. */
@RunWith(RobolectricTestRunner::class)
class LibraryDialogsTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val clicks = mutableListOf<Int>()
    /**
     * Each entry is a DialogInterface constant: BUTTON_POSITIVE, BUTTON_NEGATIVE or
     * BUTTON_NEUTRAL.
     */
    private val listener = DialogInterface.OnClickListener { _, which -> clicks += which }

    @Test
    fun simpleAlertDialogSendsYesAndNoToOneListener() {
        // The positive button reads "Yes" though no button text is passed, and both the positive
        // and negative clicks reach this one listener.
        SimpleAlertDialogBuilder.show(activity, "Title", "Message", R.drawable.ic_check_blue_48dp, listener)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Message", shadowOf(dialog).message.toString())
        assertEquals("Title", shadowOf(dialog).title.toString())
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // AlertDialog delivers button clicks as messages on the main looper, so the looper is
        // idled before the recorded clicks are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), clicks)

        // An empty title and icon 0 still give a dialog, with an empty title.
        SimpleAlertDialogBuilder.show(activity, "", "No title", 0, listener)
        assertEquals("", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
    }

    @Test
    fun briledorDialogDismissesThenCallsBack() {
        // The title is given as a string resource, so the title view shows its text.
        val dialog = BriledorDialog.show(activity, titleRes = R.string.common_search, message = "Message", onClickListener = listener)
        assertEquals("Search", dialog.findViewById<TextView>(R.id.briledorDialogTitleTextView)!!.text.toString())
        assertEquals("Message", dialog.findViewById<TextView>(R.id.briledorDialogMessageTextView)!!.text.toString())
        dialog.findViewById<Button>(R.id.briledorDialogNoButton)!!.performClick()
        assertFalse(dialog.isShowing)
        // The no button closes the dialog and reports BUTTON_NEGATIVE.
        assertEquals(listOf(DialogInterface.BUTTON_NEGATIVE), clicks)

        // Shown with no title and no message, the dialog hides both text views, and its yes button
        // still closes it when no listener is set.
        val bare = BriledorDialog.show(activity)
        assertEquals(View.GONE, bare.findViewById<TextView>(R.id.briledorDialogTitleTextView)!!.visibility)
        assertEquals(View.GONE, bare.findViewById<TextView>(R.id.briledorDialogMessageTextView)!!.visibility)
        bare.findViewById<Button>(R.id.briledorDialogYesButton)!!.performClick()
        assertFalse(bare.isShowing)
    }

    @Test
    fun basicDialogHidesEmptyTextsAndCallsBack() {
        // An empty title and a null no-button text hide the title view and the no button.
        val dialog = BasicDialog.show(activity, "", "Message", "OK", null, listener)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.common_basic_dialog_title_TextView).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.common_basic_dialog_no_Button).visibility)
        assertEquals("Message", dialog.findViewById<TextView>(R.id.common_basic_dialog_message_TextView).text.toString())
        dialog.findViewById<View>(R.id.common_basic_dialog_yes_Button).performClick()
        assertEquals(listOf(DialogInterface.BUTTON_POSITIVE), clicks)
        // The dialog stays open after the yes click, unlike the one from showAndDismiss below.
        assertTrue(dialog.isShowing)

        val once = BasicDialog.showAndDismiss(activity, "T", "M", "OK")
        once.findViewById<View>(R.id.common_basic_dialog_yes_Button).performClick()
        assertFalse(once.isShowing)
    }

    @Test
    fun basicDialog2ShowDismissesOnAnyButtonAndUpdatesItsMessage() {
        // With no title the toolbar view is hidden, and with no yes text the yes button is gone.
        val dialog = BasicDialog2.show(activity, message = "First", no = "Close", other = "Later")
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.dialog2BriledorToolbarView).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.yesDialog2Button).visibility)
        // A string resource passed to updateMessage replaces the text shown.
        dialog.updateMessage(messageIdRes = R.string.common_error)
        assertEquals("An error occurred", dialog.findViewById<TextView>(R.id.contentDialog2TextView).text.toString())
        // The other button also dismisses the dialog.
        dialog.findViewById<Button>(R.id.otherDialog2Button).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun basicDialog2ShowsProgress() {
        val dialog = BasicDialog2.showProgress(activity, titleIdRes = R.string.common_search, message = "Wait")
        // The progress variant shows its progress bar and hides the no button.
        assertEquals(View.VISIBLE, dialog.findViewById<ProgressBar>(R.id.progressDialog2ProgressBar).visibility)
        assertEquals("Search", dialog.findViewById<TextView>(R.id.titleTextView).text.toString())
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.noDialog2Button).visibility)
    }

    @Test
    fun passwordDialogAcceptsOnlyTheExactPassword() {
        val dialog = PasswordDialog.show(activity, "secret", title = "Locked", message = "Password?", yes = "OK", no = "No",
            other = "Help", onClickListener = listener)
        val password = dialog.findViewById<EditText>(R.id.passwordDialog2EditText)
        val yes = dialog.findViewById<Button>(R.id.yesDialog2Button)

        // The check is case-sensitive: "Secret" gives the wrong-password toast and sends nothing
        // to the listener. That is why the final list holds one positive click though yes is
        // pressed twice.
        password.setText("Secret")
        yes.performClick()
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast())
        password.setText("secret")
        yes.performClick()
        // The other button reports BUTTON_NEUTRAL and the no button reports BUTTON_NEGATIVE.
        dialog.findViewById<Button>(R.id.otherDialog2Button).performClick()
        dialog.findViewById<Button>(R.id.noDialog2Button).performClick()
        assertEquals(listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE), clicks)

        dialog.updateMessage("Changed")
        assertEquals("Changed", dialog.findViewById<TextView>(R.id.contentDialog2TextView).text.toString())
    }
}
