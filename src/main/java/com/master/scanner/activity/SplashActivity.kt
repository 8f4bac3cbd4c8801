/*
 * A ValueAnimator drives the bar through a ProgressUpdateListener that is handed this activity.
 * onDestroy detaches and cancels the animator, so no progress update arrives after the activity is
 * gone.
 */
package com.master.scanner.activity

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import app.click.ProgressUpdateListener
import com.tiny.rock.scanner.R

/**
 * The launcher: its progress bar runs from 0 to 100, and at 100 the home (MainActivity2) opens.
 */
class SplashActivity : AppCompatActivity() {
    lateinit var progressBar: ProgressBar
    private var animator: ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        progressBar = findViewById(R.id.progress_bar)
        animator = ValueAnimator.ofInt(0, 100).apply {
            duration = PROGRESS_DURATION_MS
            addUpdateListener(ProgressUpdateListener(this@SplashActivity))
            start()
        }
    }

    /** Called by ProgressUpdateListener when the bar reaches 100. */
    fun onProgressComplete() {
        // finish removes the splash from the back stack, so Back on the home screen does not
        // return here.
        startActivity(Intent(this, MainActivity2::class.java))
        finish()
    }

    override fun onDestroy() {
        // Update listeners are removed before cancel so that no further progress update reaches
        // this activity once it is destroyed.
        animator?.removeAllUpdateListeners()
        animator?.cancel()
        super.onDestroy()
    }

    companion object {
        /**
         * Over 2000 ms the run from 0 to 100 averages one step per 20 ms, though ValueAnimator's
         * default accelerate-decelerate timing moves more slowly at both ends.
         */
        const val PROGRESS_DURATION_MS = 2000L
    }
}
