/*
 * Hides and shows the soft keyboard through the system InputMethodManager. Hiding needs a window
 * token, taken from the given view. Showing first gives the view focus, because showSoftInput acts
 * on the view that is to receive input.
 */
package com.briledor.android.library.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object ComponentsUtils {

    /**
     * Hides the keyboard of the activity's focused view; does nothing for another context.
     */
    fun hideKeyboard(context: Context) {
        val view = (context as? Activity)?.currentFocus ?: return
        hideKeyboardFrom(context, view)
    }

    fun hideKeyboardFrom(context: Context, view: View) {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyboard(context: Context, view: View) {
        view.requestFocus()
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT marks the request as not explicitly asked for by the user, so the system
        // may decline it or hide the keyboard again on its own.
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
