/*
 * Backs a RecyclerView with a mutable list of models whose rows can be reordered or removed by
 * drag and drop through an ItemTouchHelper attached in the constructor. Callers replace the data
 * through the write-only listItems setter. That setter removes missing models one at a time, swaps
 * in the new list, then notifies inserts or changes by comparing positions with a copy of the old
 * list. Rows are built by reflection, bound from _listItems, and start a drag when their handle is
 * touched down. onItemMove and onItemDismiss apply moves and removals to _listItems and notify the
 * matching change.
 */
package com.briledor.android.library.components.recycler_view.draggable2

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MotionEventCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.briledor.android.library.components.recycler_view.ItemModel
import com.briledor.android.library.components.recycler_view.neww.ItemView2
import com.briledor.android.library.utils.GeLog
import java.util.Collections

open class DraggableBaseAdapter<
        MODEL : ItemModel,
        LISTENER : ItemView2.Listener,
        VIEW : DraggableItemView<MODEL, LISTENER>>(
    recyclerView: RecyclerView,
    private val itemViewClazz: Class<VIEW>,
    var itemViewListener: LISTENER
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    ItemTouchHelperAdapter {

    internal val _listItems: ArrayList<MODEL> = ArrayList()
    /**
     * The getter returns _listItems itself behind the read-only List type, so later changes to the
     * adapter's list show through.
     */
    val copyListItems: List<MODEL> get() = _listItems

    private val itemTouchHelper: ItemTouchHelper

    // attach the drag and drop touch handling to the recycler view
    init {
        val swipeTouchHelper = ItemTouchHelper(SimpleItemTouchHelperCallback(this)).also {
            it.attachToRecyclerView(recyclerView)
        }

        itemTouchHelper = swipeTouchHelper
    }

    /**
     * Each recursion removes the first current model that has no equal in newList and notifies
     * that removal at its index. Example: current [A,B,C] and new [A,C]: B is found at 1, removed,
     * and notifyItemRemoved(1) is sent. The next pass finds nothing and stops.
     */
    private fun cleanDeletedItems(newList: List<MODEL>) {

        // toList runs the search over a snapshot of the current list.
        val deleted: MODEL? = _listItems.toList().firstOrNull {
            val index = newList.indexOf(it)
            index == -1
        }
        if (deleted != null) {
            val index = _listItems.indexOf(deleted)
            _listItems.removeAt(index)
            notifyItemRemoved(index)
            cleanDeletedItems(newList)
        }
    }

    /**
     * Write-only: reading throws, so subclasses read _listItems instead.
     */
    var listItems: List<MODEL>
        get() {
            throw RuntimeException(
                "You can't access to list instance directly," +
                    "use a custom adapter and _listItems property"
            )
        }
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            // The first fill adds everything and does one full refresh.
            if (_listItems.isEmpty()) {
                _listItems.addAll(value)
                notifyDataSetChanged()
            }
            else {
                cleanDeletedItems(value)

                // The snapshot is taken after the removals, so old positions are those left after
                // cleanDeletedItems.
                val oldList: ArrayList<MODEL> = ArrayList()
                oldList.addAll(_listItems)
                _listItems.clear()
                _listItems.addAll(value)

                // Each new model is looked up in oldList by equals. If it is absent, it is
                // inserted. If it sits at the same index, it is skipped. Otherwise it has moved,
                // so its new position is redrawn. Example: old [A,C] and new [C,A,D]: C and A are
                // notified as changed at 0 and 1, and D as inserted at 2.
                value.forEachIndexed { position, model ->
                    val oldPosition = oldList.indexOf(model)
                    val oldModel = oldList.getOrNull(oldPosition)
                    if (oldPosition == -1) {
                        notifyItemInserted(position)
                        GeLog.d("Gelog", "AppsFragment - setupViewModel: INSERTED")
                    } else if (oldModel == model && position == oldPosition) {
                        // ne rien faire
                        GeLog.d("Gelog", "AppsFragment - setupViewModel: NOTHING TO DO")
                    } else {
                        // mettre à jour
                        notifyItemChanged(position)
                        GeLog.d("Gelog", "AppsFragment - setupViewModel: UPDATED")
                    }
                }
            }
        }

    /**
     * Uses the first constructor of itemViewClazz that takes exactly one parameter, passes it the
     * parent's context, and gives the view the shared listener. It throws if no such constructor
     * exists. viewType is ignored, so every row uses the same view class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        for (constructor in itemViewClazz.constructors) {
            val parameterTypes = constructor.parameterTypes
            if (parameterTypes.size == 1) {
                val view = constructor.newInstance(parent.context) as DraggableItemView<MODEL, LISTENER>
                view.listener = itemViewListener
                return ViewHolder(view)
            }
        }

        throw RuntimeException("Fail construct item view")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions outside the list bind nothing.
        if (position >= 0 && position < _listItems.size) {
            (holder.itemView as DraggableItemView<MODEL, LISTENER>).update(_listItems[position])

            (holder.itemView as DraggableItemView<MODEL, LISTENER>).isDraggable = true

            (holder.itemView as DraggableItemView<MODEL, LISTENER>).draggableTouchView?.setOnTouchListener { _, event ->
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    // Starting the drag on ACTION_DOWN of the handle lets a row be dragged without
                    // a long press.
                    itemTouchHelper.startDrag(holder)
                }
                // Returning false leaves the touch event unconsumed.
                false
            }
        }
    }

    override fun getItemCount() = _listItems.size

    /**
     * Throws IndexOutOfBoundsException for positions outside the list.
     */
    fun getItemAt(position: Int): MODEL {
        return _listItems[position]
    }

    fun notifyItemChanged(model: MODEL) {
        // Redraws the row that holds an equal model and does nothing when no equal model is in the
        // list.
        val indexOf = _listItems.indexOf(model)
        if (indexOf >= 0 && indexOf < _listItems.size) {
            notifyItemChanged(indexOf)
        }
    }

    // -------------------------------------------------------------------------------------
    // Drag and drop

    override fun getItemId(position: Int): Long {
        // The item id comes from the model's adapterItemId. RecyclerView uses it only when stable
        // ids are enabled.
        return _listItems[position].adapterItemId
    }

    /**
     * Item data is being moved
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // A swap matches notifyItemMoved when the positions are adjacent, as in one step of a
        // drag.
        Collections.swap(_listItems, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    /**
     * Item has been dismissed
     */
    override fun onItemDismiss(position: Int) {
        // position must lie within the list, or removeAt throws.
        _listItems.removeAt(position)
        notifyItemRemoved(position)
    }

    // ------------------------------------------------------------------------------------------
    // View holder

    class ViewHolder<
            MODEL : ItemModel,
            LISTENER : ItemView2.Listener,
            VIEW : DraggableItemView<MODEL, LISTENER>>(itemView: VIEW) :
        RecyclerView.ViewHolder(itemView),
        ItemTouchHelperViewHolder {

        /**
         * Sets the view's draggable-selected state, and onItemClear resets it.
         */
        override fun onItemSelected() {
            (itemView as DraggableItemView<MODEL, LISTENER>).isDraggableSelected = true
        }

        override fun onItemClear() {
            (itemView as DraggableItemView<MODEL, LISTENER>).isDraggableSelected = false
        }
    }
}
