package app.editor

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan
import kotlin.math.roundToInt

/** Punkt bzw. Kreis als Aufzählungszeichen. */
class CircleBulletSpan(private val color: Int, private val nestLevel: Int) :
    ReplacementSpan(),
    SpanTag {
    /**
     * The width is 0.55 of the text size, e.g. 11 px at a text size of 20 px.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int,
                         fm: Paint.FontMetricsInt?): Int = (paint.textSize * 0.55f).roundToInt()

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int,
                      x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.color = color
        val r = paint.textSize * 0.16f
        val cx = x + paint.textSize * 0.25f
        val cy = y - paint.textSize * 0.32f
        // An odd nesting level draws a ring with a stroke 0.6 of the radius; an even one draws a
        // solid dot.
        if (nestLevel % 2 == 1) {
            p.style = Paint.Style.STROKE
            p.strokeWidth = r * 0.6f
        }
        canvas.drawCircle(cx, cy, r, p)
    }
}
