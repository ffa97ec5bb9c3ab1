/*
 * Context-taking wrappers for string and dimen, plus a lookup of the system navigation bar height.
 */
package com.briledor.android.library.utils.extensions

import android.content.Context
import android.content.res.Resources

import androidx.annotation.DimenRes
import androidx.annotation.StringRes

fun string(context: Context, @StringRes stringRes: Int, vararg formatArgs: Any) =
  context.string(stringRes, *formatArgs)

fun dimen(context: Context, @DimenRes dimenRes: Int) =
  context.dimen(dimenRes)

/**
 * Returns 0 when the platform has no navigation_bar_height dimen, because getIdentifier gives 0
 * for names it cannot find.
 */
fun Resources.getNavigationBarHeight(): Int {
  val resourceId = getIdentifier("navigation_bar_height", "dimen", "android")
  var height = 0
  if (resourceId > 0) {
    height = getDimensionPixelSize(resourceId)
  }
  return height
}
