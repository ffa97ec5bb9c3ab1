/*
 * Model with a string and an int; its id is computed from both as text, for example ("a", 1) gives
 * idFromString("a 1"), and its content matches when both fields are equal.
 */
package com.briledor.android.library.components.recycler_view.neww

import com.briledor.android.library.components.recycler_view.ItemModel
import com.briledor.android.library.utils.AndroidUtils

data class StringIntItem(val valueString: String, val valueInt: Int): ItemModel {

    override var adapterItemId: Long = AndroidUtils.idFromString("$valueString $valueInt")

    override fun isContentSame(item: ItemModel): Boolean {
        return (item is StringIntItem && item.valueString == valueString && item.valueInt == valueInt)
    }

}
