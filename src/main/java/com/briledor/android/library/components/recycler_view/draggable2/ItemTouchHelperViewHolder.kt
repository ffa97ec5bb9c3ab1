package com.briledor.android.library.components.recycler_view.draggable2

/**
 * A row told by [SimpleItemTouchHelperCallback] when its drag or swipe starts and ends.
 */
interface ItemTouchHelperViewHolder {
    fun onItemSelected()

    fun onItemClear()
}
