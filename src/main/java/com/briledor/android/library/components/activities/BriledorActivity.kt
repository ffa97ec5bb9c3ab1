/*
 * Base activity that sets up font injection and analytics, and tracks whether the soft keyboard is
 * showing. A global-layout listener on the content view is added in onCreate and removed in
 * onDestroy. It compares the visible window frame with the root height and flips keyboardUp only
 * when the state changes, then notifies the registered KeyBoardLayoutListeners. Back presses go
 * through the registered OnBackPressedListeners before falling back to the default behavior.
 */
package com.briledor.android.library.components.activities

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import com.briledor.android.library.utils.analytics.AnalyticsManager2
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper

open class BriledorActivity : AppCompatActivity() {

    /**
     * Last detected keyboard state; only keyboardLayoutListener writes it, which stops the same
     * event from firing twice in a row.
     */
    private var keyboardUp: Boolean = false

    val isKeyboardUp: Boolean
        get() = keyboardUp

    val isKeyboardDown: Boolean
        get() = !keyboardUp

    interface OnBackPressedListener {
        fun onBackPressed(): Boolean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AnalyticsManager2.initialize(application)

        val contentView = window.decorView.findViewById<View>(android.R.id.content)
        // Global layout runs after layout passes, so the keyboard state is checked again each time
        // the content is laid out.
        contentView.viewTreeObserver.addOnGlobalLayoutListener(keyboardLayoutListener)

        // Custom font
        ViewPump.init(
            ViewPump.builder()
                .addInterceptor(
                    CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                            .setDefaultFontPath("fonts/AccessibleDfA-.ttf")
                            .build()))
                .build())
    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context lets the ViewPump interceptor set up in onCreate apply to
        // views inflated by this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onDestroy() {
        val contentView = window.decorView.findViewById<View>(android.R.id.content)
        // The same listener instance is removed, so the view tree no longer calls back into this
        // activity after it is destroyed.
        contentView.viewTreeObserver.removeOnGlobalLayoutListener(keyboardLayoutListener)

        super.onDestroy()
    }

    private val keyboardLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val contentView = window.decorView.findViewById<View>(android.R.id.content)
        val rootView = contentView.rootView

        val screenHeight: Int = rootView.height
        val keypadHeight = screenHeight - contentView.height
        val r = Rect()
        contentView.getWindowVisibleDisplayFrame(r)
        // Height hidden below the visible frame. With a 2000 px root and r.bottom 1200 the gap is
        // 800, above the 300 px threshold, so the keyboard counts as up; r.bottom 1900 gives 100,
        // which counts as down.
        val heightDiff = contentView.rootView.height - r.bottom
        if (heightDiff > (contentView.rootView.height * 0.15)) { // if more than 15% of the screen, it is probably a keyboard...
            if (!keyboardUp) {
                keyboardUp = true
                keyboardLayoutListeners.forEach { keyboardLayoutListener ->
                    keyboardLayoutListener.onKeyboardUp()
                }
            }
        }
        else {
            if (keyboardUp) {
                keyboardUp = false
                keyboardLayoutListeners.forEach { keyboardLayoutListener ->
                    keyboardLayoutListener.onKeyboardDown()
                }
            }
        }
    }

    interface KeyBoardLayoutListener {
        fun onKeyboardUp()
        fun onKeyboardDown()
    }

    private val keyboardLayoutListeners = ArrayList<KeyBoardLayoutListener>()
    fun addKeyBoardLayoutListener(keyBoardLayoutListener: KeyBoardLayoutListener) {
        // Duplicates are ignored, so a listener added twice is notified once per keyboard change.
        if (!keyboardLayoutListeners.contains(keyBoardLayoutListener))
            keyboardLayoutListeners.add(keyBoardLayoutListener)
    }
    fun removeKeyBoardLayoutListener(keyBoardLayoutListener: KeyBoardLayoutListener) {
        if (keyboardLayoutListeners.contains(keyBoardLayoutListener))
            keyboardLayoutListeners.remove(keyBoardLayoutListener)
    }

    private var inDemoMode = false

    // Override to handle back events (fragments)
    protected val backPressedListeners = ArrayList<OnBackPressedListener>()

    fun addBackPressedListener(backPressedListener: OnBackPressedListener) {
        // As with the keyboard listeners, a duplicate add is ignored, so each listener is called
        // once per back press.
        if (!backPressedListeners.contains(backPressedListener)) {
            backPressedListeners.add(backPressedListener)
        }
    }

    fun removeBackPressedListener(backPressedListener: OnBackPressedListener) {
        if (backPressedListeners.contains(backPressedListener)) {
            backPressedListeners.remove(backPressedListener)
        }
    }

    override fun onBackPressed() {
        // Every listener is notified; the last one decides whether the event is handled
        var handled = false
        backPressedListeners.forEach {
            handled = it.onBackPressed()
        }
        if (!handled)
            super.onBackPressed()
    }
}
