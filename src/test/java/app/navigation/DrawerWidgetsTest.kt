/*
 * Robolectric tests for MaterialRadioButton's theme tint and for the padding and navigation insets
 * listeners. Views are built on a fresh Activity, themed through AppTheme where theme attributes
 * are read. Listener methods are called directly instead of waiting for the system to dispatch
 * insets or layout. The padding test traces concrete inset and padding numbers through
 * left-to-right and right-to-left views.
 */
package app.navigation

import android.app.Activity
import android.graphics.Color
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.CompoundButtonCompat
import app.material.radio.MaterialRadioButton
import com.google.android.material.color.MaterialColors
import com.google.android.material.internal.ViewUtils
import com.google.android.material.navigation.NavigationView
import com.tiny.rock.scanner.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** MaterialRadioButton and the two insets listeners, each through its own code. */
@RunWith(RobolectricTestRunner::class)
class DrawerWidgetsTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own Activity.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * AppTheme lets the widgets resolve attributes such as colorSurface and colorOnSurface.
     */
    private val themed = ContextThemeWrapper(activity, R.style.AppTheme)

    private fun radio(vararg attrs: Pair<Int, String>): MaterialRadioButton {
        val set = Robolectric.buildAttributeSet()
        attrs.forEach { set.addAttribute(it.first, it.second) }
        return MaterialRadioButton(themed, set.build())
    }

    @Test
    fun radioButtonTakesThemeColorsOnlyWithoutItsOwnTint() {
        // The theme tint is absent at construction and appears once setContentView attaches the
        // button.
        val themedButton = radio(R.attr.useMaterialThemeColors to "true")
        assertNull(CompoundButtonCompat.getButtonTintList(themedButton))
        activity.setContentView(themedButton)
        val tint = CompoundButtonCompat.getButtonTintList(themedButton)!!
        val activated = MaterialColors.getColor(themedButton, R.attr.colorControlActivated)
        // Unchecked is colorOnSurface at 54% opacity over colorSurface; checked is
        // colorControlActivated.
        val expectedUnchecked = MaterialColors.layer(
            MaterialColors.getColor(themedButton, R.attr.colorSurface),
            MaterialColors.getColor(themedButton, R.attr.colorOnSurface), 0.54f
        )
        assertEquals(activated, tint.getColorForState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked), 0))
        assertEquals(expectedUnchecked, tint.getColorForState(intArrayOf(android.R.attr.state_enabled), 0))
        // Turning the option off at runtime removes the tint again.
        themedButton.setUseMaterialThemeColors(false)
        assertNull(CompoundButtonCompat.getButtonTintList(themedButton))

        // A tint given in the attributes is kept over the theme colors.
        val tinted = radio(R.attr.useMaterialThemeColors to "true", R.attr.buttonTint to "#FF00C853")
        activity.setContentView(tinted)
        assertEquals(Color.parseColor("#FF00C853"), CompoundButtonCompat.getButtonTintList(tinted)!!.defaultColor)
        // Turned off in the attributes, the theme colors are never applied.
        val plain = radio(R.attr.useMaterialThemeColors to "false")
        activity.setContentView(plain)
        assertNull(CompoundButtonCompat.getButtonTintList(plain))
    }

    private fun applyInsets(view: View): ViewUtils.RelativePadding {
        // Insets are left 10, top 20, right 30, bottom 40, and the padding starts at start 1, top
        // 2, end 3, bottom 4. The listener returns the same insets object and changes the padding
        // in place.
        val insets = WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(10, 20, 30, 40)).build()
        val padding = ViewUtils.RelativePadding(1, 2, 3, 4)
        assertSame(insets, PaddingInsetsListener(view).onApplyWindowInsets(view, insets, padding))
        return padding
    }

    @Test
    fun paddingInsetsAddBottomAndSidesInReadingDirection() {
        val ltr = View(activity)
        val padding = applyInsets(ltr)
        // Left to right: start 1 + 10 = 11, end 3 + 30 = 33, bottom 4 + 40 = 44. Top stays 2
        // because the top inset is not added.
        assertEquals(listOf(11, 2, 33, 44), listOf(padding.start, padding.top, padding.end, padding.bottom))
        assertEquals(listOf(11, 2, 33, 44), listOf(ltr.paddingLeft, ltr.paddingTop, ltr.paddingRight, ltr.paddingBottom))

        val rtl = object : View(activity) {
            override fun getLayoutDirection() = View.LAYOUT_DIRECTION_RTL
        }
        val rtlPadding = applyInsets(rtl)
        // Right to left, the right inset goes to start, 1 + 30 = 31, and the left inset to end, 3
        // + 10 = 13. On the view, that puts 13 on the left and 31 on the right.
        assertEquals(listOf(31, 13), listOf(rtlPadding.start, rtlPadding.end))
        assertEquals(listOf(13, 31), listOf(rtl.paddingLeft, rtl.paddingRight))
    }

    @Test
    fun navigationListenerTellsWhetherTheViewLiesUnderTheStatusBar() {
        val root = FrameLayout(activity)
        val top = NavigationView(themed)
        val lower = NavigationView(themed)
        root.addView(top, FrameLayout.LayoutParams(200, 100))
        // The lower view sits 150 px down through its top margin.
        root.addView(lower, FrameLayout.LayoutParams(200, 100).apply { topMargin = 150 })
        activity.setContentView(root)
        // Idling for 100 ms lets layout run, so screen locations exist before the listeners are
        // called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        val topListener = NavigationInsetsListener(top)
        val lowerListener = NavigationInsetsListener(lower)
        // Each listener stores its view's screen location and sets its presenter's behindStatusBar
        // from it.
        topListener.onGlobalLayout()
        lowerListener.onGlobalLayout()
        val expected = IntArray(2).also { top.getLocationOnScreen(it) }
        // The root lies at the screen's top here, so the first view is under the status bar.
        assertEquals(listOf(0, 0), expected.toList())
        assertEquals(expected.toList(), topListener.location.toList())
        assertTrue(topListener.presenter.behindStatusBar)
        // A view at y 150 is not under the status bar, while one at y 0 is.
        assertEquals(150, lowerListener.location[1])
        assertFalse(lowerListener.presenter.behindStatusBar)
    }
}
