/*
 * A battery indicator that shows the charge as percentage text plus an icon picked from the charge
 * level and the charging state. Assigning percent or isCharging stores the value and calls
 * refreshUi, which rewrites both child views from the current pair. The constructor inflates the
 * child layout into this view, makes it clickable with a circular background, and sizes the text
 * by orientation.
 */
package com.briledor.android.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.briledor.android.library.R
import com.briledor.android.library.utils.extensions.isPortrait

class BatteryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The starting values of 100 and false never pass through the setter, so the views keep the
     * layout's own content until the first assignment.
     */
    var percent: Int = 100 // [0; 100]
        set(value) {
            field = value
            refreshUi()
        }
    var isCharging: Boolean = false // ***User is plugged to power***
        set(value) {
            field = value
            refreshUi()
        }

    init {
        View.inflate(context, R.layout.common_view_battery, this)
        background = ContextCompat.getDrawable(context, R.drawable.selectable_item_background_circle)
        isClickable = true
        // Sizes are in raw pixels: 20 in portrait and 25 otherwise. Orientation is read only once,
        // at construction.
        val dimen = if (isPortrait) 20f else 25f
        findViewById<TextView>(R.id.textBatteryTextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen)
    }

    @Suppress("unused")
    fun update(percent: Int, isCharging: Boolean) {
        this.percent = percent
        this.isCharging = isCharging
    }

    fun updateSize(iconSize: Int) {
        findViewById<ImageView>(R.id.iconBatteryImageView).apply {
            // Only the icon height changes. Reassigning layoutParams makes the view request a new
            // layout pass.
            layoutParams = layoutParams.apply {
                height = iconSize
            }
        }
    }

    private fun refreshUi() {
        findViewById<TextView>(R.id.textBatteryTextView).also {
            it.text = "$percent%"
        }
        findViewById<ImageView>(R.id.iconBatteryImageView).also {
            // For example, 85 while charging gives the charging 90 icon, and 95 or any value
            // outside 0..89 gives the full icon.
            it.setImageResource(if (isCharging) when (percent) {
                in 0..19 -> R.drawable.ic_battery_charging_20_white_48dp
                in 20..29 -> R.drawable.ic_battery_charging_30_white_48dp
                in 30..49 -> R.drawable.ic_battery_charging_50_white_48dp
                in 50..59 -> R.drawable.ic_battery_charging_60_white_48dp
                in 60..79 -> R.drawable.ic_battery_charging_80_white_48dp
                in 80..89 -> R.drawable.ic_battery_charging_90_white_48dp
                else -> R.drawable.ic_battery_charging_full_white_48dp
            } else when (percent) {
                in 0..19 -> R.drawable.ic_battery_20_white_48dp
                in 20..29 -> R.drawable.ic_battery_30_white_48dp
                in 30..49 -> R.drawable.ic_battery_50_white_48dp
                in 50..59 -> R.drawable.ic_battery_60_white_48dp
                in 60..79 -> R.drawable.ic_battery_80_white_48dp
                in 80..89 -> R.drawable.ic_battery_90_white_48dp
                else -> R.drawable.ic_battery_full_white_48dp
            })
        }
    }

}
