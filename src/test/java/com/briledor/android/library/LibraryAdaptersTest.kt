/*
 * Tests the library's recycler adapters inside a real RecyclerView attached to a Robolectric
 * activity. The row classes at the top are the views that the adapters create for each model type.
 * Each test updates an adapter and lays the list out at a fixed size so that rows exist, then
 * reads their texts. An observer records every notification the adapter sends, so the assertions
 * check both what is shown and which change events were raised.
 */
package com.briledor.android.library

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briledor.android.library.components.recycler_view.draggable2.DraggableBaseAdapter
import com.briledor.android.library.components.recycler_view.draggable2.DraggableItemView
import com.briledor.android.library.components.recycler_view.draggable2.SimpleItemTouchHelperCallback
import com.briledor.android.library.components.recycler_view.neww.AddButton
import com.briledor.android.library.components.recycler_view.neww.BaseAdapter2
import com.briledor.android.library.components.recycler_view.neww.DummyItem
import com.briledor.android.library.components.recycler_view.neww.DummyItemView
import com.briledor.android.library.components.recycler_view.neww.IntItem
import com.briledor.android.library.components.recycler_view.neww.ItemView2
import com.briledor.android.library.components.recycler_view.neww.StringIntItem
import com.briledor.android.library.components.recycler_view.neww.StringItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Has no members of its own; it only gives the row views below one shared listener type.
 */
interface RowListener : ItemView2.Listener

/** A caller's row: shows its model as text. */
class TextRowView(context: Context) : ItemView2<StringItem, RowListener>(context) {
    val textView = TextView(context).also { addView(it) }
    override fun update(model: StringItem) { super.update(model); textView.text = model.string }
}

/**
 * Serves as the header view in the first test and as the footer view in the second, so its
 * "header" prefix shows in either place.
 */
class IntHeaderView(context: Context) : ItemView2<IntItem, RowListener>(context) {
    val textView = TextView(context).also { addView(it) }
    override fun update(model: IntItem) { super.update(model); textView.text = "header ${model.value}" }
}

/**
 * isDraggableSelected is a plain field that the touch callback sets and resets; the last test
 * reads it back.
 */
class DraggableRowView(context: Context) : DraggableItemView<StringIntItem, RowListener>(context) {
    override val draggableTouchView: View = View(context).also { addView(it) }
    override var isDraggableSelected = false
}

/** The library's recycler adapters in a RecyclerView, as a caller sets them up. */
@RunWith(RobolectricTestRunner::class)
class LibraryAdaptersTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * With no item animator, added and removed rows take their places on the next layout, so
     * texts() sees only current rows.
     */
    private val recyclerView = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); itemAnimator = null }
    private val events = mutableListOf<String>()

    init {
        activity.setContentView(recyclerView)
    }

    /**
     * Measures and lays out at exactly 480 by 800. It is called after each update so the child
     * views reflect the adapter's contents.
     */
    private fun layout() {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        recyclerView.layout(0, 0, 480, 800)
    }

    /**
     * Only the two text-showing row types are read. Other views map to null and are dropped, which
     * is why the DummyItem footer never appears in the expected lists.
     */
    private fun texts() = (0 until recyclerView.childCount).mapNotNull {
        when (val child = recyclerView.getChildAt(it)) {
            is TextRowView -> child.textView.text.toString()
            is IntHeaderView -> child.textView.text.toString()
            else -> null
        }
    }

    /**
     * Each event is logged with its start position, and removals also with their count. This lets
     * one list of strings be compared against the exact notifications sent.
     */
    private fun observe(adapter: RecyclerView.Adapter<*>) = adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { events += "insert $positionStart" }
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { events += "remove $positionStart+$itemCount" }
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) { events += "change $positionStart" }
        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) { events += "move $fromPosition>$toPosition" }
    })

    @Test
    fun baseAdapter2ShowsHeaderAndItemsAndUpdatesThroughDiffUtil() {
        // The three classes are the item, header and footer views, in the order the two tests use
        // them.
        val adapter = BaseAdapter2(TextRowView::class.java, IntHeaderView::class.java, DummyItemView::class.java)
        recyclerView.adapter = adapter
        observe(adapter)
        val header = IntItem(1)
        adapter.update(listOf(StringItem("a"), StringItem("b")), header = header, footer = DummyItem())
        layout()
        assertEquals(listOf("header 1", "a", "b"), texts())
        // The DummyItem footer adds no row: the header plus two items make 3.
        assertEquals(3, adapter.itemCount)

        adapter.update(listOf(StringItem("a"), StringItem("c"), StringItem("b")), header = header)
        // Putting "c" between "a" and "b" gives a single insert at position 2, after the header at
        // 0 and "a" at 1. Nothing moves or changes, and dropping the DummyItem footer raises no
        // removal.
        assertEquals(listOf("insert 2"), events)
        layout()
        assertEquals(listOf("header 1", "a", "c", "b"), texts())

        adapter.clear()
        assertEquals(0, adapter.itemCount)
        // clear() reports one removal from position 0 covering 4 rows: the header plus three
        // items.
        assertEquals("remove 0+4", events.last())
    }

    @Test
    fun baseAdapter2WithAFooterAndNotifyItemChangedByModel() {
        // Here the header class is DummyItemView and the footer class is IntHeaderView, so the
        // IntItem footer renders after the row with the header prefix.
        val adapter = BaseAdapter2(TextRowView::class.java, DummyItemView::class.java, IntHeaderView::class.java)
        recyclerView.adapter = adapter
        val footer = IntItem(9)
        adapter.update(listOf(StringItem("x")), footer = footer)
        layout()
        assertEquals(listOf("x", "header 9"), texts())
        assertEquals(footer, adapter.getFooter())

        // The observer is registered after setup, so only the notify calls below are recorded.
        observe(adapter)
        adapter.notifyItemChanged(StringItem("x"))
        adapter.notifyItemChanged(StringItem("unknown"))
        // The lookup matches a new StringItem("x") instance, so rows are found by equality. A
        // model with no matching row sends no notification.
        assertEquals(listOf("change 0"), events)
        // A row's id comes from its model's adapterItemId.
        assertEquals(StringItem("x").adapterItemId, adapter.getItemId(0))
    }

    @Test
    fun addButtonInflatesItsLayout() {
        assertEquals("+", (AddButton(activity).getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun draggableAdapterUpdatesByEqualityMovesAndSwipes() {
        val adapter = DraggableBaseAdapter(recyclerView, DraggableRowView::class.java, object : RowListener {})
        recyclerView.adapter = adapter
        observe(adapter)
        val a = StringIntItem("a", 1); val b = StringIntItem("b", 2); val c = StringIntItem("c", 3)
        // Going from [a, b] to [b, c] removes a at 0 and inserts c at 1, with b shifting to 0. The
        // list is diffed by equality, not replaced wholesale.
        adapter.listItems = listOf(a, b)
        adapter.listItems = listOf(b, c)
        assertEquals(listOf("remove 0+1", "insert 1"), events)
        assertEquals(listOf(b, c), adapter.copyListItems)
        layout()

        // The callback is driven directly with view holders, as ItemTouchHelper would drive it,
        // with no touch events.
        val callback = SimpleItemTouchHelperCallback(adapter)
        val first = recyclerView.findViewHolderForAdapterPosition(0)!!
        val second = recyclerView.findViewHolderForAdapterPosition(1)!!
        // Moving position 0 onto 1 swaps b and c in the adapter's list, and the true result
        // accepts the move.
        assertTrue(callback.onMove(recyclerView, first, second))
        assertEquals(listOf(c, b), adapter.copyListItems)

        // Drag selection sets the row's selected flag and clearView resets it, while the row stays
        // draggable.
        callback.onSelectedChanged(first, ItemTouchHelper.ACTION_STATE_DRAG)
        assertTrue((first.itemView as DraggableRowView).isDraggableSelected)
        callback.clearView(recyclerView, first)
        assertFalse((first.itemView as DraggableRowView).isDraggableSelected)
        assertTrue((first.itemView as DraggableRowView).isDraggable)

        // Swiping a row removes it from the adapter, leaving one item.
        callback.onSwiped(recyclerView.findViewHolderForAdapterPosition(1)!!, ItemTouchHelper.END)
        assertEquals(1, adapter.itemCount)
    }
}
