/*
 * Draws an empty view that occupies the height of the system status bar. Its measured height is
 * always that bar height, and its width is whatever size the parent offers.
 */
package com.briledor.android.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.briledor.android.library.utils.AppearanceUtils

/**
 * View permettant d'émuler la barre de statut.
 */
class FakeStatusBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private fun getStatusBarHeight(): Int {
        // getIdentifier returns 0 when the platform dimension is not found, which selects the 5 dp
        // fallback below.
        val statusBarHeightResId = resources.getIdentifier("status_bar_height", "dimen", "android")

        return if (statusBarHeightResId > 0) {
            resources.getDimensionPixelSize(statusBarHeightResId)
        } else {
            AppearanceUtils.convertDpToPxInt(context, 5)
        }
    }

    /**
     * The height spec is ignored entirely, and the width spec's size is used whatever its mode.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val statusBarHeight = getStatusBarHeight()
        val width = MeasureSpec.getSize(widthMeasureSpec)

        setMeasuredDimension(width, statusBarHeight)
    }
}
