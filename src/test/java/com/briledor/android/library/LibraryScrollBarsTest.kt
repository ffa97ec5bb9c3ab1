/*
 * Drives the library's letter scroll bars against a RecyclerView of ten names inside a Robolectric
 * activity. Each test puts a bar beside the list, forces a fixed 480x300 layout, touches letter
 * views, and reads the first visible position to see where the list went. JUnit builds a new test
 * instance for every test, so the activity, list, adapter and root layout start fresh each time.
 * ScrollBarViewManager is checked on its own for index tags, colors, list sizes and release. The
 * string comparator is checked for the order it gives a mixed list.
 */
package com.briledor.android.library

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briledor.android.library.components.scrollbar.BriledorScrollBar
import com.briledor.android.library.components.scrollbar.BriledorScrollBarNewStyle
import com.briledor.android.library.components.scrollbar.StringBriledorScrollBarComparator
import com.briledor.android.library.ui.scroll_bar.ScrollBarViewManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.text.Collator

/**
 * Wraps a name so it can be handed to the bars as a list item; the listeners in the tests cast
 * items back to it to read the string.
 */
data class Name(val name: String) : BriledorScrollBar.ListItem

/** The letter scroll bars beside a list of names. */
@RunWith(RobolectricTestRunner::class)
class LibraryScrollBarsTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * Taken in order, these names put A at position 0, B at 2, C at 4, D at 6 and Z at 8; no name
     * starts with a letter from E to Y.
     */
    private val names = listOf("Alice", "Anna", "Bob", "Bruno", "Chloé", "Claire", "David", "Denis", "Zoe", "Zora").map { Name(it) }
    private val root = LinearLayout(activity)
    private val recyclerView = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity)
        adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // Rows are 100px TextViews, so three rows fill the 300px-high list, and scrolling by
            // 100px moves the first visible position by one.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(TextView(parent.context).apply { height = 100 }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) { (holder.itemView as TextView).text = names[position].name }
            override fun getItemCount() = names.size
        }
    }

    /** Puts the bar beside the list, as a screen with a letter bar lays them out. */
    private fun besideTheList(bar: View) {
        // The list takes all the width the 40px bar leaves (weight 1), and both are 300px high,
        // matching the height that layout() forces.
        root.addView(recyclerView, LinearLayout.LayoutParams(0, 300, 1f))
        root.addView(bar, LinearLayout.LayoutParams(40, 300))
        activity.setContentView(root)
    }

    /**
     * Measures and lays out the root at exactly 480x300 by hand; the tests call it after every
     * scroll or touch so the list has placed its rows before first() or a highlight is read.
     */
    private fun layout() {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 300)
    }

    /**
     * Returns the adapter position of the topmost row that is at least partly visible, which is
     * the value every scroll assert compares.
     */
    private fun first() = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

    /**
     * Sends a single ACTION_DOWN, with no MOVE or UP after it, at the center of target in screen
     * coordinates; the tests pass a bar's letter container as view and one of its letters as
     * target.
     */
    private fun touch(view: View, target: View) {
        val location = IntArray(2).also { target.getLocationOnScreen(it) }
        val x = location[0] + target.width / 2f
        val y = location[1] + target.height / 2f
        // Events obtained here carry the same raw and local coordinates; the bar reads the raw ones.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0))
    }

    @Test
    fun briledorScrollBarConfigurations() {
        val scrollBar = BriledorScrollBar(activity)
        val items = scrollBar.getChildAt(0) as LinearLayout
        // Counts only VISIBLE children, so the asserts see the labels a configuration shows rather
        // than every child of the container.
        fun visible() = (0 until items.childCount).map { items.getChildAt(it) }.filter { it.visibility == View.VISIBLE }.map { (it as TextView).text.toString() }
        // The default shows one label per character, "0" then A to Z, so 27.
        assertEquals(27, visible().size)
        scrollBar.configuration = BriledorScrollBar.Configuration.TWO_LETTERS
        assertEquals(listOf("0A", "BC"), visible().take(2))
        // Pairing the 27 characters from "0" gives ceil(27 / 2) = 14 labels.
        assertEquals(14, visible().size)
        scrollBar.configuration = BriledorScrollBar.Configuration.THREE_LETTERS
        // Groups of three give 27 / 3 = 9 labels, the last one XYZ.
        assertEquals(9, visible().size)
        assertEquals("XYZ", visible().last())
    }

    @Test
    fun briledorScrollBarHighlightsTheVisibleRangeAndScrollsOnTouch() {
        val scrollBar = BriledorScrollBar(activity)
        besideTheList(scrollBar)
        scrollBar.listener = object : BriledorScrollBar.Listener {
            override fun getScrollBarItemName(context: Context, listItem: BriledorScrollBar.ListItem) = (listItem as Name).name
        }
        scrollBar.attachData(names)
        scrollBar.attachRecyclerView(recyclerView)
        layout()
        recyclerView.scrollBy(0, 1)
        layout()

        val items = scrollBar.getChildAt(0) as LinearLayout
        // Keeps the letters painted with the highlight color; with the list near its top, showing
        // Alice, Anna, Bob and Bruno, the assert expects 0, A and B.
        val selected = (0 until items.childCount).filter { (items.getChildAt(it).background as? ColorDrawable)?.color == activity.getColor(R.color.colorOrdissinaute) }
            .map { (items.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("0", "A", "B"), selected)

        // Children run 0, A, B, C, D, so child 4 is D, and its first name, David, sits at position
        // 6.
        touch(items, items.getChildAt(4)) // "D"
        layout()
        assertEquals(6, first())
        touch(items, items.getChildAt(0)) // "0": no item, back to the top
        layout()
        assertEquals(0, first())
    }

    @Test
    fun bothBarsGoToTheFirstLetterWithItemsOfATouchedGroup() {
        // One listener serves both bars.
        val names = object : BriledorScrollBar.Listener {
            override fun getScrollBarItemName(context: Context, listItem: BriledorScrollBar.ListItem) = (listItem as Name).name
        }
        // With TWO_LETTERS on both bars, child 1 of each is the BC group.
        val bar = BriledorScrollBar(activity).apply { listener = names; configuration = BriledorScrollBar.Configuration.TWO_LETTERS }
        val newStyle = BriledorScrollBarNewStyle(activity).apply { listener = names; configuration = BriledorScrollBar.Configuration.TWO_LETTERS }
        besideTheList(bar)
        root.addView(newStyle, LinearLayout.LayoutParams(40, 300))
        layout()
        // Touched before a list is attached, neither bar has anything to scroll.
        for (items in listOf(bar, newStyle).map { it.getChildAt(0) as LinearLayout }) touch(items, items.getChildAt(1))
        bar.attachData(this.names); bar.attachRecyclerView(recyclerView)
        newStyle.attachData(this.names); newStyle.attachRecyclerView(recyclerView)
        // Each pass first scrolls the list to its end, so the touch has to move it back up.
        for (items in listOf(bar, newStyle).map { it.getChildAt(0) as LinearLayout }) {
            recyclerView.scrollToPosition(9)
            layout()
            touch(items, items.getChildAt(1)) // "BC"
            layout()
            // BC leads to its first letter that has items, B, whose first name, Bob, is at
            // position 2.
            assertEquals(2, first())
        }
    }

    @Test
    fun scrollBarViewManagerIndexesHighlightsScrollsAndReleases() {
        // A plain FrameLayout stands beside the list, and the manager fills it with its own letter
        // views.
        val bar = FrameLayout(activity)
        besideTheList(bar)
        layout()
        val collator = Collator.getInstance()
        // Letters map to the first position of their names in the list, keyed by collation keys
        // from the default-locale Collator.
        val indexes = mapOf("A" to 0, "B" to 2, "C" to 4, "D" to 6, "Z" to 8).mapKeys { collator.getCollationKey(it.key) }
        val manager = ScrollBarViewManager()
        val listener = object : ScrollBarViewManager.RecyclerViewItemIndexKeyListener {
            override fun getRecyclerView(): RecyclerView = this@LibraryScrollBarsTest.recyclerView
            override fun getScrollBarViewGroup(): ViewGroup = bar
        }
        // VERY_LONG gives one view per character, "0" then A to Z, so the container holds the 27
        // views counted below.
        manager.initializeOrUpdate(activity, listener, indexes, ScrollBarViewManager.ListSize.VERY_LONG, 0xFFFF0000.toInt(), 0xFF000000.toInt())
        val letters = bar.findViewById<LinearLayout>(R.id.common_scroll_bar_view_sub_views)
        assertEquals(27, letters.childCount)
        assertEquals(8, letters.getChildAt(5).tag) // "E" looks ahead to the next indexed letter, "Z"
        // The list is at its top here, showing A and B rows; A (child 1) carries the first color
        // passed at init and D (child 4) the second.
        assertEquals(0xFFFF0000.toInt(), (letters.getChildAt(1).background as ColorDrawable).color)
        assertEquals(0xFF000000.toInt(), (letters.getChildAt(4).background as ColorDrawable).color)

        layout()
        // The y lies 1px inside D's top edge in the container's own coordinates, so onTouch
        // resolves it to D and scrolls to D's index, 6.
        manager.onTouch(letters, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, letters.getChildAt(4).y + 1, 0))
        layout()
        assertEquals(6, first())

        // SMALL regroups the letters into steps of four after "0", leaving 8 views labelled with
        // each group's first letter.
        manager.updateListSize(activity, ScrollBarViewManager.ListSize.SMALL)
        assertEquals(listOf("0", "A", "E", "I", "M", "Q", "U", "Y"), (0 until letters.childCount).map { (letters.getChildAt(it) as TextView).text.toString() })
        manager.release()
        manager.updateListSize(activity, ScrollBarViewManager.ListSize.LONG)
        assertEquals(8, letters.childCount)
        recyclerView.scrollBy(0, -100) // no listener of the released manager is left to run
        // From position 6, one 100px row back up gives 5.
        assertEquals(5, first())
    }

    @Test
    fun comparatorOrdersNullDigitsLettersOthersAndBlanks() {
        @Suppress("UNCHECKED_CAST")
        val sorted = mutableListOf(" ", "zoe", "Élodie", "#tag", "42", null, "alice", "10") as MutableList<String>
        java.util.Collections.sort(sorted, StringBriledorScrollBarComparator())
        // Expected order: null first, then digit strings, then words starting with a letter
        // regardless of case or accent, then a leading symbol, and the blank string last.
        assertEquals(listOf(null, "10", "42", "alice", "Élodie", "zoe", "#tag", " "), sorted)
    }
}
