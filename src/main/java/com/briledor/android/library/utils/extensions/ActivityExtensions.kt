package com.briledor.android.library.utils.extensions

import android.app.Activity
import android.graphics.Rect
import android.view.View

import androidx.appcompat.app.AppCompatActivity

/**
 * Check documentation on [isKeyboardUpMeasured] to see why isKeyboardDownMeasured does what it does
 */
fun Activity.isKeyboardDownMeasured(): Boolean {
  val activityRoot = window.decorView.findViewById<View>(android.R.id.content)
  val visibleFrame = Rect()
  activityRoot.getWindowVisibleDisplayFrame(visibleFrame)
  val screenHeight = activityRoot.rootView.height
  var navigationBarHeight = 0
  // Pads the navigation bar height by 15% using integer math. For example, 48 px gives 48 +
  // 720/100 = 55.
  if (resources.getNavigationBarHeight() > 0) {
    navigationBarHeight =
      resources.getNavigationBarHeight() + resources.getNavigationBarHeight() * 15 / 100
  }
  val heightDiff = screenHeight - visibleFrame.bottom
  // The keyboard counts as down when the gap below the visible frame is no taller than the padded
  // bar.
  return heightDiff == 0 || heightDiff <= navigationBarHeight
}

/**
 * IMPORTANT: "isKeyboardUpMeasured = !isKeyboardDownMeasured"
 * That's why you shall only rely on [isKeyboardUpMeasured], and "reverse" your logic if you use [isKeyboardDownMeasured]
 * Never separately listen to both events, especially when you program "in reaction" to a state of the keyboard,
 * as this may cause multiple calls.
 */
fun Activity.isKeyboardUpMeasured(): Boolean {
  val activityRoot = window.decorView.findViewById<View>(android.R.id.content)
  val visibleFrame = Rect()
  activityRoot.getWindowVisibleDisplayFrame(visibleFrame)
  val screenHeight = activityRoot.rootView.height
  var navigationBarHeight = 0
  if (resources.getNavigationBarHeight() > 0) {
    navigationBarHeight =
      resources.getNavigationBarHeight() + resources.getNavigationBarHeight() * 15 / 100
  }

  // Uses the same threshold as isKeyboardDownMeasured, so for one layout the two results are
  // opposite.
  val heightDiff = screenHeight - visibleFrame.bottom
  // The keyboard is open if frame height is less than screen height
  return heightDiff > navigationBarHeight
}

fun AppCompatActivity.showActionBarHomeAsUp() {
  supportActionBar?.setDisplayHomeAsUpEnabled(true)
  // Also show the home icon in the action bar
  supportActionBar?.setDisplayShowHomeEnabled(true)
}
