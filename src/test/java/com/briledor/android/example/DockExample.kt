/*
 * An activity built on the dock base class is run through its full lifecycle under Robolectric on
 * a large landscape configuration. The test reads the text the activity placed in the base's main
 * container. It then waits until every dock action item has a label. Finally it prints the text,
 * the labels and the dialog that onResume opened.
 */
package com.briledor.android.example

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.briledor.android.library.R
import com.briledor.android.library.ui.dialog.BasicDialog2
import com.briledor.android.library.waitMain
import com.briledor.android.module.docktablet.DockTabletBaseActivity
import com.briledor.android.module.docktablet.actions.ActionDockItemView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Example of a program using the library and the dock: its screen extends DockTabletBaseActivity,
 * sets its own content and shows a library dialog.
 */
class ExampleActivity : DockTabletBaseActivity() {

    /**
     * Assigned in onResume, so it can be read only after the activity has been resumed.
     */
    lateinit var dialog: BasicDialog2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The test finds this layout as the first child of baseMainContainerFrameLayout, so the
        // base class's setContentView must place it inside that container.
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = "Welcome to the example" })
        })
    }

    override fun onResume() {
        super.onResume()
        dialog = BasicDialog2.show(this, title = "Example", message = "Shown by the library", yes = "OK")
    }
}

/** Runs the example under Robolectric (its host here) and prints what it shows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw600dp-land")
class DockExample {

    @Test
    fun run() {
        // setup() runs create, start and resume, so the dialog is already showing when it is read
        // below.
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        val content = activity.findViewById<android.widget.FrameLayout>(R.id.baseMainContainerFrameLayout)
        val text = ((content.getChildAt(0) as LinearLayout).getChildAt(0) as TextView).text
        val dock = activity.findViewById<android.view.ViewGroup>(R.id.baseDockFragment)
        val labels = mutableListOf<CharSequence>()
        fun collect(view: android.view.View) {
            if (view is ActionDockItemView) labels += view.findViewById<TextView>(R.id.dockItemActionTextView).text
            if (view is android.view.ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        // The labels may be filled in after setup. Each evaluation therefore clears the list and
        // walks the dock again. It passes only when there is at least one label and no label is
        // empty.
        waitMain { labels.clear(); collect(dock); labels.isNotEmpty() && labels.all { it.isNotEmpty() } }
        val dialog = activity.dialog
        println("Content: $text")
        println("Dock: ${labels.joinToString(" | ")}")
        println("Dialog: ${dialog.findViewById<TextView>(R.id.titleTextView).text} - " +
            "${dialog.findViewById<TextView>(R.id.contentDialog2TextView).text} [${dialog.findViewById<TextView>(R.id.yesDialog2Button).text}]")
        assertTrue(dialog.isShowing)
    }
}
