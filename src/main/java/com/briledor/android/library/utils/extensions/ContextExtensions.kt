/*
 * Shorthand Context extensions for formatted strings, dimension sizes in pixels, and device-type
 * and orientation checks, handed on to Resources, DeviceUtils and the Configuration extensions.
 */
package com.briledor.android.library.utils.extensions

import android.content.Context

import androidx.annotation.DimenRes
import androidx.annotation.StringRes

import com.briledor.android.library.utils.DeviceUtils

fun Context.string(@StringRes stringRes: Int, vararg formatArgs: Any): String =
  getString(stringRes, *formatArgs)

fun Context.dimen(@DimenRes dimenRes: Int) =
  resources.getDimensionPixelSize(dimenRes)

fun Context.isPhone() = DeviceUtils.isPhone(this)
fun Context.isTablet() = DeviceUtils.isTablet(this)

fun Context.isPortrait() = resources.configuration.isPortrait()
fun Context.isLandscape() = resources.configuration.isLandscape()
