/*
 * Asks the fragment to refresh its zoom bar on whatever thread runs it.
 */
package app.callbacks

import app.qrgen.CameraFragment

/**
 * Posted 100 ms after a zoom button press: the zoom bar then shows the camera's new zoom.
 */
class DelayedRunnable(private val fragment: CameraFragment) : Runnable {
    override fun run() {
        fragment.updateZoomSeekBar()
    }
}
