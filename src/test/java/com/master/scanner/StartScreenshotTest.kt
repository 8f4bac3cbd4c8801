/*
 * Renders the home activity's decor view into an ARGB bitmap through a Canvas and writes it as a
 * lossless PNG. The test passes when the file is non-empty. Native graphics mode is what lets draw
 * produce real pixels.
 */
package com.master.scanner

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import testutil.AppStart
import java.io.File

/** Starts the app from its launcher and saves the first home screen as target/home.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreenshotTest {
    @Test
    fun startAndSaveHomeScreen() {
        val root = AppStart.startHome().get().window.decorView
        // createBitmap throws if the decor view has zero width or height, so startHome must leave
        // it laid out.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/home.png")
        // The relative path resolves against the test's working directory, and mkdirs creates
        // target there when it is absent.
        out.parentFile!!.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(out.length() > 0)
    }
}
