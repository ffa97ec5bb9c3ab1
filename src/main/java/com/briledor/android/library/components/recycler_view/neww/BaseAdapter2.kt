/*
 * A RecyclerView adapter that shows item models with an optional header model in front and an
 * optional footer model at the end, each drawn by a view class given at construction. update
 * merges the three into one flat list and pushes changes either as a full refresh or through a
 * DiffUtil diff. getItemViewType maps positions back to header, footer or item. onCreateViewHolder
 * builds the matching view by reflection, and onBindViewHolder hands it the model at that
 * position. Passing DummyItemView as the header or footer class turns that slot off.
 */
package com.briledor.android.library.components.recycler_view.neww

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.briledor.android.library.components.recycler_view.ItemModel

class BaseAdapter2<
        ITEM_MODEL,
        ITEM_LISTENER,
        ITEM_VIEW: ItemView2<ITEM_MODEL, ITEM_LISTENER>,

        HEADER_MODEL,
        HEADER_LISTENER,
        HEADER_VIEW: ItemView2<HEADER_MODEL, HEADER_LISTENER>,

        FOOTER_MODEL,
        FOOTER_LISTENER,
        FOOTER_VIEW: ItemView2<FOOTER_MODEL, FOOTER_LISTENER>>(
        private val itemViewClazz: Class<ITEM_VIEW>,
        private val headerViewClazz: Class<HEADER_VIEW>,
        private val footerViewClazz: Class<FOOTER_VIEW>,

        var itemViewListener: ITEM_LISTENER? = null,
        var headerViewListener: HEADER_LISTENER? = null,
        var footerViewListener: FOOTER_LISTENER? = null
): RecyclerView.Adapter<RecyclerView.ViewHolder>() where
        ITEM_MODEL: ItemModel,
        HEADER_MODEL: ItemModel,
        FOOTER_MODEL: ItemModel,

        ITEM_LISTENER: ItemView2.Listener,
        HEADER_LISTENER: ItemView2.Listener,
        FOOTER_LISTENER: ItemView2.Listener {

    companion object {
        private const val LOG = true
        private const val VIEW_TYPE_ITEM = 1
        private const val VIEW_TYPE_HEADER = 2
        private const val VIEW_TYPE_FOOTER = 3
    }

    // Flat list behind every position: the header at index 0 when enabled, then the items, then
    // the footer last when enabled.
    private val _items: MutableList<ItemModel> = mutableListOf()

    // Read only when a holder is created, so changing it affects holders built afterwards, not
    // existing ones.
    var isItemsRecyclable: Boolean = true

    init {
        // Stable ids come from each model's adapterItemId through getItemId.
        setHasStableIds(true)
    }

    // A header or footer slot exists unless its view class is DummyItemView.
    private val isHeader: Boolean = headerViewClazz != DummyItemView::class.java
    private val isFooter: Boolean = footerViewClazz != DummyItemView::class.java

    private var _header: HEADER_MODEL? = null
    private var _footer: FOOTER_MODEL? = null



    fun getFooter(): FOOTER_MODEL?{
        return _footer
    }



    // When the header or footer slot is enabled, the matching argument must be non-null or the !!
    // throws; when the slot is disabled, that argument is only stored and is not shown.
    fun update(itemsParam: List<ITEM_MODEL>,
               header: HEADER_MODEL? = null,
               footer: FOOTER_MODEL? = null,
               forceUpdate: Boolean = false): List<ItemModel>{
        val items = mutableListOf<ItemModel>()
        items.addAll(itemsParam)
        if(isHeader) {
            items.add(0, header!!)
        }
        if(isFooter) {
            items.add(footer!!)
        }

        _header     = header
        _footer     = footer
        // The first fill or a forced update refreshes everything; otherwise the old snapshot is
        // diffed against the new list. The diff is computed before _items is replaced and
        // dispatched after, so the adapter already reports the new contents when RecyclerView
        // applies the changes.
        if(_items.isEmpty() || forceUpdate){
            _items.clear()
            _items.addAll(items)
            notifyDataSetChanged()
        } else {
            val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(DiffItemModelCallBack(_items.toList(), items))
            _items.clear()
            _items.addAll(items)
            diffResult.dispatchUpdatesTo(this)

        }
        // Returns a copy of the merged list, header and footer included.
        return items.toList()
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Views are instantiated through their single-argument (Context) constructor
        if(viewType == VIEW_TYPE_ITEM) {
            // Picks the first constructor with exactly one parameter and passes it the context;
            // @JvmOverloads on the views provides a (Context) constructor.
            for(it in itemViewClazz.constructors) {
                if (it.parameterTypes.size == 1) {
                    val itemView: ItemView2<ITEM_MODEL, ITEM_LISTENER> = it.newInstance(parent.context) as ItemView2<ITEM_MODEL, ITEM_LISTENER>
                    itemView.listener = itemViewListener
                    return ViewHolder(itemView, isItemsRecyclable)
                }
            }

        } else if(viewType == VIEW_TYPE_HEADER) {
            for(it in headerViewClazz.constructors) {
                if (it.parameterTypes.size == 1) {
                    val itemView: ItemView2<HEADER_MODEL, HEADER_LISTENER> = it.newInstance(parent.context) as ItemView2<HEADER_MODEL, HEADER_LISTENER>
                    itemView.listener = headerViewListener
                    return ViewHolder(itemView, isItemsRecyclable)
                }
            }

        } else if(viewType == VIEW_TYPE_FOOTER) {
            for(it in footerViewClazz.constructors) {
                if (it.parameterTypes.size == 1) {
                    val itemView: ItemView2<FOOTER_MODEL, FOOTER_LISTENER> = it.newInstance(parent.context) as ItemView2<FOOTER_MODEL, FOOTER_LISTENER>
                    itemView.listener = footerViewListener
                    return ViewHolder(itemView, isItemsRecyclable)
                }
            }

        }
        // Reached when the view type is unknown or the class has no one-parameter constructor.
        throw RuntimeException("Fail construct item view")
    }



    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType: Int = getItemViewType(position)
        if(viewType == VIEW_TYPE_ITEM) {
            // All three branches cast to the common base and hand over the model at this position.
            val view: ItemView2<ItemModel, ItemView2.Listener> = (holder.itemView as ItemView2<ItemModel, ItemView2.Listener>)
            view.update(_items[position])
            
        } else if(viewType == VIEW_TYPE_HEADER) {
            val view: ItemView2<ItemModel, ItemView2.Listener> = (holder.itemView as ItemView2<ItemModel, ItemView2.Listener>)
            view.update(_items[position])
            
        } else if(viewType == VIEW_TYPE_FOOTER) {
            val view: ItemView2<ItemModel, ItemView2.Listener> = (holder.itemView as ItemView2<ItemModel, ItemView2.Listener>)
            view.update(_items[position])
            
        }
    }

    override fun getItemCount(): Int {
        return _items.size
    }

    fun notifyItemChanged(model: ITEM_MODEL){
        // Replaces the first entry that isItemSame reports as matching and redraws only that row;
        // with no match, indexOfFirst gives -1 and nothing happens.
        val index: Int = _items.indexOfFirst { it.isItemSame(model) }
        if(index in 0 until _items.size){
            _items[index] = model
            notifyItemChanged(index)
        }
    }


    override fun getItemId(position: Int): Long {
        return _items[position].adapterItemId
    }



    override fun getItemViewType(position: Int): Int {
        return when {
            // Example: 3 items with a header and a footer make 5 positions, where 0 is the header,
            // 4 is the footer and 1 to 3 are items.
            position == 0               && isHeader -> VIEW_TYPE_HEADER
            position == itemCount - 1   && isFooter -> VIEW_TYPE_FOOTER
            else                                        -> VIEW_TYPE_ITEM
        }
    }



    fun clear() {
        val oldSize: Int = _items.size
        _items.clear()
        // Leaves _items empty, so the next update takes the full-refresh branch.
        notifyItemRangeRemoved(0, oldSize)
    }


    // Passing false for isRecyclable keeps RecyclerView from reusing this holder.
    class ViewHolder<VIEW: View>(itemView: VIEW, isRecyclable: Boolean = true): RecyclerView.ViewHolder(itemView) {
        init {
            setIsRecyclable(isRecyclable)
        }
    }

}
