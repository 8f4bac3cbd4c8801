/*
 * Builds five equal-width star images in init. rating changes only through setStar, which repaints
 * every star. A tap calls setStar with that star's 1-based position before notifying the listener.
 */
package com.master.scanner.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.tiny.rock.scanner.R

/**
 * A row of five stars; tapping the n-th star rates n and reports it to the rating listener.
 */
class RatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface OnRatingChangeListener {
        fun onRatingChange(rating: Float)
    }

    private var listener: OnRatingChangeListener? = null

    var rating: Float = 0f
        private set

    init {
        orientation = HORIZONTAL
        // Each pass of the loop has its own i, so the click lambda for the third star always rates
        // 3.
        for (i in 1..STAR_COUNT) {
            val starView = ImageView(context)
            starView.setImageResource(R.drawable.ic_star_empty)
            starView.setPadding(8, 8, 8, 8)
            starView.setOnClickListener {
                setStar(i.toFloat())
                listener?.onRatingChange(rating)
            }
            // A width of 0 with weight 1 gives each star an equal share of the row.
            addView(starView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    /** Shows [star] stars filled (0 to 5) without reporting it. */
    fun setStar(star: Float) {
        // Values outside 0..5 are clamped, so 7 shows five full stars.
        this.rating = star.coerceIn(0f, STAR_COUNT.toFloat())
        for (i in 0 until childCount) {
            (getChildAt(i) as ImageView).setImageResource(
                if (i < rating) R.drawable.ic_star_full else R.drawable.ic_star_empty
            )
        }
    }

    fun setOnRatingChangeListener(listener: OnRatingChangeListener?) {
        this.listener = listener
    }

    companion object {
        const val STAR_COUNT = 5
    }
}
