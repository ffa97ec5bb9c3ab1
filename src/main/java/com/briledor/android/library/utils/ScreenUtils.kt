package com.briledor.android.library.utils

import android.content.Context
import android.graphics.Point

object ScreenUtils {

    /**
     * The screen's size in pixels, in its current orientation.
     */
    fun getScreenSize(context: Context): Point {
        val metrics = context.resources.displayMetrics
        return Point(metrics.widthPixels, metrics.heightPixels)
    }
}
