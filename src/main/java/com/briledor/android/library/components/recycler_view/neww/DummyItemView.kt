/*
 * Placeholder view with a red background, used as the header or footer class to switch that slot
 * off in BaseAdapter2. Its update ignores the model, leaving model null, and once attached it
 * shrinks itself to 1 by 1 pixel.
 */
package com.briledor.android.library.components.recycler_view.neww

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

class DummyItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): ItemView2<DummyItem, DummyItemView.Listener>(context, attrs, defStyleAttr) {

    interface Listener: ItemView2.Listener

    override var listener: Listener? = null

    override fun update(model: DummyItem) {

    }

    init {
        setBackgroundColor(Color.RED)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Placeholder view shrinks to 1x1
        val params = layoutParams
        params?.width = 1
        params?.height = 1
        layoutParams = params
    }

}
