/*
 * Hosts a subclass's content inside a shared base layout that places a main container above a dock
 * fragment, and keeps tablet screens in full screen. onCreate installs the base layout first. The
 * overridden setContentView variants then inflate or add the subclass's views into the main
 * container instead of replacing the whole window. While resumed, the activity listens for the
 * keyboard. When the keyboard opens, the container's height is pinned to the visible area and
 * detached from the dock; when it closes, the container is reattached above the dock and the
 * full-screen flags are restored. Dock calls are forwarded to whichever DockFragment the fragment
 * manager holds.
 */
package com.briledor.android.module.docktablet

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.viewbinding.ViewBinding

import com.briledor.android.library.components.activities.BriledorActivity
import com.briledor.android.library.utils.DeviceUtils
import com.briledor.android.library.utils.extensions.hide
import com.briledor.android.library.utils.extensions.isTablet
import com.briledor.android.library.utils.extensions.show

/**
 * [DockTabletBaseActivity] is dock base activity wrapper for briledor activity
 *
 * @contructor is empty
 */
abstract class DockTabletBaseActivity : BriledorActivity(), BriledorActivity.KeyBoardLayoutListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calls super's setContentView because this class's own overrides inflate into
        // baseMainContainerFrameLayout, which does not exist until the base layout is set, so
        // subclasses must call setContentView only after super.onCreate.
        super.setContentView(R.layout.doc_tablet_activity_base)
        // On phones the dock container is hidden and the system UI flags are left alone; on
        // tablets the window starts in full screen.
        if (DeviceUtils.isTablet(this))
            setSystemUiVisibilityFullScreen()
        else
            findViewById<FragmentContainerView>(R.id.baseDockFragment).hide()
    }

    override fun onResume() {
        super.onResume()
        // Re-applies the flags on resume because the visible frame may show the keyboard still
        // open; the listener is added here and removed in onPause, so keyboard callbacks arrive
        // only while the activity is in the foreground.
        updateSystemUiVisibility()
        addKeyBoardLayoutListener(this)
    }

    override fun onPause() {
        removeKeyBoardLayoutListener(this)
        super.onPause()
    }

    override fun setContentView(layoutResID: Int) {
        View.inflate(this, layoutResID, findViewById<FrameLayout>(R.id.baseMainContainerFrameLayout))
    }

    override fun setContentView(view: View) {
        findViewById<FrameLayout>(R.id.baseMainContainerFrameLayout)
            .addView(view)
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
        findViewById<FrameLayout>(R.id.baseMainContainerFrameLayout)
            .addView(view, params)
    }

    @Deprecated("Use setContentView(layout)")
    fun setContainerView(@LayoutRes layoutResId: Int) {
        View.inflate(this, layoutResId, findViewById<FrameLayout>(R.id.baseMainContainerFrameLayout))
    }

    fun setContentView2(binding: ViewBinding) {
        setContentView(binding.root)
    }

    /**
     * Uses the first DockFragment among the attached fragments; if none is attached, the call does
     * nothing.
     */
    fun updateDockItemBackground(item: Int, @ColorInt color: Int) {
        val dockViewFragment =
            supportFragmentManager.fragments.find { it is DockFragment } as? DockFragment
        dockViewFragment?.updateItemBackground(item, color)
    }

    override fun onKeyboardUp() {
        val contentView: View = window.decorView.findViewById(android.R.id.content)
        val r = Rect()
        contentView.getWindowVisibleDisplayFrame(r)
        val screenHeight: Int = contentView.rootView.height

        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        val keypadHeight = screenHeight - r.bottom

        // Fixes the container's height to the visible area and clears its bottom constraint to the
        // dock, so it no longer stretches under the keyboard; for example, a 1600 px root with
        // r.bottom at 1000 gives a 600 px keyboard and a 1000 px container.
        val paramRight: ConstraintLayout.LayoutParams =
            findViewById<FrameLayout>(R.id.baseMainContainerFrameLayout).layoutParams as ConstraintLayout.LayoutParams
        paramRight.height = screenHeight - keypadHeight
        paramRight.bottomToTop = ConstraintLayout.LayoutParams.UNSET
        findViewById<FrameLayout>(R.id.baseMainContainerFrameLayout).layoutParams = paramRight
        setSystemUiVisibilityKeyboard()
    }

    override fun onKeyboardDown() {
        val paramRight: ConstraintLayout.LayoutParams =
            findViewById<FrameLayout>(R.id.baseMainContainerFrameLayout).layoutParams as ConstraintLayout.LayoutParams
        // A height of 0 with bottomToTop set to the dock means match-constraint, so the container
        // again fills the space above the dock, undoing onKeyboardUp.
        paramRight.height = 0
        paramRight.bottomToTop = R.id.baseDockFragment
        findViewById<FrameLayout>(R.id.baseMainContainerFrameLayout).layoutParams = paramRight
        setSystemUiVisibilityFullScreen()
    }

    override fun finish() {
        super.finish()
        // Disables the transition animation for every finish of this activity and its subclasses.
        overridePendingTransition(0, 0)
    }

    fun showDock() {
        // On phones the dock stays hidden even when showDock is called, matching the choice made
        // in onCreate.
        if (isTablet()) {
            findViewById<FragmentContainerView>(R.id.baseDockFragment).show()
        }
    }

    fun hideDock() {
        findViewById<FragmentContainerView>(R.id.baseDockFragment).hide()
    }

    fun showVolume() {
        val dockViewFragment =
            supportFragmentManager.fragments.find { it is DockFragment } as? DockFragment
        dockViewFragment?.onVolumeControlsDockClick()
    }

    /**
     * Flags are applied only on tablets: sticky immersive mode hides the navigation and status
     * bars and lays the content out beneath them.
     */
    fun setSystemUiVisibilityFullScreen() {
        if (isTablet()) {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    // Set the content to appear under the system bars.
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    // Hide the nav bar and status bar
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
    }

    /**
     * This keyboard variant keeps the status bar hidden but leaves out the navigation hide flags,
     * so the navigation bar can show while typing.
     */
    fun setSystemUiVisibilityKeyboard() {
        if (isTablet()) {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
    }

    fun updateSystemUiVisibility() {
        if (!DeviceUtils.isTablet(this))
            return
        val contentView: View = window.decorView.findViewById(android.R.id.content)
        val r = Rect()
        contentView.getWindowVisibleDisplayFrame(r)
        val screenHeight: Int = contentView.rootView.height

        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        val keypadHeight = screenHeight - r.bottom
        // Treats the keyboard as open when the gap exceeds 15% of the root height; with a 1600 px
        // root, any gap over 240 px selects the keyboard flags, so a small navigation bar gap
        // still counts as closed.
        if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
            setSystemUiVisibilityKeyboard()
        } else {
            // keyboard is closed
            setSystemUiVisibilityFullScreen()
        }
    }
}
