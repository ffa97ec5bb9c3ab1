/*
 * Feeds DiffUtil with two model lists; identity and content are both decided by ItemModel methods
 * called on the new entry with the matching old entry as argument.
 */
package com.briledor.android.library.components.recycler_view.neww

import androidx.recyclerview.widget.DiffUtil
import com.briledor.android.library.components.recycler_view.ItemModel

class DiffItemModelCallBack(val oldList: List<ItemModel>, val newList: List<ItemModel>): DiffUtil.Callback() {

    override fun getOldListSize(): Int         = oldList.size

    override fun getNewListSize(): Int         = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = newList[newItemPosition].isItemSame(oldList[oldItemPosition])

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return newList[newItemPosition].isContentSame(oldList[oldItemPosition])
    }

}
