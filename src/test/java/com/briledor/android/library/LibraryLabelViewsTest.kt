/*
 * Drives EditTextLabelView and TextLabelView through Robolectric, using attributes from a built
 * AttributeSet, property setters, listener callbacks and the static binding adapters that give
 * data binding two-way text. Each test builds its views on one AppCompatActivity that is set up
 * for that test instance. It then finds the inner child views by id to check what each setter
 * changed. The adapter test also reads each adapter's private static textWatchers list by
 * reflection, so it depends on that field's name and element type.
 */
package com.briledor.android.library

import android.graphics.Color
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.InverseBindingListener
import com.briledor.android.library.ui.views.EditTextLabelView
import com.briledor.android.library.ui.views.EditTextLabelViewBindingAdapter
import com.briledor.android.library.ui.views.TextLabelView
import com.briledor.android.library.ui.views.TextLabelViewBindingAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The label views and their two-way data binding adapters. */
@RunWith(RobolectricTestRunner::class)
class LibraryLabelViewsTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets a freshly set-up activity
     * as the context for its views.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun editTextLabelViewReadsItsAttributesAndTellsItsListener() {
        // Attributes are given as raw strings, so the view's own attribute parsing must turn "3"
        // into an int, the drawable reference into an image and "true" into the locked state.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.label, "Name")
            .addAttribute(R.attr.text, "Bob")
            .addAttribute(R.attr.maxLines, "3")
            .addAttribute(R.attr.startIcon, "@drawable/ic_check_blue_48dp")
            .addAttribute(R.attr.locked, "true")
            .build()
        val view = EditTextLabelView(activity, attrs)
        val edit = view.findViewById<EditText>(R.id.textEditTextLabelTextView)
        assertEquals("Name", view.label)
        assertEquals("Bob", view.displayedText)
        assertEquals(3, edit.maxLines)
        assertNotNull(view.findViewById<ImageView>(R.id.startIconEditTextLabelImageView).drawable)
        // A locked view keeps its inner field unfocusable, so taps reach the listener as clicks
        // instead of moving focus into the field.
        assertFalse(edit.isFocusable)

        val events = mutableListOf<String>()
        view.listener = object : EditTextLabelView.Listener {
            override fun onClick(editTextLabelView: EditTextLabelView) { events += "click" }
            override fun onNext(editTextLabelView: EditTextLabelView) { events += "next" }
            override fun onEndIconClick(editTextLabelView: EditTextLabelView) { events += "end" }
            override fun onStartIconClick(editTextLabelView: EditTextLabelView) { events += "start" }
        }
        edit.performClick()
        // Enter is sent as a down event and an up event, and the expected list holds a single
        // "next", so the pair must produce only one onNext.
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        view.findViewById<View>(R.id.endIconEditTextLabelImageView).performClick()
        view.findViewById<View>(R.id.startIconEditTextLabelImageView).performClick()
        // The order matches the four actions above, so each action reports to exactly one
        // callback.
        assertEquals(listOf("click", "next", "end", "start"), events)
        // Once the view is unlocked, a tap on the field is no longer reported as a click, so the
        // count stays at the four earlier events.
        view.locked = false
        edit.performClick()
        assertEquals(4, events.size)
    }

    @Test
    fun editTextLabelViewPlaceholderErrorAndInputType() {
        // A minLines of 2 from the layout adds the multi-line flag to the plain text input type.
        val fromLayout = EditTextLabelView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.minLines, "2").build())
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE,
            fromLayout.findViewById<EditText>(R.id.textEditTextLabelTextView).inputType)

        val view = EditTextLabelView(activity)
        val edit = view.findViewById<EditText>(R.id.textEditTextLabelTextView)
        view.text = "value"
        view.placeholder = "hint"
        // While the placeholder is shown it replaces the field's text and is drawn in gray;
        // turning it off puts the stored text back.
        view.isShowPlaceholder = true
        assertEquals("hint", edit.text.toString())
        assertEquals(Color.GRAY, edit.currentTextColor)
        view.isShowPlaceholder = false
        assertEquals("value", edit.text.toString())

        view.error = true
        // The error state is checked through the drawable resource that the field's background was
        // created from, which the Robolectric shadow records.
        assertEquals(R.drawable.bg_white_red_border, shadowOf(edit.background).createdFromResId)
        view.inputType = InputType.TYPE_CLASS_NUMBER
        // Zero is raised to one: the getter reads 1 after 0 is set, so minLines never drops below
        // a single line.
        view.minLines = 0
        assertEquals(InputType.TYPE_CLASS_NUMBER, edit.inputType)
        assertEquals(1, view.minLines)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun textLabelViewSwitchesBetweenReadOnlyAndEditable() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.label, "City")
            .addAttribute(R.attr.text, "Lyon")
            .addAttribute(R.attr.editable, "true")
            .addAttribute(R.attr.textSize, "16sp")
            .build()
        val view = TextLabelView(activity, attrs)
        // Under the xhdpi qualifier the density is 2, so the 16sp attribute becomes 16 × 2 = 32
        // pixels on the text view.
        assertEquals(32f, view.textView.textSize)
        assertTrue(view.isEditable)
        // In editable mode the edit-text child is shown and the plain text child is gone.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.textEditTextLabelEditText).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.textEditTextLabelTextView).visibility)
        assertEquals("Lyon", view.displayedText)
        view.error = true
        assertEquals(R.drawable.bg_white_red_border, shadowOf(view.textView.background).createdFromResId)

        // Once the view is read-only, new text goes to the plain text child, and setting error is
        // ignored, so error still reads false.
        view.isEditable = false
        view.text = "Paris"
        assertEquals("Paris", view.findViewById<TextView>(R.id.textEditTextLabelTextView).text.toString())
        view.error = true
        assertFalse(view.error)

        var endClicks = 0
        view.listener = object : TextLabelView.Listener {
            override fun onTextLabelClick(textLabelView: TextLabelView) {}
            override fun onTextLabelEndIconClick(textLabelView: TextLabelView) { endClicks++ }
        }
        view.findViewById<View>(R.id.endIconEditTextLabelImageView).performClick()
        // Clearing the listener stops later end-icon clicks from being reported, so the second
        // click leaves the count at one.
        view.listener = null
        view.findViewById<View>(R.id.endIconEditTextLabelImageView).performClick()
        assertEquals(1, endClicks)

        // An empty label hides the label child entirely.
        view.label = ""
        assertEquals(View.GONE, view.findViewById<View>(R.id.labelEditTextLabelTextView).visibility)
    }

    /** The adapter's remembered (view, watcher) pairs. */
    private fun entriesOf(adapter: Class<*>) = adapter.getDeclaredField("textWatchers").apply { isAccessible = true }
        .get(null) as List<android.util.Pair<*, *>>

    @Test
    fun bindingAdaptersGiveTwoWayTextWithOneWatcherPerView() {
        val editTextLabel = EditTextLabelView(activity)
        var changes = 0
        val onChange = InverseBindingListener { changes++ }
        EditTextLabelViewBindingAdapter.setText(editTextLabel, "one")
        assertEquals("one", EditTextLabelViewBindingAdapter.getText(editTextLabel))
        EditTextLabelViewBindingAdapter.setTextListener(editTextLabel, onChange)
        // Setting the same listener twice must leave exactly one (view, watcher) entry for the
        // view, so a rebind can't stack watchers that would each fire on one edit.
        EditTextLabelViewBindingAdapter.setTextListener(editTextLabel, onChange)
        assertEquals(1, entriesOf(EditTextLabelViewBindingAdapter::class.java).count { it.first === editTextLabel })
        // One setText on the inner field is one text change, which calls the listener once.
        editTextLabel.findViewById<EditText>(R.id.textEditTextLabelTextView).setText("two")
        assertEquals(1, changes)
        // A null listener removes the view's watcher, so the later edit leaves the count
        // unchanged.
        EditTextLabelViewBindingAdapter.setTextListener(editTextLabel, null)
        editTextLabel.findViewById<EditText>(R.id.textEditTextLabelTextView).setText("three")
        assertEquals(1, changes)

        // The same checks run on an editable TextLabelView whose textView property receives the
        // edits. The changes counter carries over from the first view, so one more change makes 2.
        val textLabel = TextLabelView(activity).apply { isEditable = true }
        TextLabelViewBindingAdapter.setText(textLabel, "a")
        assertEquals("a", TextLabelViewBindingAdapter.getText(textLabel))
        TextLabelViewBindingAdapter.setTextListener(textLabel, onChange)
        TextLabelViewBindingAdapter.setTextListener(textLabel, onChange)
        assertEquals(1, entriesOf(TextLabelViewBindingAdapter::class.java).count { it.first === textLabel })
        textLabel.textView.text = "b"
        assertEquals(2, changes)
        TextLabelViewBindingAdapter.setTextListener(textLabel, null)
        textLabel.textView.text = "c"
        assertEquals(2, changes)
    }
}
