/*
 * View helpers for padding, layout params, visibility, and orientation or device-class checks.
 * hide and show write visibility only when it changes, and show can animate that change through
 * the parent. The is* properties read the resources configuration or the context.
 */
package com.briledor.android.library.utils.extensions

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import androidx.transition.Transition
import androidx.transition.TransitionManager

fun View.setPadding(
        left: Int? = null,
        top: Int? = null,
        right: Int? = null,
        bottom: Int? = null
) {
    // Each null side keeps the view's current padding, so setPadding(top = 8) changes only the
    // top.
    setPadding(left ?: paddingLeft, top ?: paddingTop, right ?: paddingRight, bottom ?: paddingBottom)
}

@Suppress("UNCHECKED_CAST")
fun <LAYOUT_PARAMS> View.layoutParams(): LAYOUT_PARAMS? = layoutParams as? LAYOUT_PARAMS

fun View.hide(visibility: Int = View.GONE) {
    if (this.visibility != visibility) this.visibility = visibility
}

fun View.show(requestFocus: Boolean = false, transition: Transition? = null) {
    if (visibility != View.VISIBLE) {
        // The delayed transition must start before visibility changes so the parent animates it;
        // without a ViewGroup parent the change is instant.
        if (transition != null && parent is ViewGroup) TransitionManager.beginDelayedTransition(parent as ViewGroup, transition)
        visibility = View.VISIBLE
    }
    // Focus is requested even when the view was already visible.
    if (requestFocus) {
        requestFocus()
    }
}

fun View.newHorizontalLayoutParams(): ViewGroup.LayoutParams =
        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

fun View.newVerticalLayoutParams(): ViewGroup.LayoutParams =
        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

fun View.newLayoutParams(): ViewGroup.LayoutParams =
        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

/**
 * Makes the view hidden if the device is in "portrait" mode
 */
fun View.hideIfPortrait() {
    // Nothing here makes the view visible again in landscape.
    if(resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
        visibility = View.GONE
    }
}

internal val View.isPortrait: Boolean
    get() = resources.configuration.isPortrait()

internal val View.isLandscape: Boolean
    get() = resources.configuration.isLandscape()

/**
 * Without a context the view counts as a phone, not a tablet.
 */
internal val View.isPhone: Boolean
    get() = context?.isPhone() ?: true

internal val View.isTablet: Boolean
    get() = context?.isTablet() ?: false
