/*
 * Compare ItemModel lists position by position using isItemSame, isContentSame or both; lists of
 * different sizes are never equal, and two empty lists always are.
 */
package com.briledor.android.library.utils.extensions

import com.briledor.android.library.components.recycler_view.ItemModel

fun List<ItemModel>.areItemsSame(otherList: List<ItemModel>): Boolean {
  if (this.size != otherList.size) {
    return false
  }

  this.forEachIndexed { index, item ->
    if (!item.isItemSame(otherList[index])) {
      return false
    }
  }
  return true
}

fun List<ItemModel>.areContentsSame(otherList: List<ItemModel>): Boolean {
  if (this.size != otherList.size) {
    return false
  }

  this.forEachIndexed { index, item ->
    if (!item.isContentSame(otherList[index])) {
      return false
    }
  }
  return true
}

fun List<ItemModel>.areItemsAndContentsSame(otherList: List<ItemModel>): Boolean {
  if (this.size != otherList.size) {
    return false
  }

  this.forEachIndexed { index, item ->
    val other = otherList[index]
    // Stops at the first index where either check fails, and isContentSame is not called when
    // isItemSame is false.
    if (!(item.isItemSame(other) && item.isContentSame(other))) {
      return false
    }
  }
  return true
}
