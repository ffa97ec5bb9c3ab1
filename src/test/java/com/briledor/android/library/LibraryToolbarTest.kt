/*
 * Exercises the toolbar, its item views, the two search views and the icon button inside a
 * Robolectric activity. Each test builds a view, makes it the activity's content with attach(),
 * changes it through its public methods, and reads back child views found by id. Some behavior
 * depends on the configuration, so tests pin orientation or smallest width with @Config
 * qualifiers. Long-click toasts are read back through ShadowToast. Listeners are anonymous objects
 * that record calls into local lists or counters, and the asserts compare these in order.
 */
package com.briledor.android.library

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.briledor.android.library.components.toolbar.BriledorToolbarView
import com.briledor.android.library.components.toolbar.SearchView
import com.briledor.android.library.components.toolbar.ToolbarItemView
import com.briledor.android.library.ui.ContactSearchBarView
import com.briledor.android.library.ui.IconButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The library's toolbar, search views and icon button, inside an activity. */
@RunWith(RobolectricTestRunner::class)
class LibraryToolbarTest {

    /**
     * setup() takes the activity through create, start and resume before each test.
     */
    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    private val activity = controller.get()

    /**
     * Makes the view the whole content of the activity and returns it, so a test can create and
     * attach in one expression.
     */
    private fun <V : View> attach(view: V): V = view.also { activity.setContentView(it) }

    /**
     * Lists child ids in order; an item view takes the id of its Item, so this gives the order of
     * the items.
     */
    private fun ids(layout: LinearLayout) = (0 until layout.childCount).map { layout.getChildAt(it).id }

    @Test
    fun toolbarShowsTitlesAndManagesItemsById() {
        // Builds the toolbar from an attribute set, as inflation from a layout would, to check
        // that the title attribute reaches the title TextView.
        val fromLayout = BriledorToolbarView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.title, "From XML").build())
        assertEquals("From XML", fromLayout.findViewById<TextView>(R.id.titleTextView).text.toString())
        val toolbar = attach(BriledorToolbarView(activity))
        toolbar.title = "Title"
        toolbar.subtitle = "Sub"
        assertEquals("Title", toolbar.findViewById<TextView>(R.id.titleTextView).text.toString())
        assertEquals(View.VISIBLE, toolbar.findViewById<View>(R.id.subtitleTextView).visibility)
        // A null subtitle hides the subtitle view with GONE, so it takes no space.
        toolbar.subtitle = null
        assertEquals(View.GONE, toolbar.findViewById<View>(R.id.subtitleTextView).visibility)

        // Items can carry a literal label or a string resource; the start item goes into a
        // separate container.
        toolbar.addEndToolbarItem(ToolbarItemView.Item(1, label = "One"))
        toolbar.addEndToolbarItem(ToolbarItemView.Item(2, labelRes = R.string.common_search))
        toolbar.addStartToolbarItem(ToolbarItemView.Item(3, label = "Three"))
        val end = toolbar.findViewById<LinearLayout>(R.id.endMenuToolbarLinearLayout)
        // End items keep the order they were added in, 1 then 2, and the container shows once it
        // has items.
        assertEquals(listOf(1, 2), ids(end))
        assertEquals(View.VISIBLE, end.visibility)

        // The update finds the item by its id, 2, and relabels the existing view in place at the
        // same index.
        toolbar.updateEndToolbarItem(ToolbarItemView.Item(2, label = "Two"))
        assertEquals("Two", end.getChildAt(1).findViewById<TextView>(R.id.labelToolbarItemTextView).text.toString())
        toolbar.removeEndToolbarItem(1)
        // Removing an id that has no item, 99, leaves the list as it was and throws nothing.
        toolbar.removeEndToolbarItem(99)
        toolbar.removeStartToolbarItem(3)
        assertEquals(listOf(2), ids(end))
        assertEquals(0, toolbar.findViewById<LinearLayout>(R.id.startMenuToolbarLinearLayout).childCount)
    }

    @Test
    fun toolbarReturnItemGoesBackOrToTheGivenListener() {
        val toolbar = attach(BriledorToolbarView(activity))
        // With no listener given, clicking the return item finishes the activity.
        toolbar.addReturnToolbarItem(5)
        toolbar.findViewById<View>(5).performClick()
        assertTrue(activity.isFinishing)

        var clicked: ToolbarItemView.Item? = null
        // A second activity keeps the first one's finishing state out of this case.
        val other = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val own = BriledorToolbarView(other).also { other.setContentView(it) }
        // With autoReturn off, the click goes to the listener instead; the listener receives the
        // return Item with its back-arrow icon and the Return label.
        own.addReturnToolbarItem(6, autoReturn = false, listener = object : ToolbarItemView.Listener {
            override fun onToolbarItemClick(toolbarItemView: ToolbarItemView, item: ToolbarItemView.Item) { clicked = item }
        })
        own.findViewById<View>(6).performClick()
        assertFalse(other.isFinishing)
        assertEquals(R.drawable.ic_arrow_back_dark_24, clicked!!.iconRes)
        assertEquals("Return", own.findViewById<View>(6).findViewById<TextView>(R.id.labelToolbarItemTextView).text.toString())
    }

    @Test
    fun toolbarContentSearchBackgroundAndSeparator() {
        val toolbar = attach(BriledorToolbarView(activity))
        val content = TextView(activity)
        // Setting a content view hides the title and places the view as the first child of the
        // content frame.
        toolbar.setContentView(content)
        assertEquals(View.GONE, toolbar.findViewById<View>(R.id.titleTextView).visibility)
        assertEquals(content, toolbar.findViewById<android.widget.FrameLayout>(R.id.contentToolbarFrameLayout).getChildAt(0))

        // setSearchView returns the search view it installs, shows the given drawable as its logo,
        // and here turns the bottom separator off.
        val search = toolbar.setSearchView(object : SearchView.Listener {}, R.drawable.ic_check_blue_48dp, isBottomSeparatorVisible = false)
        assertNotNull(search.findViewById<ImageView>(R.id.logoToolbarSearchImageView).drawable)
        assertFalse(toolbar.isBottomSeparatorVisible)
        toolbar.isBottomSeparatorVisible = true
        assertTrue(toolbar.isBottomSeparatorVisible)

        // The background accepts either a color int or a color resource, which is resolved through
        // the context.
        toolbar.setToolbarBackgroundColor(color = Color.RED)
        assertEquals(Color.RED, (toolbar.findViewById<View>(R.id.rootToolbarConstraintLayout).background as ColorDrawable).color)
        toolbar.setToolbarBackgroundColor(colorRes = R.color.textDark)
        assertEquals(activity.getColor(R.color.textDark), (toolbar.findViewById<View>(R.id.rootToolbarConstraintLayout).background as ColorDrawable).color)
    }

    @Test
    fun toolbarItemShowsItsItemAndHidesTheLabelInPortrait() {
        val view = attach(ToolbarItemView(activity))
        // Every field of the Item is applied: id, label text and color, tinted icon, disabled
        // state on the view and both its children, start and end padding, and max lines.
        view.item = ToolbarItemView.Item(7, label = "Label", labelColorRes = R.color.textDark, iconRes = R.drawable.ic_cancel_dark_24,
            iconTintRes = R.color.colorOrdissinaute, isEnabled = false, paddingStart = 11, paddingEnd = 13, maxLines = 1)
        val label = view.findViewById<TextView>(R.id.labelToolbarItemTextView)
        val icon = view.findViewById<ImageView>(R.id.iconToolbarItemImageView)
        assertEquals(7, view.id)
        assertEquals("Label", label.text.toString())
        assertEquals(activity.getColor(R.color.textDark), label.currentTextColor)
        assertNotNull(icon.drawable)
        assertNotNull(icon.colorFilter)
        assertFalse(view.isEnabled || icon.isEnabled || label.isEnabled)
        assertEquals(11, view.paddingStart)
        assertEquals(13, view.paddingEnd)
        assertEquals(1, label.maxLines)
        // In the default portrait configuration the label stays GONE even though it has text.
        assertEquals(View.GONE, label.visibility)

        // With the label hidden, a long click shows the label as a toast and reports the click as
        // handled.
        assertTrue(view.performLongClick())
        assertEquals("Label", ShadowToast.getTextOfLatestToast())

        // isLabelVisibleInPortrait brings the label back in portrait.
        view.item = ToolbarItemView.Item(7, label = "Label", isLabelVisibleInPortrait = true)
        assertEquals(View.VISIBLE, label.visibility)
    }

    @Test
    @Config(qualifiers = "land")
    fun toolbarItemShowsTheLabelInLandscapeWithoutLongClickToast() {
        val view = attach(ToolbarItemView(activity))
        view.item = ToolbarItemView.Item(7, label = "Label")
        // In landscape the label is shown, so a long click is not handled and no toast appears.
        assertEquals(View.VISIBLE, view.findViewById<TextView>(R.id.labelToolbarItemTextView).visibility)
        assertFalse(view.performLongClick())
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun searchViewReportsNormalizedTextAndCancels() {
        val texts = mutableListOf<String>()
        val search = attach(SearchView(activity))
        search.listener = object : SearchView.Listener {
            override fun onSearchViewText(searchView: SearchView, searchText: String) { texts += searchText }
        }
        val editText = search.findViewById<EditText>(R.id.searchToolbarSearchEditText)
        val cancel = search.findViewById<View>(R.id.cancelToolbarSearchToolbarItemView)
        // The text is reported trimmed and without accents, so " Élodie " becomes "Elodie", and
        // any text shows the cancel item.
        editText.setText(" Élodie ")
        assertEquals("Elodie", search.getSearchText())
        assertEquals(View.VISIBLE, cancel.visibility)

        // Cancel clears the field, hides itself and reports the empty string, so the listener has
        // seen two texts in order.
        cancel.performClick()
        assertEquals("", editText.text.toString())
        assertEquals(View.GONE, cancel.visibility)
        assertEquals(listOf("Elodie", ""), texts)
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun contactSearchBarSwitchesBetweenSearchAndCancel() {
        val texts = mutableListOf<String>()
        val focus = mutableListOf<Boolean>()
        var additional = 0
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.hintSearchBar, "Find a contact")
            .addAttribute(R.attr.additionalButtonVisible, "true")
            .addAttribute(R.attr.additionalButtonText, "Add")
            .build()
        val bar = attach(ContactSearchBarView(activity, attrs))
        bar.setListener(object : ContactSearchBarView.Listener {
            override fun onSearchBarText(searchBarView: ContactSearchBarView, searchText: String) { texts += searchText }
            override fun onSearchBarAdditionalButtonClick(searchBarView: ContactSearchBarView) { additional++ }
            override fun onSearchBarFocusChanged(searchBarView: ContactSearchBarView, hasFocus: Boolean) { focus += hasFocus }
        })
        // Advancing the main looper by one second runs any work the bar posted during setup before
        // the asserts read it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val editText = bar.findViewById<EditText>(R.id.textSearchBarTextView).apply { requestFocus() }
        val searchButton = bar.findViewById<IconButton>(R.id.searchBarSearchIconButton)
        assertEquals("Find a contact", bar.getSearchHint())
        assertTrue(bar.getAdditionalButtonVisible())
        assertEquals("Add", bar.findViewById<IconButton>(R.id.searchBarAdditionalIconButton).text.toString())
        assertEquals("Search", searchButton.text.toString())

        editText.setText("Zoé")
        // "Zoé" is reported once, as "Zoe".
        assertEquals(listOf("Zoe"), texts)
        // On this width the first tap turns Search into Cancel; the second clears the text and
        // turns it back.
        searchButton.performClick()
        assertEquals("Cancel", searchButton.text.toString())
        searchButton.performClick()
        assertEquals("", editText.text.toString())
        assertEquals("Search", searchButton.text.toString())
        // Over this sequence focus was gained once and then lost once.
        assertEquals(listOf(true, false), focus)

        bar.findViewById<View>(R.id.searchBarAdditionalIconButton).performClick()
        assertEquals(1, additional)
        // An empty result also switches the button to Cancel.
        bar.onSearchResultsEmpty()
        assertEquals("Cancel", searchButton.text.toString())
        editText.setText("x")
        bar.clearSearchText()
        assertEquals("", bar.getSearchText())
    }

    @Test
    fun contactSearchBarOnAPhoneAlsoClearsOnTheSecondTap() {
        // Without the sw600dp qualifier, two taps on the search button still end with the field
        // empty.
        val bar = attach(ContactSearchBarView(activity))
        val editText = bar.findViewById<EditText>(R.id.textSearchBarTextView)
        val searchButton = bar.findViewById<IconButton>(R.id.searchBarSearchIconButton)
        editText.setText("Zoé")
        searchButton.performClick()
        searchButton.performClick()
        assertEquals("", editText.text.toString())
    }

    @Test
    fun iconButtonTextIconAndAttributes() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.text, "Go")
            .addAttribute(R.attr.textColor, "#FF0000")
            .addAttribute(R.attr.textSize, "20px")
            .addAttribute(R.attr.icon, "@drawable/ic_check_blue_48dp")
            .build()
        val button = attach(IconButton(activity, attrs))
        val text = button.findViewById<TextView>(R.id.iconButtonTextTextView)
        val icon = button.findViewById<ImageView>(R.id.iconButtonIconImageView)
        assertEquals("Go", button.text.toString())
        assertEquals(Color.RED, text.currentTextColor)
        // A dimension given in px is used as is, with no density scaling, so the text size reads
        // 20.
        assertEquals(20f, text.textSize)
        assertEquals(View.VISIBLE, icon.visibility)

        button.setText(R.string.common_cancel)
        assertEquals("Cancel", button.text.toString())
        // Text of only spaces counts as blank and hides the text view with GONE.
        button.setText(text = "  ")
        assertEquals(View.GONE, text.visibility)
        // The button keeps a positive minimum width and height.
        assertTrue(button.minHeight > 0 && button.minWidth > 0)

        val bare = IconButton(activity)
        // Called with no argument, setIcon leaves the icon view GONE.
        bare.setIcon()
        assertEquals(View.GONE, bare.findViewById<View>(R.id.iconButtonIconImageView).visibility)
    }
}
