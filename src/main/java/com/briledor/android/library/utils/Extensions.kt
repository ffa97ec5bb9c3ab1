/*
 * Extension helpers for LiveData null checks, list comparison, EditText text with cursor
 * placement, and a vararg null check.
 */
package com.briledor.android.library.utils

import android.content.res.Configuration
import android.view.View
import android.widget.EditText
import androidx.lifecycle.MutableLiveData

fun <T> MutableLiveData<T>.update(value: T) = launchMain { this@update.value = value }

fun <T> MutableLiveData<T>.isNull() = value == null

fun <T> MutableLiveData<T>.isNotNull() = value != null

/**
 * Compares elements in order with equals, so [1,2] and [2,1] differ; two empty lists count as the
 * same.
 */
fun <T>List<T>.same(list: List<T>) : Boolean {
    if ( size == list.size ) {
        forEachIndexed { index, t ->
            if ( t!= list[index]) {
                return false
            }
        }
        return true
    }
    return false
}

fun EditText.setTextAndSelection(value: CharSequence?, selection: Int? = null) {
    if (value == null) {
        this.setText("")
    } else {
        this.setText(value)
        // An out-of-range selection is skipped, leaving the cursor where setText put it; a null
        // value ignores selection altogether.
        if (selection != null && selection >= 0 && selection <= value.length ) {
            this.setSelection(selection)
        }
    }
}

fun EditText.setTextAndSelectionEnd(value: CharSequence?) = setTextAndSelection(value, value?.length ?: 0 )

@Deprecated("File changed", ReplaceWith("ViewExtensions.hideIfPortrait()"))
fun View.hideIfPortrait() {
    // Only hides the view; nothing here makes it visible again in landscape.
    val orientation = resources.configuration.orientation
    if ( orientation == Configuration.ORIENTATION_PORTRAIT ) {
        visibility = View.GONE
    }
}

/**
 * True when every argument is non-null, and also when no arguments are passed.
 */
fun isNotNull(vararg args: Any?) : Boolean {
    args.forEach {
        if (it == null) {
            return false
        }
    }

    return true
}
