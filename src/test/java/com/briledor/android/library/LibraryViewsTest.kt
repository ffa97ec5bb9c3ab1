/*
 * Checks the library's small standalone views inside a Robolectric activity. Each test builds one
 * view, feeds it values through its setters or a data object, and reads back visibility, text,
 * text size, or the resource a child ImageView's drawable came from. Drawable checks go through
 * iconOf, which asks Robolectric's shadow for the source resource id, so they compare resource ids
 * rather than pixels. Views whose size matters are measured by hand with explicit MeasureSpecs.
 * The ScrollViewMaxHeight case is measured both under a parent's exact height and with an
 * unspecified one.
 */
package com.briledor.android.library

import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.briledor.android.library.ui.contact_icon.ContactIconView
import com.briledor.android.library.ui.dialog.ScrollViewMaxHeight
import com.briledor.android.library.ui.views.BatteryView
import com.briledor.android.library.ui.views.CircularNotificationBubbleView
import com.briledor.android.library.ui.views.ErrorView
import com.briledor.android.library.ui.views.FakeStatusBarView
import com.briledor.android.library.ui.views.LoadingErrorView
import com.briledor.android.library.ui.views.TypeFacedEditText
import com.briledor.android.library.ui.views.TypeFacedTextView
import com.briledor.android.library.utils.ErrorData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The library's small views, created in an activity. */
@RunWith(RobolectricTestRunner::class)
class LibraryViewsTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Returns the resource id the drawable was loaded from, as Robolectric's shadow records it.
     */
    private fun iconOf(imageView: ImageView) = shadowOf(imageView.drawable).createdFromResId

    @Test
    @Config(qualifiers = "xhdpi")
    fun contactIconShowsAnInitialAGenericIconOrAPhoto() {
        val icon = ContactIconView(activity).also { activity.setContentView(it) }
        val text = icon.findViewById<TextView>(R.id.common_contact_icon_view_textview)
        val image = icon.findViewById<ImageView>(R.id.common_contact_icon_view_imageview)

        // A name that starts with a letter shows its uppercased initial as text and hides the
        // image.
        icon.setName("alice martin", Color.BLUE)
        assertEquals(View.VISIBLE, text.visibility)
        assertEquals(View.GONE, image.visibility)
        // Only the first character is compared, so the text may hold more than the initial.
        assertEquals("A", text.text.toString().take(1))
        // 20sp for 140dp: a 280px wide icon gets 40px text, whatever the density.
        icon.measure(MeasureSpec.makeMeasureSpec(280, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(280, MeasureSpec.EXACTLY))
        assertEquals(40f, text.textSize)

        // A name with no letters falls back to the generic contact drawable and hides the text.
        icon.setName("1234", Color.BLUE)
        assertEquals(View.GONE, text.visibility)
        assertEquals(R.drawable.common_contact_icon, iconOf(image))

        // A uri shows the image view and keeps the text hidden.
        icon.setImageUri(Uri.parse("content://contacts/photo/1"))
        assertEquals(View.VISIBLE, image.visibility)
        assertEquals(View.GONE, text.visibility)
    }

    @Test
    fun batteryShowsPercentAndTheIconOfItsBand() {
        val battery = BatteryView(activity)
        val icon = battery.findViewById<ImageView>(R.id.iconBatteryImageView)
        // In these cases each level shows the icon of the band at or just above it: 19 shows the
        // 20 icon, 55 the 60, 85 the 90, and 90 the full one; charging picks the charging set.
        battery.update(19, false)
        assertEquals("19%", battery.findViewById<TextView>(R.id.textBatteryTextView).text.toString())
        assertEquals(R.drawable.ic_battery_20_white_48dp, iconOf(icon))
        battery.update(55, true)
        assertEquals(R.drawable.ic_battery_charging_60_white_48dp, iconOf(icon))
        battery.update(90, false)
        assertEquals(R.drawable.ic_battery_full_white_48dp, iconOf(icon))
        battery.update(85, true)
        assertEquals(R.drawable.ic_battery_charging_90_white_48dp, iconOf(icon))
    }

    @Test
    fun notificationBubbleCapsItsCountAt99() {
        val bubble = CircularNotificationBubbleView(activity)
        bubble.setCount(7)
        assertEquals("7", bubble.text.toString())
        // A count over 99, here 150, shows as 99.
        bubble.setCount(150)
        assertEquals("99", bubble.text.toString())
    }

    @Test
    fun errorViewUpdatesAndReportsRetryWithItsId() {
        val errorView = ErrorView(activity)
        var retried = -1
        // The listener receives the id of the error data that was last applied.
        errorView.setOnErrorViewClickListener { retried = it }

        // No button text is given here, and the button reads Ok.
        errorView.update(ErrorData(4, textId = R.string.common_error, isButtonVisible = true))
        assertEquals("An error occurred", errorView.findViewById<TextView>(R.id.errorTextView).text.toString())
        assertEquals("Ok", errorView.findViewById<com.briledor.android.library.ui.IconButton>(R.id.retryButton).text.toString())
        errorView.findViewById<View>(R.id.retryButton).performClick()
        assertEquals(4, retried)

        // This overload takes the id, a literal text and a button resource; with showRetryButton
        // false the button is GONE, yet its label is still set.
        errorView.update(8, text = "Offline", textButtonId = R.string.common_return, showRetryButton = false)
        assertEquals("Offline", errorView.findViewById<TextView>(R.id.errorTextView).text.toString())
        assertEquals(View.GONE, errorView.findViewById<View>(R.id.retryButton).visibility)
        assertEquals("Return", errorView.findViewById<com.briledor.android.library.ui.IconButton>(R.id.retryButton).text.toString())
    }

    @Test
    fun loadingErrorViewShowsLoadingThenErrorAndReportsTheButtonWithItsData() {
        val view = LoadingErrorView(activity)
        // showLoading shows the progress bar, takes the title from the resource, and hides the
        // throwable text.
        view.showLoading(titleRes = R.string.common_search)
        assertEquals(View.VISIBLE, view.findViewById<ProgressBar>(R.id.loadingLoadingErrorProgressBar).visibility)
        assertEquals("Search", view.title.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.throwableLoadingErrorTextView).visibility)

        var clicked: LoadingErrorView.Data? = null
        view.setButtonOnClickListener { clicked = it }
        val data = LoadingErrorView.Data(LoadingErrorView.Mode.ERROR, id = 3, title = "Failed",
            throwable = IllegalStateException("boom"), button = "Retry", isButtonVisible = true)
        // Assigning data switches the mode, makes the progress bar INVISIBLE rather than GONE, and
        // shows the throwable's message.
        view.data = data
        assertEquals(LoadingErrorView.Mode.ERROR, view.mode)
        assertEquals(View.INVISIBLE, view.findViewById<ProgressBar>(R.id.loadingLoadingErrorProgressBar).visibility)
        assertEquals("boom", view.message.toString())
        assertEquals("Retry", view.findViewById<Button>(R.id.buttonLoadingErrorButton).text.toString())
        view.findViewById<Button>(R.id.buttonLoadingErrorButton).performClick()
        // The click hands back a Data equal to the one that was set.
        assertEquals(data, clicked)

        // showError without button text leaves the button INVISIBLE.
        view.showError(title = "No button")
        assertEquals(View.INVISIBLE, view.findViewById<Button>(R.id.buttonLoadingErrorButton).visibility)
    }

    @Test
    fun fakeStatusBarTakesTheStatusBarHeightAndScrollViewIsCapped() {
        val statusBar = FakeStatusBarView(activity)
        // With an unspecified height, the fake bar takes the platform status_bar_height dimen and
        // the full exact width.
        statusBar.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        assertEquals(activity.resources.getDimensionPixelSize(id), statusBar.measuredHeight)
        assertEquals(300, statusBar.measuredWidth)

        val parent = FrameLayout(activity)
        val scrollView = ScrollViewMaxHeight(activity)
        // WRAP_CONTENT lets the parent's exact height bound the scroll view.
        parent.addView(scrollView, ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT))
        // The 1000px content is taller than every limit used below.
        val content = View(activity).apply { minimumHeight = 1000 }
        scrollView.addView(content)
        scrollView.setMaxHeight(200)
        // Measures through the parent so the scroll view gets the spec a FrameLayout derives for a
        // WRAP_CONTENT child, then reads the scroll view's height.
        fun measuredIn(heightSpec: Int) = parent.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), heightSpec).let { scrollView.measuredHeight }
        // Under a 500px parent with a 200px cap, the cap wins.
        assertEquals(200, measuredIn(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY)))
        // Without the cap, the parent's height limits it again; an unspecified spec leaves it the
        // content's height.
        scrollView.setMaxHeight(ScrollViewMaxHeight.WITHOUT_MAX_HEIGHT_VALUE)
        assertEquals(500, measuredIn(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY)))
        content.minimumHeight = 50
        // This one is measured directly, with no parent in between.
        scrollView.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        assertEquals(50, scrollView.measuredHeight)
    }

    @Test
    fun typeFacedViewsLoadTheirFontFromAssets() {
        // The typeface attribute names a font file in assets; both views load it, while a view
        // built without the attribute keeps a different typeface.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.typeface, "AccessibleDfA-.ttf").build()
        val textView = TypeFacedTextView(activity, attrs)
        val editText = TypeFacedEditText(activity, attrs)
        assertNotNull(textView.typeface)
        assertNotEquals(Typeface.DEFAULT, textView.typeface)
        assertNotEquals(Typeface.DEFAULT, editText.typeface)
        assertNotEquals(TypeFacedTextView(activity).typeface, textView.typeface)
    }
}
