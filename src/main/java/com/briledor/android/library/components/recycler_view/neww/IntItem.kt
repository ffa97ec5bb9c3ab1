/*
 * Model wrapping one Int: its content matches any IntItem with the same value, but its id is drawn
 * per instance and, being outside the constructor, is ignored by data-class equality.
 */
package com.briledor.android.library.components.recycler_view.neww

import com.briledor.android.library.components.recycler_view.ItemModel
import com.briledor.android.library.utils.AndroidUtils

data class IntItem(val value: Int): ItemModel {

    private var boxedAdapterItemId: Long? = AndroidUtils.randomId()

    override var adapterItemId: Long
        get() = boxedAdapterItemId!!
        set(value) {
            boxedAdapterItemId = value
        }

    override fun isContentSame(item: ItemModel): Boolean {
        return (item is IntItem && item.value == value)
    }

}
