/*
 * Wraps a string as a list item model whose adapter id is derived from the string by
 * AndroidUtils.idFromString, and whose content matches any other StringItem holding equal text.
 */
package com.briledor.android.library.components.recycler_view.neww

import com.briledor.android.library.components.recycler_view.ItemModel
import com.briledor.android.library.utils.AndroidUtils

data class StringItem(val string: String) : ItemModel {
    override var adapterItemId: Long = AndroidUtils.idFromString(string)

    override fun isContentSame(item: ItemModel): Boolean {
        return item is StringItem && item.string == string
    }
}
