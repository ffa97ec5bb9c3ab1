/*
 * Identifies list items by adapterItemId and leaves content equality to each implementer.
 */
package com.briledor.android.library.components.recycler_view

interface ItemModel {

    var adapterItemId: Long
    fun isItemSame(item: ItemModel) = this.adapterItemId == item.adapterItemId
    fun isContentSame(item: ItemModel): Boolean
}
