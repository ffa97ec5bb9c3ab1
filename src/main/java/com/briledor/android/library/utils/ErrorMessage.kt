/*
 * Writes an error into a TextView, preferring a non-blank message, then a positive resource id,
 * then a fixed fallback.
 */
package com.briledor.android.library.utils

import android.widget.TextView

data class ErrorMessage(val message: String?=null, val resId: Int?=null) {

    fun setError(textView: TextView) {
        if ( message.isNullOrBlank() ) {
            resId?.takeIf { it > 0 }?.let {
                textView.setText(it)
                // Returning here keeps the fallback below from overwriting the resource text.
                return
            }
        }
        if ( message.isNullOrBlank() ) {
            textView.setText("Generic error")
        } else {
            textView.setText(message)
        }
    }

}
