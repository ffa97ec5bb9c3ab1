/*
 * Shows BasicDialog2 on a set-up activity with a title, a message and only a yes button, then
 * checks that its layout holds those values and that a yes click reaches the caller's listener. No
 * resource is passed for the no button, so that button is expected to be hidden. The clicked value
 * starts as null, so the final check fails if the callback never runs.
 */
package com.briledor.android.library

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.briledor.android.library.ui.dialog.BasicDialog2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryLayoutTest {

    @Test
    fun basicDialog2ShowsItsLayoutWithItsResources() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var clicked: Int? = null

        val dialog = BasicDialog2.show(activity, title = "Title", message = "Message", yesIdRes = R.string.common_yes,
            onClickListener = DialogInterface.OnClickListener { _, which -> clicked = which })

        assertEquals("Message", dialog.findViewById<TextView>(R.id.contentDialog2TextView).text.toString())
        assertEquals("Title", dialog.findViewById<TextView>(R.id.titleTextView).text.toString())
        // The yes label is resolved from R.string.common_yes in the default resources and read
        // back as "Yes".
        assertEquals("Yes", dialog.findViewById<Button>(R.id.yesDialog2Button).text.toString())
        assertEquals(View.GONE, dialog.findViewById<Button>(R.id.noDialog2Button).visibility)
        dialog.findViewById<Button>(R.id.yesDialog2Button).performClick()
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked)
    }
}
