/*
 * Holds an error's id and labels. Each label resolves from a literal string first, then a positive
 * resource id, then a fixed default.
 */
package com.briledor.android.library.utils

import android.content.Context

data class ErrorData(
    val id: Int,
    private var textId: Int? = null,
    private var text: String? = null,
    private var buttonTextId: Int? = null,
    private var buttonText: String? = null,
    var isButtonVisible: Boolean = true,
    var throwable: Throwable? = null
) {
    fun text(context: Context) : String {
        // For example, a null text with a textId of 0 skips the lookup and yields Error.
        return text ?: (textId?.takeIf { it > 0 }?.let { context.getString(it) } ?: "Error")
    }

    fun buttonText(context: Context) : String {
        return buttonText ?: (buttonTextId?.takeIf { it > 0 }?.let { context.getString(it) } ?: "Ok")
    }
}
