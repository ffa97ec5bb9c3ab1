/*
 * A deprecated ConstraintLayout that shows a menu of oval buttons in top, center and bottom
 * LinearLayout containers, taken from a horizontal or a vertical layout resource. Each add method
 * finds its container by id and posts its work to it, so the container's measured width is read
 * later than the call. Inside the posted block it builds a button from ActionData through
 * createButton and adds it with a width no larger than a dimension resource. Top actions are
 * appended, while bottom and center actions are inserted at index 0, so the newest one comes
 * first.
 */
package com.briledor.android.library.components.menu

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.briledor.android.library.R
import com.briledor.android.library.utils.GeLog
import com.briledor.android.library.utils.extensions.isPortrait
import kotlin.math.min

@Deprecated("Use BriledorToolbarView")
class BriledorMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Each color maps to a style resource that createButton uses both as a theme overlay and as
     * the button's default style.
     */
    enum class Style(@StyleRes val res: Int) {
        Orange(R.style.OvalButtonOrange),
        Red(R.style.OvalButtonRed),
        Blue(R.style.OvalButtonBlue),
        White(R.style.OvalButtonWhite)
    }

    /**
     * The id becomes the button id that removeTopAction searches for. If text and textRes are both
     * set, text wins because it is applied second. The tint fields take effect only with
     * compoundDrawableRes, and compoundDrawableColor wins over compoundDrawableColorRes.
     */
    data class ActionData(
        @IdRes val id: Int,
        val style: Style,
        val text: CharSequence? = null,
        @StringRes val textRes: Int? = null,
        val onClickListener: View.OnClickListener? = null,
        @DrawableRes val compoundDrawableRes: Int? = null,
        @ColorInt val compoundDrawableColor: Int? = null,
        @ColorRes val compoundDrawableColorRes: Int? = null
    )

    /**
     * Orientation has no layout of its own; the layout setter resolves it to one of the other two
     * modes before inflating.
     */
    enum class LayoutMode(@LayoutRes val layoutRes: Int?) {
        Horizontal(R.layout.common_view_briledor_menu_horizontal),
        Vertical(R.layout.common_view_briledor_menu_vertical),
        Orientation(null)
    }

    /**
     * Only Horizontal and Vertical carry a layout; Orientation takes Horizontal in portrait and
     * Vertical in landscape, as BriledorFragment does. The containers that the add and remove
     * methods look up exist only after a mode has been assigned here; a new mode replaces them.
     */
    var layout: LayoutMode = LayoutMode.Orientation
        set(value) {
            // After this step the field never holds Orientation, which is what lets the non-null
            // assertion on layoutRes below hold.
            field = if (value != LayoutMode.Orientation) value
            else if (resources.configuration.isPortrait()) LayoutMode.Horizontal else LayoutMode.Vertical
            GeLog.d(TAG, "layoutRes=$field")
            // This drops the previous containers together with every button added to them, so
            // actions must be added again after each mode change.
            removeAllViews()
            inflate(context, field.layoutRes!!, this)
            setBackgroundColor(ContextCompat.getColor(context, R.color.darkPrimaryColor))
        }

    fun addTopAction(actionData: ActionData) {
        val topLayout = findViewById<LinearLayout>(R.id.briledorMenuTopLayout)
        // Posting defers the button creation and the width measurement to a later run on the UI
        // thread, after the container has had a chance to be laid out.
        topLayout.post {
            val button = createButton(actionData)
            val maxWidth = resources.getDimensionPixelSize(R.dimen.libBriledorMenuButtonWidth)
            val layoutFreeWidth = findViewById<LinearLayout>(R.id.briledorMenuTopLayout).let {
                it.width - it.paddingStart - it.paddingEnd
            }
            // The width is the smaller of the dimension and the free inner width. For example, a
            // 200 px dimension in a 500 px container with 16 px padding on each side (468 free)
            // gives 200. In a 150 px container it gives 118.
            val layoutParams =
                LinearLayout.LayoutParams(
                    min(maxWidth, layoutFreeWidth),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            // Gravity is set only in the Horizontal layout; in Vertical the params keep their
            // default gravity.
            if (layout == LayoutMode.Horizontal) {
                layoutParams.gravity = Gravity.START
            }
            // Start and end margins keep their current values, while top and bottom both get the
            // quarter padding.
            layoutParams.setMargins(
                layoutParams.marginStart,
                context.resources.getDimensionPixelSize(R.dimen.default_padding_x0_25),
                layoutParams.marginEnd,
                context.resources.getDimensionPixelSize(R.dimen.default_padding_x0_25)
            )
            // Appending keeps top actions in the order they were added.
            topLayout.addView(button, layoutParams)
        }
    }

    fun addBottomAction(actionData: ActionData) {
        val bottomLayout = findViewById<LinearLayout>(R.id.briledorMenuBottomLayout)
        bottomLayout.post {
            val button = createButton(actionData)
            val maxWidth = resources.getDimensionPixelSize(R.dimen.libBriledorMenuButtonWidth)
            val layoutFreeWidth = findViewById<LinearLayout>(R.id.briledorMenuBottomLayout).let {
                it.width - it.paddingStart - it.paddingEnd
            }
            val layoutParams = LinearLayout.LayoutParams(
                min(maxWidth, layoutFreeWidth),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            if (layout == LayoutMode.Horizontal) {
                layoutParams.gravity = Gravity.END
            }
            layoutParams.setMargins(
                layoutParams.marginStart,
                context.resources.getDimensionPixelSize(R.dimen.default_padding_x0_25),
                layoutParams.marginEnd,
                context.resources.getDimensionPixelSize(R.dimen.default_padding_x0_25)
            )
            // Inserting at index 0 puts each new bottom action before the earlier ones.
            bottomLayout.addView(button, 0, layoutParams)
        }
    }

    fun addCenterAction(actionData: ActionData) {
        val bottomLayout = findViewById<LinearLayout>(R.id.briledorMenuBottomLayout)
        bottomLayout.post {
            val button = createButton(actionData)
            val maxWidth = resources.getDimensionPixelSize(R.dimen.libBriledorMenuButtonWidth)
            // Both the width measurement and the insertion below use the center container.
            val layoutFreeWidth = findViewById<LinearLayout>(R.id.briledorMenuCenterLayout).let {
                it.width - it.paddingStart - it.paddingEnd
            }
            val layoutParams = LinearLayout.LayoutParams(
                min(maxWidth, layoutFreeWidth),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            if (layout == LayoutMode.Horizontal) {
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            }
            layoutParams.setMargins(
                layoutParams.marginStart,
                context.resources.getDimensionPixelSize(R.dimen.default_padding_x0_25),
                layoutParams.marginEnd,
                context.resources.getDimensionPixelSize(R.dimen.default_padding_x0_25)
            )
            findViewById<LinearLayout>(R.id.briledorMenuCenterLayout).addView(button, 0, layoutParams)
        }
    }

    /**
     * Builds a white return button with a back icon and routes it through addBottomAction. It is
     * therefore also deferred and placed at the front of the bottom container.
     */
    fun addReturnAction(
        @IdRes id: Int,
        onClickListener: View.OnClickListener? = null
    ) {
        this.addBottomAction(
            ActionData(
                id = id,
                style = Style.White,
                textRes = R.string.common_return,
                onClickListener = onClickListener,
                compoundDrawableRes = R.drawable.common_ic_back2_24dp
            )
        )
    }

    private fun createButton(actionData: ActionData): Button {
        // Wrapping the context in the style's theme means button.context, used below for
        // dimensions and tint colors, carries that theme.
        val button =
            Button(ContextThemeWrapper(context, actionData.style.res), null, actionData.style.res)
        button.id = actionData.id
        button.setOnClickListener(actionData.onClickListener)
        actionData.textRes?.let {
            button.setText(it)
        }
        actionData.text?.let {
            button.text = it
        }
        button.gravity = Gravity.CENTER
        // Text can wrap to at most two lines.
        button.minLines = 1
        button.maxLines = 2
        button.setTypeface(null, Typeface.BOLD)
        button.setPadding(
            button.context.resources.getDimensionPixelSize(R.dimen.default_padding_x2),
            button.context.resources.getDimensionPixelSize(R.dimen.default_padding_x0_75),
            button.context.resources.getDimensionPixelSize(R.dimen.default_padding_x2),
            button.context.resources.getDimensionPixelSize(R.dimen.default_padding_x0_75)
        )
        actionData.compoundDrawableRes?.let {
            button.compoundDrawablePadding =
                button.context.resources.getDimensionPixelSize(R.dimen.default_padding_x0_125)
            // The drawable goes in the start slot; passing 0 leaves the other three slots empty.
            button.setCompoundDrawablesWithIntrinsicBounds(it, 0, 0, 0)
            actionData.compoundDrawableColorRes?.let { colorRes ->
                button.compoundDrawables[0].setTint(ContextCompat.getColor(button.context, colorRes))
            }
            actionData.compoundDrawableColor?.let { color ->
                button.compoundDrawables[0].setTint(color)
            }
        }
        return button
    }

    /**
     * Only the top container is searched. If no view has the id, nothing is removed.
     */
    fun removeTopAction(@IdRes id: Int) {
        findViewById<LinearLayout>(R.id.briledorMenuTopLayout).findViewById<View>(id)?.let {
            findViewById<LinearLayout>(R.id.briledorMenuTopLayout).removeView(it)
        }
    }

    fun clearTopActions() {
        findViewById<LinearLayout>(R.id.briledorMenuTopLayout).removeAllViews()
    }

    fun clearBottomActions() {
        findViewById<LinearLayout>(R.id.briledorMenuBottomLayout).removeAllViews()
    }

    companion object {
        /**
         * Tags the debug log of the resolved layout mode.
         */
        private const val TAG = "BriledorMenuView"
    }
}
