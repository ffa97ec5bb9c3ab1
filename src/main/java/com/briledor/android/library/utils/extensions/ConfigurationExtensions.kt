/*
 * Orientation checks where landscape means anything not portrait, which includes an undefined
 * orientation.
 */
package com.briledor.android.library.utils.extensions

import android.content.res.Configuration

fun Configuration.isPortrait() = orientation == Configuration.ORIENTATION_PORTRAIT
fun Configuration.isLandscape() = !isPortrait()
