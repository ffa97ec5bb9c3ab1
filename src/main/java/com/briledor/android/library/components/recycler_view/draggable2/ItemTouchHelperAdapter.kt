package com.briledor.android.library.components.recycler_view.draggable2

/**
 * Told by [SimpleItemTouchHelperCallback] when a row is dragged onto another or swiped away.
 */
interface ItemTouchHelperAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    fun onItemDismiss(position: Int)
}
