/*
 * Converts dp to pixels with the system-wide display density, adding 0.5 before truncating; 10 dp
 * at density 2.625 gives 26.
 */
package app.log

import android.content.res.Resources

object DensityUtils {
    /** dp to pixels at the screen's density, rounded to the nearest pixel. */
    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
