/*
 * Tests the library's fragment base classes and its menu view by adding fragments to Robolectric
 * activities. The subclasses at the top each supply what their base asks for: a layout and title
 * in the arguments, a config object, a data-binding callback, or a keyboard hook that counts its
 * calls. The tests check where each fragment places its layout, how the menu is arranged by
 * orientation and by config, which mode a fragment enters on pause, how the return action behaves,
 * and when the keyboard hook fires.
 */
package com.briledor.android.library

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.briledor.android.library.components.activities.BriledorActivity
import com.briledor.android.library.components.fragments.BaseFragment
import com.briledor.android.library.components.fragments.BriledorFragment
import com.briledor.android.library.components.fragments.BriledorFragmentDataBinding
import com.briledor.android.library.components.menu.BriledorMenuView
import fr.lornetro.monlienvisio.ErrorViewBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

class TitledFragment : BaseFragment() {
    /**
     * Returned by mustBeFullEmpty; the pause test changes it to see which mode the fragment
     * enters.
     */
    var fullEmpty = true
    /**
     * Exposes mode's name as a string for the assertions.
     */
    val currentMode: String get() = mode.name
    override fun mustBeFullEmpty() = fullEmpty
}

class MenuFragment : BriledorFragment() {
    /**
     * Menu, toolbar and fake status bar are turned on and the action bar is hidden, with
     * home-as-up requested. Tests may replace this object before the fragment is added.
     */
    var testConfig = BriledorFragment.Config(R.layout.common_view_error, menu = true, toolbar = true, fakeStatusBar = true,
        fakeStatusBarColor = 0xFF00FF00.toInt(), actionBar = false, actionbarUp = true)
    /**
     * A getter, so every read of config sees the current testConfig.
     */
    override val config get() = testConfig
    var keyboardUps = 0
    /**
     * Counts calls so the keyboard test can tell how often the hook fired.
     */
    override fun onKeyboardUp() { keyboardUps++ }
}

class BoundFragment : BriledorFragmentDataBinding<ErrorViewBinding>() {
    override val config = Config(R.layout.common_view_error, menu = true)
    var bound: ErrorViewBinding? = null
    /**
     * Keeps the binding it was given so the test can check where its root was placed.
     */
    override fun updateBindingAttrs(binding: ErrorViewBinding) {
        bound = binding
        binding.errorTextView.text = "bound"
    }
}

/** The library's fragments and menu, added to an activity as a caller adds them. */
@RunWith(RobolectricTestRunner::class)
class LibraryFragmentsTest {

    /**
     * setup() brings the activity to resumed, and commitNow moves the fragment to the same state
     * before returning.
     */
    private fun <A : AppCompatActivity> add(activityClass: Class<A>, fragment: Fragment): A {
        val activity = Robolectric.buildActivity(activityClass).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    /**
     * An Int title is stored as a resource id and any other value as a String, covering both ways
     * the title is read. A value of another type throws ClassCastException at the cast.
     */
    private fun titled(title: Any): TitledFragment = TitledFragment().apply {
        arguments = Bundle().apply {
            putInt(BaseFragment.ARGS_LAYOUT_RESOURCE, R.layout.common_view_error)
            when (title) { is Int -> putInt(BaseFragment.ARGS_TITLE, title); else -> putString(BaseFragment.ARGS_TITLE, title as String) }
        }
    }

    @Test
    fun baseFragmentInflatesItsLayoutAndSetsTheTitle() {
        val fragment = titled("Contacts")
        val activity = add(AppCompatActivity::class.java, fragment)

        assertNotNull(fragment.requireView().findViewById<TextView>(R.id.errorTextView))
        // The fragment's title is shown in the support action bar.
        assertEquals("Contacts", activity.supportActionBar!!.title)

        val byId = titled(R.string.common_search)
        add(AppCompatActivity::class.java, byId).also { assertEquals("Search", it.supportActionBar!!.title) }
    }

    @Test
    fun baseFragmentModeOnPause() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val fragment = titled("x").apply { fullEmpty = false }
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // A fragment whose mustBeFullEmpty returns false still starts in FULL_EMPTY; pausing is
        // what switches it to EMPTY.
        assertEquals("FULL_EMPTY", fragment.currentMode)

        controller.pause()
        assertEquals("EMPTY", fragment.currentMode)
        fragment.fullEmpty = true
        // The mode is chosen again on each pause, so changing fullEmpty between pauses changes the
        // result.
        controller.resume().pause()
        assertEquals("FULL_EMPTY", fragment.currentMode)
    }

    @Test
    fun briledorFragmentPutsItsLayoutInTheBottomMenuLayoutInPortrait() {
        val fragment = MenuFragment()
        val activity = add(AppCompatActivity::class.java, fragment)

        // The fragment's root is the library's wrapper view, with the configured layout inflated
        // inside containerView.
        assertEquals(R.id.rootBriledorFragView, fragment.requireView().id)
        assertNotNull(fragment.containerView.findViewById<View>(R.id.errorTextView))
        // In portrait the menu is laid out horizontally.
        assertEquals(BriledorMenuView.LayoutMode.Horizontal, fragment.briledorMenuView!!.layout)
        assertEquals(View.VISIBLE, fragment.briledorToolbarView!!.visibility)
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.fragMenuFakeStatusBarView).visibility)
        // actionBar = false hides the support action bar, while actionbarUp still turns on
        // home-as-up.
        assertFalse(activity.supportActionBar!!.isShowing)
        assertTrue(activity.supportActionBar!!.displayOptions and androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP != 0)
    }

    @Test
    @Config(qualifiers = "land")
    fun briledorFragmentUsesTheEndMenuInLandscapeOrAsConfigured() {
        // With a config that sets only the layout and menu, landscape gives a vertical menu and a
        // hidden toolbar.
        val fragment = MenuFragment().apply { testConfig = BriledorFragment.Config(R.layout.common_view_error, menu = true) }
        add(AppCompatActivity::class.java, fragment)
        assertEquals(BriledorMenuView.LayoutMode.Vertical, fragment.briledorMenuView!!.layout)
        assertEquals(View.GONE, fragment.briledorToolbarView!!.visibility)

        val configured = MenuFragment().apply {
            // menu = false hides the menu view even though a layout mode is set. The container
            // then sits directly under the fragment's root.
            testConfig = BriledorFragment.Config(R.layout.common_view_error, menu = false, menuLayoutMode = BriledorMenuView.LayoutMode.Horizontal)
        }
        add(AppCompatActivity::class.java, configured)
        assertEquals(View.GONE, configured.briledorMenuView!!.visibility)
        assertTrue(configured.containerView.parent === configured.requireView())
    }

    @Test
    fun briledorFragmentAddsTheReturnActionAndListensToTheKeyboardOnlyWhileResumed() {
        val controller = Robolectric.buildActivity(BriledorActivity::class.java).setup()
        val fragment = MenuFragment()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        var returned = false
        fragment.addReturnMenuAction(42) { returned = true }
        // The looper is idled so that work posted by addReturnMenuAction has run before the button
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // The id passed to addReturnMenuAction becomes the button's view id, and its text is
        // "Return".
        val button = fragment.requireView().findViewById<Button>(42)
        assertEquals("Return", button.text.toString())
        button.performClick()
        assertTrue(returned)

        val content = controller.get().findViewById<View>(android.R.id.content)
        val root = content.rootView
        val height = root.height
        // Growing the root to twice its height and dispatching a global layout makes the resumed
        // fragment call onKeyboardUp once.
        root.layout(0, 0, root.width, height * 2)
        content.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(1, fragment.keyboardUps)

        // After pause, the same shrink-and-grow sequence leaves the count at 1, so the hook does
        // not fire while the fragment is paused.
        controller.pause()
        root.layout(0, 0, root.width, height)
        content.viewTreeObserver.dispatchOnGlobalLayout()
        root.layout(0, 0, root.width, height * 2)
        content.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(1, fragment.keyboardUps)
    }

    @Test
    fun briledorFragmentDataBindingPutsTheBindingInTheEndMenuLayout() {
        val fragment = BoundFragment()
        add(AppCompatActivity::class.java, fragment)

        val container = fragment.requireView().findViewById<android.widget.FrameLayout>(R.id.fragMenuContainerFrameLayout)
        // The binding's root is the first child of the menu layout's container frame, and
        // updateBindingAttrs has already run by the time the fragment is added.
        assertSame(fragment.bound!!.root, container.getChildAt(0))
        assertEquals("bound", container.findViewById<TextView>(R.id.errorTextView).text.toString())
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.fragMenuBriledorMenuView).visibility)
        var returned = false
        fragment.addReturnMenuAction(42) { returned = true }
        shadowOf(Looper.getMainLooper()).idle()
        fragment.requireView().findViewById<Button>(42).performClick()
        assertTrue(returned)
    }

    private fun menuIn(mode: BriledorMenuView.LayoutMode): BriledorMenuView {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The layout mode is set after the view becomes the activity's content.
        return BriledorMenuView(activity).also { activity.setContentView(it); it.layout = mode }
    }

    @Test
    fun briledorMenuViewAddsStyledActionsInOrderAndRemovesThem() {
        val menu = menuIn(BriledorMenuView.LayoutMode.Vertical)
        menu.addTopAction(BriledorMenuView.ActionData(1, BriledorMenuView.Style.Orange, text = "One"))
        menu.addTopAction(BriledorMenuView.ActionData(2, BriledorMenuView.Style.Blue, textRes = R.string.common_yes,
            compoundDrawableRes = R.drawable.ic_check_blue_48dp, compoundDrawableColor = 0xFFFF0000.toInt()))
        menu.addBottomAction(BriledorMenuView.ActionData(3, BriledorMenuView.Style.Red, text = "Three"))
        menu.addBottomAction(BriledorMenuView.ActionData(4, BriledorMenuView.Style.White, text = "Four"))
        menu.addCenterAction(BriledorMenuView.ActionData(5, BriledorMenuView.Style.White, text = "Five"))
        shadowOf(Looper.getMainLooper()).idle()

        val top = menu.findViewById<LinearLayout>(R.id.briledorMenuTopLayout)
        val bottom = menu.findViewById<LinearLayout>(R.id.briledorMenuBottomLayout)
        // Top actions keep the order they were added, while bottom actions come out reversed: 4,
        // added after 3, is first. The center action goes in its own layout.
        assertEquals(listOf(1, 2), (0 until top.childCount).map { top.getChildAt(it).id })
        assertEquals(listOf(4, 3), (0 until bottom.childCount).map { bottom.getChildAt(it).id })
        assertEquals(5, menu.findViewById<LinearLayout>(R.id.briledorMenuCenterLayout).getChildAt(0).id)
        // Action 2 takes its text from a resource and a start compound drawable, and the test
        // expects bold type for it.
        val styled = menu.findViewById<Button>(2)
        assertEquals("Yes", styled.text.toString())
        assertNotNull(styled.compoundDrawables[0])
        assertEquals(android.graphics.Typeface.BOLD, styled.typeface.style)

        // Actions are removed by id, and each clear call empties its own group.
        menu.removeTopAction(1)
        assertEquals(1, top.childCount)
        menu.clearTopActions()
        menu.clearBottomActions()
        assertEquals(0, top.childCount + bottom.childCount)
    }

    @Test
    fun briledorMenuViewHorizontalLayoutByOrientationInPortrait() {
        // Orientation mode resolves to Horizontal in portrait and turns the menu's first
        // LinearLayout horizontal.
        val menu = menuIn(BriledorMenuView.LayoutMode.Orientation)
        assertEquals(BriledorMenuView.LayoutMode.Horizontal, menu.layout)
        assertEquals(LinearLayout.HORIZONTAL, (menu.getChildAt(0) as LinearLayout).orientation)
        menu.addReturnAction(9)
        menu.addTopAction(BriledorMenuView.ActionData(1, BriledorMenuView.Style.Orange, text = "One"))
        menu.addTopAction(BriledorMenuView.ActionData(2, BriledorMenuView.Style.Orange, text = "Two"))
        menu.addBottomAction(BriledorMenuView.ActionData(3, BriledorMenuView.Style.Red, text = "Three"))
        // One second of looper time is run so that posted and delayed tasks up to then have
        // completed before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals("Return", menu.findViewById<Button>(9).text.toString())
        // getGlobalVisibleRect returns true only for a view with some visible area, so each of the
        // four buttons, including the return one, must be on screen.
        for (id in listOf(1, 2, 3, 9)) assertTrue(menu.findViewById<Button>(id).getGlobalVisibleRect(android.graphics.Rect()))
    }
}
