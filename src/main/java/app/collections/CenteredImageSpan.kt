/*
 * Draws the drawable so its middle sits at the middle of the font's ascent-to-descent band instead
 * of on the baseline. A null drawable throws when the span is built.
 */
package app.collections

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * An image span drawn centred on the line of text it sits in.
 */
class CenteredImageSpan(drawable: Drawable?) : ImageSpan(drawable!!) {

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val image = drawable
        val fm = paint.fontMetricsInt
        // With baseline y 100, ascent -30 and descent 8, the centre is (108 + 70) / 2 = 89. A
        // drawable 20 high then starts at 89 - 10 = 79.
        val transY = (y + fm.descent + y + fm.ascent) / 2 - image.bounds.bottom / 2
        // save and restore keep the translation from shifting anything drawn after the span.
        canvas.save()
        canvas.translate(x, transY.toFloat())
        image.draw(canvas)
        canvas.restore()
    }
}
