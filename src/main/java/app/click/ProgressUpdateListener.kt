/*
 * Moves SplashActivity's progress bar with each animated integer and calls onProgressComplete when
 * the value is exactly 100.
 */
package app.click

import android.animation.ValueAnimator
import com.master.scanner.activity.SplashActivity

class ProgressUpdateListener(val activity: SplashActivity): ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator?) {
        val loadingCount = valueAnimator?.animatedValue as Int
        activity.progressBar.progress = loadingCount
        if (loadingCount == 100) {
            activity.onProgressComplete()
        }
    }
}
