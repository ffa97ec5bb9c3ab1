/*
 * Passes a toast request unchanged to UiUtils.showToast, taking either text or a string resource
 * id, with a short default duration.
 */
package com.briledor.android.library.utils.extensions

import android.content.Context
import android.widget.Toast

import androidx.annotation.StringRes

import com.briledor.android.library.utils.UiUtils

fun toast(
    context: Context?,
    message: String? = null,
    @StringRes messageId: Int? = null,
    duration: Int = Toast.LENGTH_SHORT
) {
  UiUtils.showToast(context, message, messageId, duration)
}
