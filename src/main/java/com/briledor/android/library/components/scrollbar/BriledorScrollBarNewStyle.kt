/*
 * Shows a vertical strip of letter entries beside a RecyclerView, highlights the entries that
 * cover the first letters of the visible rows, and scrolls the list when an entry is touched.
 * Scrolling flows from the RecyclerView's scroll listener into visibleRangeItems, whose change
 * callback runs update() to recolour the ItemTextView children. Touches flow from onTouch through
 * findViewAtPosition to scrollToPositionWithOffset on the list's LinearLayoutManager. Both paths
 * share data, listener and the RecyclerView, and visible row positions are used as indexes into
 * data, so attachData must get the same rows the adapter shows and listener must be set before the
 * first scroll or touch. Changing configuration rebuilds the strip through updateViews.
 */
package com.briledor.android.library.components.scrollbar

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briledor.android.library.R
import com.briledor.android.library.utils.AppearanceUtils
import com.briledor.android.library.utils.StringUtils
import com.briledor.android.library.utils.extensions.hide
import com.briledor.android.library.utils.extensions.setPadding
import com.briledor.android.library.utils.extensions.show
import java.util.ArrayList
import java.util.Locale

@Suppress("Unused")
internal class BriledorScrollBarNewStyle @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnTouchListener {

    companion object {
        /**
         * Builds entry labels: "0" first, then each letter A to Z appended to the last label until
         * it holds lettersByItem characters. With 2 this gives "0A", "BC", "DE" up to "YZ", 14
         * labels; with 1 it gives "0" plus 26 single letters.
         */
        fun generateConfigurationArray(lettersByItem: Int): Array<String> {
            val result = ArrayList<String>()
            result.add("0")
            var char = 'A'
            while (char <= 'Z') {
                val lastValue = result.lastOrNull()
                // A lettersByItem of 0 or less never allows appending, so each letter gets its own
                // label, the same as 1.
                if (lastValue != null && lastValue.length < lettersByItem) {
                    result[result.size - 1] = lastValue + char
                } else {
                    result.add(char.toString())
                }
                char++
            }
            return result.toTypedArray()
        }
    }

    /**
     * Set by attachRecyclerView and cleared by release; onTouch scrolls it only when its layout
     * manager is a LinearLayoutManager.
     */
    private var attachedRecyclerView: RecyclerView? = null

    /**
     * Supplies each row's display name; getFirstLetterOfItem dereferences it with !!, so it must
     * be set before any scroll or touch reaches data.
     */
    var listener: BriledorScrollBar.Listener? = null

    /**
     * The same instance is added in attachRecyclerView and removed in release, so removal matches
     * the registration.
     */
    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            onRecyclerViewScrolled(recyclerView)
        }
    }

    private val itemsLayout: LinearLayout

    /**
     * Copy of the rows given to attachData, indexed by adapter positions in update and searched in
     * order by onTouch.
     */
    private var data = mutableListOf<BriledorScrollBar.ListItem>()

    private val cornerRadius: Float

    var configuration: BriledorScrollBar.Configuration = BriledorScrollBar.Configuration.ONE_LETTER
        set(value) {
            field = value
            updateViews()
        }

    /**
     * Holds the first and last visible adapter positions; each change runs update through the
     * callback registered in init.
     */
    private val visibleRangeItems = ObservableField<Pair<Int, Int>>()

    /**
     * Number of entries in use; children past this index are hidden leftovers from a longer
     * configuration and getItemView ignores them.
     */
    private var itemsViewCount = 0

    init {
        this.itemsLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The touch listener sits on the inner layout, which fills this frame, so touches
            // anywhere on the strip reach onTouch.
            setOnTouchListener(this@BriledorScrollBarNewStyle)
            // Only top and bottom paddings are changed
            setPadding(null, context.resources.getDimensionPixelSize(R.dimen.default_padding_x0_5), null, context.resources.getDimensionPixelSize(R.dimen.default_padding_x0_5))
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        this.cornerRadius = AppearanceUtils.convertDpToPxFloat(context, 8)

        setBackgroundColor(ContextCompat.getColor(context, R.color.littleGrey))
        addView(itemsLayout)

        // Runs before the callback below exists; visibleRangeItems is still empty here, so the
        // update at its end returns at once.
        updateViews()

        visibleRangeItems.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                update()
            }
        })
        // Equals the number of entries just built, since no leftover children exist yet.
        itemsViewCount = itemsLayout.childCount
    }

    private fun createItem(item: String): View {
        return ItemTextView(context).apply {
            text = item
            includeFontPadding = false
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(context, R.color.textDark))
            setTypeface(typeface, Typeface.BOLD)
            textSize = 12f
        }
    }

    /**
     * Reuses existing children by index, adds weighted ones for extra labels, and hides surplus
     * children instead of removing them. Going from 27 single letters to 14 two-letter labels
     * relabels children 0 to 13 and hides 14 to 26.
     */
    private fun updateViews() {
        // Counts all children first so getItemView can reach every existing child while
        // relabelling.
        itemsViewCount = itemsLayout.childCount
        configuration.items.forEachIndexed { index, itemText ->
            val view = getItemView(index)
            if (view != null) {
                view.text = itemText
                // Cancel possible changes on item
                view.setItemSelected(false)
                view.show()
            } else {
                // Weight 1 on every entry shares the strip's height equally among them.
                itemsLayout.addView(createItem(itemText), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    weight = 1f
                }
                )
            }
        }
        val invisibleItemsCount = itemsViewCount - configuration.items.size
        if (invisibleItemsCount > 0) {
            for (index in (itemsViewCount - invisibleItemsCount) until itemsViewCount) {
                (itemsLayout.getChildAt(index) as? ItemTextView)?.setItemSelected(false)
                itemsLayout.getChildAt(index).hide()
            }
        }
        // From here on only the shown entries count, so update never recolours hidden ones.
        itemsViewCount = configuration.items.size
        update()
    }

    fun attachRecyclerView(recyclerView: RecyclerView) {
        attachedRecyclerView = recyclerView
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener)
    }

    /**
     * Replaces rather than appends, and does not refresh the highlight until the next scroll
     * changes the visible range.
     */
    fun attachData(data: List<BriledorScrollBar.ListItem>) {
        this.data.clear()
        this.data.addAll(data)
    }

    /**
     * Undoes attachRecyclerView; until then the RecyclerView holds the scroll listener, which
     * refers back to this view.
     */
    fun release() {
        attachedRecyclerView?.removeOnScrollListener(recyclerViewOnScrollListener)
        attachedRecyclerView = null
    }

    /**
     * Compares raw screen coordinates with each child's on-screen bounds, edges included, and
     * returns the first child containing the point, or null.
     */
    private fun findViewAtPosition(x: Int, y: Int): View? {
        itemsLayout.children.forEach {
            val location = IntArray(2)
            it.getLocationOnScreen(location)

            val viewX = location[0]
            val viewX2 = location[0] + it.width
            val viewY = location[1]
            val viewY2 = location[1] + it.height
            if (viewX > x || viewX2 < x || viewY > y || viewY2 < y) {
                // pass to next iteration of loop
            } else {
                return it
            }
        }
        return null
    }

    /**
     * Recomputes every highlight from the first letters of the first and last visible rows. A
     * position of -1, which LinearLayoutManager reports when nothing is visible, leaves the
     * highlight as it was.
     */
    private fun update() {
        val visibleRangeItems = visibleRangeItems.get() ?: return

        val visibleFirstIndex = visibleRangeItems.first
        val visibleLastIndex = visibleRangeItems.second
        if (visibleFirstIndex < 0 || visibleLastIndex < 0) {
            return
        }
        val firstLetter = getFirstLetterOfItem(data[visibleFirstIndex])
        val lastLetter = getFirstLetterOfItem(data[visibleLastIndex])
        // With visible rows running from C to F, "DE" is selected because D lies in the range, and
        // "BC" too because it contains C.
        for (index in 0 until itemsViewCount) {
            val view = getItemView(index)
            view!!.setItemSelected(view.isItemSelectedFor(firstLetter, lastLetter))
        }

        // At the top of the list, select the leading items up to the first selected one
        if (visibleFirstIndex == 0) {
            // Stops at the first entry already selected; if none is, every entry ends up selected.
            var index = 0
            var view = getItemView(index)!!
            while (!view.isItemSelected()) {
                view.setItemSelected(true)
                if (++index >= itemsViewCount) {
                    break
                }
                view = getItemView(index)!!
            }
        }

        // At the bottom of the list, select the trailing items up to the last selected one
        if (visibleLastIndex == data.size - 1) {
            var index = itemsViewCount - 1
            var view = getItemView(index)!!
            while (!view.isItemSelected()) {
                view.setItemSelected(true)
                // Returning here ends update, since nothing follows this loop.
                if (--index < 0) {
                    return
                }
                view = getItemView(index)!!
            }
        }
    }

    /**
     * Runs for every event of a gesture, so dragging along the strip keeps scrolling to the entry
     * under the finger.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event == null) {
            return false
        }
        // Raw coordinates are used because findViewAtPosition compares against on-screen
        // locations.
        val selectedView = findViewAtPosition(event.rawX.toInt(), event.rawY.toInt())
        if (selectedView != null) {
            var viewIndex = itemsLayout.indexOfChild(selectedView)
            var goNext: Boolean
            var atLeastOneChar = false
            // Walks from the touched entry towards the top until an entry holds a letter present
            // in data. The first matching letter of the entry gives the scroll, so for "BC" with
            // both letters present, the list ends at the first B item.
            do {
                val text = getItemView(viewIndex)!!.text

                for (letterIndex in text.indices) {
                    val letter = text[letterIndex]
                    val firstItemPosition = data.indexOfFirst { getFirstLetterOfItem(it) == letter }
                    if (firstItemPosition >= 0) {
                        atLeastOneChar = true
                        (attachedRecyclerView?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(firstItemPosition, 0)
                        break
                    }
                }
                if (atLeastOneChar) {
                    break
                }
                // Change value only if a char was not found
                goNext = viewIndex - 1 >= 0
                if (goNext) {
                    viewIndex -= 1
                }
            } while (goNext)

            // No entry from the touched one up to the top matched any row, so the list goes back
            // to its start.
            if (!atLeastOneChar) {
                (attachedRecyclerView?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
            }
        }

        // Consumes every event, including touches that land on no entry.
        return true
    }

    private fun onRecyclerViewScrolled(recyclerView: RecyclerView) {
        // The cast is unchecked, so the attached RecyclerView must use a LinearLayoutManager.
        val startItem = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val endItem = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()

        // Skip update if nothing has changed
        if ((visibleRangeItems.get()?.first == startItem && visibleRangeItems.get()?.second == endItem)) {
            return
        }
        visibleRangeItems.set(Pair(startItem, endItem))
    }

    /**
     * Maps a row to the character matched against entry labels: its normalized name upper-cased
     * with the default locale, with a leading digit turned into '0' so it falls under the "0"
     * entry. An empty name gives 'a'.
     */
    private fun getFirstLetterOfItem(listItem: BriledorScrollBar.ListItem): Char {
        val normalizedString = StringUtils.normalize(listener!!.getScrollBarItemName(context, listItem).toString()).uppercase(Locale.getDefault())
        if (normalizedString.isNotEmpty() && normalizedString[0] >= '0' && normalizedString[0] <= '9') {
            return '0'
        }
        if (normalizedString.isNotEmpty()) {
            return normalizedString[0]
        }
        return 'a'
    }

    /**
     * Bounded by itemsViewCount rather than the child count, so hidden surplus children give null;
     * a child that is not an ItemTextView makes the cast throw.
     */
    private fun getItemView(index: Int): ItemTextView? {
        return if (index < 0 || itemsViewCount <= index) {
            null
        } else {
            itemsLayout.getChildAt(index) as ItemTextView
        }
    }

    /**
     * Entry view that keeps its own selection flag and swaps background and text colours to match
     * it.
     */
    private class ItemTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : TextView(context, attrs, defStyleAttr) {

        private val backgroundSelectedItemColor: Int = ContextCompat.getColor(context, R.color.colorOrdissinaute)
        /**
         * Zero is a fully transparent colour, so unselected entries show the strip's grey
         * background.
         */
        private var backgroundItemColor: Int = 0
        private val textItemColor: Int = ContextCompat.getColor(context, R.color.textDark)
        private val textItemSelectedColor: Int = ContextCompat.getColor(context, R.color.textLight)
        private var selected = false

        fun isItemSelected(): Boolean {
            return selected
        }

        fun setItemSelected(value: Boolean) {
            this.selected = value
            setBackgroundColor(if (this.selected) backgroundSelectedItemColor else backgroundItemColor)
            setTextColor(if (this.selected) textItemSelectedColor else textItemColor)
        }

        /**
         * Compares character codes, so the inclusive range from cStart to cEnd only matches labels
         * written in the same case as the bounds.
         */
        fun isItemSelectedFor(cStart: Char, cEnd: Char): Boolean {
            val contains = text.contains(cStart) || text.contains(cEnd)
            if (contains) {
                return contains
            }
            for (c in text) {
                if (cStart <= c && cEnd >= c) {
                    return true
                }
            }
            return false
        }
    }
}
