/*
 * Inflates the tablet dock layout inside a Robolectric activity and checks that it yields a
 * DockView with six action items and a controls item that holds a clock and a battery view.
 */
package com.briledor.android.module.docktablet

import android.widget.TextClock
import androidx.appcompat.app.AppCompatActivity
import com.briledor.android.library.ui.views.BatteryView
import com.briledor.android.module.docktablet.actions.ActionDockItemView
import com.briledor.android.module.docktablet.controls.ControlsDockItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DockViewTest {

    @Test
    fun dockViewInflatesItsSixActionItemsAndControls() {
        // setup() takes the activity through its start-up lifecycle, so the layout is inflated
        // with an activity context rather than a bare application one.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

        val dockView = activity.layoutInflater.inflate(R.layout.dock_tablet_fragment_dock, null) as DockView

        // Only direct children are gathered, so an ActionDockItemView nested deeper would not
        // count toward the six.
        val items = (0 until dockView.childCount).map { dockView.getChildAt(it) }
        assertEquals(6, items.count { it is ActionDockItemView })
        val controls = dockView.findViewById<ControlsDockItemView>(R.id.dockControlsDockItemView)
        assertNotNull(controls.findViewById<TextClock>(R.id.dockControlsTextClock))
        assertNotNull(controls.findViewById<BatteryView>(R.id.dockControlsBatteryView))
    }
}
