/*
 * Builds each fragment's view by putting the subclass's own layout (config.layoutRes) inside a
 * shared shell layout that holds a menu, a toolbar and a fake status bar view. The shell is chosen
 * from the menu layout mode and the screen orientation. Subclasses supply a Config, and
 * onCreateView reads it to inflate the shell, set visibilities and apply status bar colours.
 * onViewCreated then applies the action bar flags to an AppCompatActivity host. From onResume to
 * onPause the fragment is registered as a keyboard listener on a BriledorActivity host, and its
 * default handlers do nothing.
 */
package com.briledor.android.library.components.fragments

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.briledor.android.library.R
import com.briledor.android.library.components.activities.BriledorActivity
import com.briledor.android.library.components.menu.BriledorMenuView
import com.briledor.android.library.components.toolbar.BriledorToolbarView
import com.briledor.android.library.ui.views.FakeStatusBarView
import com.briledor.android.library.utils.GeLog
import com.briledor.android.library.utils.extensions.isPortrait

/**
 * - Ajoute le menu tout places pour ne pas dépendre d'un layout
 * - Lui injecte notre layout
 */
abstract class BriledorFragment : androidx.fragment.app.Fragment(), BriledorActivity.KeyBoardLayoutListener {

    /**
     * Per-subclass settings. A null actionBar or actionbarUp leaves the host action bar as it is,
     * and fakeStatusBarColor takes precedence over fakeStatusBarColorRes.
     */
    data class Config(
        val layoutRes: Int,
        val titleRes: Int? = null,
        var askPermissions: Boolean = true,
        val menu: Boolean = false,
        val menuLayoutMode: BriledorMenuView.LayoutMode = BriledorMenuView.LayoutMode.Orientation,
        var actionBar: Boolean? = null,
        var actionbarUp: Boolean? = null,
        var fakeStatusBar: Boolean = false,
        var fakeStatusBarColor: Int? = null,
        var fakeStatusBarColorRes: Int? = null,
        var manualAdjustResize: Boolean = false,
        var toolbar: Boolean = false,
    )

    abstract val config: Config

    /**
     * These accessors use view!!, so they throw before onCreateView has returned or after the view
     * is destroyed.
     */
    val briledorMenuView: BriledorMenuView?
        get() = view!!.findViewById(R.id.fragMenuBriledorMenuView)

    val containerView: ViewGroup
        get() = view!!.findViewById<FrameLayout>(R.id.fragMenuContainerFrameLayout)


    val briledorToolbarView: BriledorToolbarView?
        get() = view!!.findViewById(R.id.fragMenuBriledorToolbarView)


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        GeLog.d(
            "BriledorFragment", "onCreateView: menuLayoutMode=${config.menuLayoutMode}"
        )
        // Orientation resolves to a concrete mode: portrait gives Horizontal and landscape gives
        // Vertical.
        val menuLayoutMode = if (config.menuLayoutMode == BriledorMenuView.LayoutMode.Orientation) {
            val isPortrait = requireContext().resources.configuration.isPortrait()
            if (isPortrait) BriledorMenuView.LayoutMode.Horizontal else BriledorMenuView.LayoutMode.Vertical
        } else config.menuLayoutMode

        // Vertical uses the shell with the menu at the end, and every other mode uses the shell
        // with the menu at the bottom.
        val layoutRes = if (menuLayoutMode == BriledorMenuView.LayoutMode.Vertical) {
            R.layout.common_fragment_menu_end
        } else {
            R.layout.common_fragment_menu_bottom
        }
        GeLog.d(
            "BriledorFragment",
            "onCreateView: layout=$layoutRes vertical=${R.layout.common_fragment_menu_end} horizontal=${R.layout.common_fragment_menu_bottom}"
        )
        val view =
            inflater.inflate(layoutRes, container, false)

        // The container frame is passed as parent so the content gets FrameLayout layout params,
        // but it is attached by hand below.
        val fragView = inflater.inflate(
            config.layoutRes, view.findViewById<FrameLayout>(R.id.fragMenuContainerFrameLayout), false
        )

        // Replaces whatever id the shell root had in its layout file.
        view.id = R.id.rootBriledorFragView


        view.findViewById<FrameLayout>(R.id.fragMenuContainerFrameLayout).addView(fragView)


        view.findViewById<BriledorMenuView>(R.id.fragMenuBriledorMenuView).visibility =
            if (config.menu) View.VISIBLE else View.GONE

        // The layout mode is only pushed to the menu when config.menu made it visible.
        if (view.findViewById<BriledorMenuView>(R.id.fragMenuBriledorMenuView).visibility == View.VISIBLE) {
            view.findViewById<BriledorMenuView>(R.id.fragMenuBriledorMenuView).layout = menuLayoutMode
        }

        if (config.fakeStatusBar) {
            // These flags let the content draw behind the system status bar, so the fake bar view
            // can take that space.
            activity?.window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN


            view.findViewById<FakeStatusBarView>(R.id.fragMenuFakeStatusBarView).visibility = View.VISIBLE

            // S'il y a une couleur définie
            if (config.fakeStatusBarColor != null || config.fakeStatusBarColorRes != null) {
                // The system bar is made transparent so the fake view's colour shows through it.
                setSystemStatusBarColor(Color.TRANSPARENT)
                // The view is passed in explicitly because the fragment's view is not set yet
                // while onCreateView runs.
                setFakeStatusBarColor(
                    fakeStatusBarView = view.findViewById(R.id.fragMenuFakeStatusBarView),
                    color = config.fakeStatusBarColor,
                    colorRes = config.fakeStatusBarColorRes
                )
            }
        }

        view.findViewById<BriledorToolbarView>(R.id.fragMenuBriledorToolbarView).visibility =
            if (config.toolbar) View.VISIBLE else View.GONE

        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so the action bar changes follow the view setup.
        updateActionBar()
    }


    override fun onKeyboardUp() {
    }

    override fun onKeyboardDown() {
    }


    override fun onResume() {
        super.onResume()
        // The listener is added on resume and removed on pause before super. Keyboard callbacks
        // therefore only reach a resumed fragment.
        briledorActivity?.addKeyBoardLayoutListener(this)
    }

    override fun onPause() {
        briledorActivity?.removeKeyBoardLayoutListener(this)
        super.onPause()
    }


    fun addReturnMenuAction(@DrawableRes drawableId: Int, onClickListener: View.OnClickListener? = null) {
        // Does nothing when the menu view is absent from the shell.
        briledorMenuView?.addReturnAction(drawableId, onClickListener)
    }

    private fun updateActionBar() {

        config.actionBar?.let {
            if (it) (activity as? AppCompatActivity)?.supportActionBar?.show() else (activity as? AppCompatActivity)?.supportActionBar?.hide()
        }

        config.actionbarUp?.let {
            (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(it)
            (activity as? AppCompatActivity)?.supportActionBar?.setDisplayShowHomeEnabled(
                it
            )
        }
    }

    fun setFakeStatusBarColor(fakeStatusBarView: View? = null, @ColorInt color: Int? = null, @ColorRes colorRes: Int? = null) {
        // color wins over colorRes. When both are null the bar is left unchanged.
        if (color == null && colorRes == null) return
        val statusBar: View? = fakeStatusBarView ?: view?.findViewById(R.id.fragMenuFakeStatusBarView)
        statusBar?.setBackgroundColor(color ?: ContextCompat.getColor(requireContext(), colorRes!!))
    }

    val briledorActivity: BriledorActivity?
        get() = activity as? BriledorActivity


    /**
     * Returns null when the fragment has no activity.
     */
    fun finishActivity(): Unit? {
        return activity?.finish()
    }

    private fun setSystemStatusBarColor(@ColorInt color: Int) {
        // Below Lollipop nothing happens. From Lollipop on, the window needs the system bar
        // background flag before its statusBarColor is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity?.window?.statusBarColor = color
        }
    }


}
