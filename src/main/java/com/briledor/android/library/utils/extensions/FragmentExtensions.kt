/*
 * Fragment versions of the keyboard, device-type and keyboard-measuring helpers, reached through
 * the host activity or context; with no host, keyboard calls do nothing and the measuring calls
 * return null.
 */
package com.briledor.android.library.utils.extensions

import android.view.View

import androidx.fragment.app.Fragment

import com.briledor.android.library.utils.ComponentsUtils

fun Fragment.hideKeyboard() {
  activity?.let { ComponentsUtils.hideKeyboard(it) }
}

fun Fragment.showKeyboard(focusedView: View) {
  activity?.let { ComponentsUtils.showKeyboard(it, focusedView) }
}

fun Fragment.isPhone() = context?.isPhone() ?: run { true } // WARNING: Default phone is true

fun Fragment.isTablet() = context?.isTablet() ?: run { false } // WARNING: Default tablet is false

fun Fragment.isKeyboardUpMeasured() = activity?.isKeyboardUpMeasured()

fun Fragment.isKeyboardDownMeasured() = activity?.isKeyboardDownMeasured()
