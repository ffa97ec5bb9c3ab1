/*
 * Provides a vertical index bar for a RecyclerView, with one equally tall text cell for each entry
 * of the chosen Configuration. As the list scrolls, the scroll listener stores the first and last
 * visible positions in visibleRangeItems, and its change callback runs update() to highlight the
 * cells covering those rows' first letters. A touch on itemsLayout maps the raw screen point to a
 * cell and scrolls the list to the first item in data whose first letter is in that cell, falling
 * back to earlier cells. listener, attachData and attachRecyclerView must be set before scrolling
 * or touching, because first letters come from the force-unwrapped listener and visible positions
 * index into data; release detaches the scroll listener.
 */
package com.briledor.android.library.components.scrollbar

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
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
import com.briledor.android.library.utils.extensions.show

import java.util.Locale

class BriledorScrollBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnTouchListener {

    companion object {
        /**
         * Groups "0" and the letters A to Z into items of at most [lettersByItem] characters.
         */
        fun generateConfigurationArray(lettersByItem : Int) : Array<String> {
            // Worked example for lettersByItem = 2: "0" takes A to become "0A", then pairs follow
            // ("BC", "DE" … "XY"), and "Z" is left alone, giving 14 groups; 1 gives 27 groups and
            // 3 gives 9 ("0AB" … "XYZ").
            return mutableListOf<String>().apply {
                add("0")
                ('A'..'Z').forEach {
                    // A letter joins the last group while that group is shorter than
                    // lettersByItem; otherwise it starts a new group.
                    lastOrNull()?.let {lastElement ->
                        if(lastElement.length < lettersByItem) {
                            set(size - 1, lastElement + it)
                        } else {
                            add(it.toString())
                        }
                    } ?: run {
                        add(it.toString())
                    }
                }
            }.toTypedArray()
        }
    }

    /**
     * A cell whose background switches between the selected color and color int 0 (fully
     * transparent), so the layout's dark background shows when it is not selected.
     */
    private class ItemTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TextView(context, attrs, defStyleAttr) {
        private var backgroundItemColor: Int = 0

        var isItemSelected = false
            set(value) {
                field = value
                setBackgroundColor(if (value) backgroundSelectedItemColor else backgroundItemColor)
            }

        private var backgroundSelectedItemColor: Int = ContextCompat.getColor(context, R.color.colorOrdissinaute)

        /**
         * Returns true if the cell holds either bound letter, or any of its letters lies between
         * them inclusive; e.g. cell "BC" with range 'A'..'D' matches on 'B', and the endpoint
         * check still matches if cStart sorts after cEnd.
         */
        fun isItemSelectedFor(cStart: Char, cEnd: Char): Boolean {
            var found = text.contains(cStart) || text.contains(cEnd)

            if (found) {
                return found
            }

            for (char in text) {
                if (cStart <= char && cEnd >= char) {
                    found = true
                    break
                }
            }

            return found
        }
    }

    /**
     * Cell counts are 27, 14 and 9 respectively.
     */
    enum class Configuration(val items: Array<String>) {
        ONE_LETTER(generateConfigurationArray(1)),
        TWO_LETTERS(generateConfigurationArray(2)),
        THREE_LETTERS(generateConfigurationArray(3))
    }

    interface ListItem

    /**
     * Supplies the display name whose first character decides which cell an item belongs to.
     */
    interface Listener {
        fun getScrollBarItemName(context: Context, listItem: ListItem): CharSequence
    }


    private var attachedRecyclerView: RecyclerView? = null
    /**
     * Kept as a field so release can remove the same instance it added.
     */
    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            onRecyclerViewScrolled(recyclerView)
        }
    }
    /**
     * Receives all touches for the bar; the cells inside it set no listener of their own.
     */
    private val itemsLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setOnTouchListener(this@BriledorScrollBar)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundDark))
    }
    private var data : MutableList<ListItem> = mutableListOf()
    var listener: Listener? = null
    private val cornerRadius: Float
    /**
     * Changing the configuration rebuilds the cells at once.
     */
    var configuration: Configuration = Configuration.ONE_LETTER
        set(value) {
            field = value
            updateViews()
        }

    /**
     * Adapter positions of the first and last visible rows; null until the first scroll, and each
     * set triggers update() through the callback registered in init.
     */
    private val visibleRangeItems = ObservableField<Pair<Int, Int>?>()

    /**
     * Number of cells in use; children past it stay in the layout, hidden, so they can be reused.
     */
    private var itemsViewCount: Int = 0


    /**
     * The order matters: cornerRadius must be set before the outline provider can read it, and
     * updateViews needs configuration and itemsViewCount, which are declared above.
     */
    init {
        addView(itemsLayout)

        cornerRadius = AppearanceUtils.convertDpToPxFloat(context, 16)

        updateViews()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            outlineProvider = object : ViewOutlineProvider() {

                override fun getOutline(view: View, outline: Outline?) {
                    // The rectangle starts at minus cornerRadius, so its left corners fall outside
                    // the view and only the right-hand corners show as rounded.
                    outline?.setRoundRect(-cornerRadius.toInt(), 0, view.width, view.height, cornerRadius)
                }
            }
            clipToOutline = true
        }


        visibleRangeItems.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {

            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                update()
            }
        })

        itemsViewCount = itemsLayout.childCount
    }

    private fun createItem(item : String): View = ItemTextView(context).apply {
        text = item
        includeFontPadding = false
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setTypeface(typeface, Typeface.BOLD)
        textSize = 12F
    }

    /**
     * Cells are reused by index; itemsViewCount is reset to childCount first so getItemView can
     * reach hidden cells. E.g. going from ONE_LETTER to THREE_LETTERS reuses cells 0 to 8 and
     * hides cells 9 to 26; going back shows all 27 again.
     */
    private fun updateViews() {
        itemsViewCount = itemsLayout.childCount
        for(item in configuration.items.withIndex()) {
            getItemView(item.index)?.let {
                it.text = item.value
                it.isItemSelected = false
                it.show()
            } ?: kotlin.run {
                // A weight of 1 makes every cell share the bar's height equally.
                itemsLayout.addView(
                        createItem(item.value),
                        LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                            .apply {
                                weight = 1F
                            })
            }
        }

        // Deselects and hides the children from the new item count up to the old count.
        val viewsToRemove = itemsViewCount - configuration.items.size
        if(viewsToRemove > 0) {
            for(i in (itemsViewCount - viewsToRemove) until  itemsViewCount) {
                itemsLayout.getChildAt(i).apply {
                    (this as? ItemTextView)?.run {
                        isItemSelected = false
                    }
                    hide()
                }
            }
        }

        itemsViewCount = configuration.items.size
    }

    /**
     * Must be called to attach a RecyclerView. This helps BriledorScrollBar to know which areas are visible by the user
     */
    fun attachRecyclerView(recyclerView : RecyclerView) {
        attachedRecyclerView = recyclerView
        attachedRecyclerView?.addOnScrollListener(recyclerViewOnScrollListener)
    }

    /**
     * Positions in this list must match adapter positions, since visible indices are looked up
     * here; highlights refresh only on the next change of visible range.
     */
    fun attachData(data: List<ListItem>) {
        this.data.clear()
        this.data.addAll(data)
    }

    fun release() {
        attachedRecyclerView?.removeOnScrollListener(recyclerViewOnScrollListener)
        attachedRecyclerView = null
    }

    /**
     * Compares raw screen coordinates with each child's on-screen bounds, edges included, and
     * returns the first hit, so a point on a shared border goes to the upper cell.
     */
    private fun findViewAtPosition(x: Int, y: Int): View? {
        itemsLayout.children.find {
            val viewLocation = IntArray(2)
            it.getLocationOnScreen(viewLocation)
            val left = viewLocation[0]
            val right = viewLocation[0] + it.width
            val top = viewLocation[1]
            val bottom = viewLocation[1] + it.height
            left <= x && right >= x && top <= y && bottom >= y
        }?.let { return it }
        return null
    }

    /**
     * Does nothing unless both positions are valid indices of data, e.g. when the list is empty
     * and a visible position is -1.
     */
    private fun update() {
        visibleRangeItems.get()?.let { visibleRange ->
            if(visibleRange.first >=0 && visibleRange.first < data.size && visibleRange.second >= 0 && visibleRange.second < data.size) {
                val firstChar = getFirstLetterOfItem(data[visibleRange.first])
                val lastChar = getFirstLetterOfItem(data[visibleRange.second])

                (0 until itemsViewCount).forEach {
                    getItemView(it)?.let { it.isItemSelected = it.isItemSelectedFor(firstChar, lastChar) }
                }

                // When the top row is visible, selects cells from the first one downward until an
                // already-selected cell is reached; e.g. if the list starts at 'C', cells "0", "A"
                // and "B" light up too.
                if (visibleRange.first == 0) {
                    var currentItemView = getItemView(0)
                    var index = 0
                    while (!(currentItemView?.isItemSelected!!)) {
                        currentItemView.isItemSelected = true

                        ++index
                        if(index < itemsViewCount) {
                            currentItemView = getItemView(index)
                        } else {
                            break
                        }
                    }
                }

                // Does the same from the last cell upward when the bottom row is visible.
                if (visibleRange.second == data.size - 1) {
                    var currentItemView = getItemView(itemsViewCount - 1)
                    var index = itemsViewCount - 1
                    while (!(currentItemView?.isItemSelected!!)) {
                        currentItemView.isItemSelected = true
                        --index
                        if(index  >= 0) {
                            currentItemView = getItemView(index)
                        } else {
                            break
                        }

                    }
                }

            }
        }
    }

    /**
     * Handles every action the same way, so dragging keeps re-targeting the list; returns false
     * only for a null event or when the touched child is beyond itemsViewCount.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        event?.let {
            findViewAtPosition(it.rawX.toInt(), it.rawY.toInt())?.let { view ->
                var currentIndex = itemsLayout.indexOfChild(view)
                var found = false
                // Walks back from the touched item until one of its letters matches an item of the list
                while (!found && currentIndex >= 0) {
                    getItemView(currentIndex)?.text?.let { text ->
                        for (it in text.indices) {
                            val char = text[it]
                            val itemIndex = data.indexOfFirst { listItem -> getFirstLetterOfItem(listItem) == char }
                            if (itemIndex >= 0) {
                                found = true
                                (attachedRecyclerView?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(itemIndex, 0)
                                break
                            }
                        }
                        if (!found) {
                            --currentIndex
                        }
                    } ?: run {
                        return false
                    }
                }

                if(!found) {
                    (attachedRecyclerView?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
                }
                return true
            }
            return true
        } ?: return false
    }

    /**
     * Requires a LinearLayoutManager, since the cast throws for any other manager; a new Pair is
     * stored only when either position changes, so update() runs once per distinct range.
     */
    private fun onRecyclerViewScrolled(recyclerView: RecyclerView) {
        val firstItemIndex = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val lastItemIndex = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()

        if((visibleRangeItems.get()?.first != firstItemIndex) || (visibleRangeItems.get()?.second != lastItemIndex)) {

            visibleRangeItems.set(Pair(
                firstItemIndex,
                lastItemIndex
            ))
        }
    }

    /**
     * Uppercases the normalized name with the default locale. Any leading digit becomes '0' so it
     * matches the "0" cell, and an empty name yields lowercase 'a', which no cell character ever
     * equals in onTouch.
     */
    private fun getFirstLetterOfItem(listItem: ListItem): Char {
        return StringUtils.normalize(
            listener!!.getScrollBarItemName(context, listItem).toString())
            .uppercase(Locale.getDefault())
            .let {
                if(it.isNotEmpty()) {
                    if (it[0] in '0'..'9') {
                        '0'
                    } else {
                        it[0]
                    }
                } else {
                    'a'
                }
            }
    }

    /**
     * The bound is itemsViewCount, not childCount, so hidden trailing cells are out of reach; the
     * cast holds because only createItem adds children.
     */
    private fun getItemView(index: Int): ItemTextView? {
        return if (index >= 0 && itemsViewCount > index) {
            itemsLayout.getChildAt(index) as ItemTextView
        } else {
            null
        }
    }
}
