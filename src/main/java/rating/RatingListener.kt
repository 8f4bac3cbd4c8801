/*
 * Copies every new rating into SettingsFragment.rateLevel, so the last change wins.
 */
package rating

import app.qrgen.SettingsFragment
import com.master.scanner.view.RatingBar

/** Hands each rating chosen in the rate dialog to the settings fragment's rateLevel. */
class RatingListener(private val fragment: SettingsFragment) : RatingBar.OnRatingChangeListener {
    override fun onRatingChange(rating: Float) {
        fragment.rateLevel = rating
    }
}
