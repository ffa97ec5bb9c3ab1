/*
 * Placeholder model given an id from AndroidUtils.randomId() at creation; its content matches only
 * another DummyItem carrying the same id.
 */
package com.briledor.android.library.components.recycler_view.neww

import com.briledor.android.library.components.recycler_view.ItemModel
import com.briledor.android.library.utils.AndroidUtils

class DummyItem: ItemModel {

    private var boxedAdapterItemId: Long? = AndroidUtils.randomId()

    override var adapterItemId: Long
    get() = boxedAdapterItemId!!
    set(value) {
        boxedAdapterItemId = value
    }

    override fun isContentSame(item: ItemModel): Boolean {
        return (item is DummyItem && item.adapterItemId == boxedAdapterItemId)
    }

}
