/*
 * Replaces a text range with a drawn checkbox sized from the text size, so it scales with the
 * font, and adds a check mark when built as checked.
 */
package app.editor

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.style.ReplacementSpan
import kotlin.math.roundToInt

/** Kästchen, bei Bedarf abgehakt, als Aufzählungszeichen. */
class CheckboxSpan(private val color: Int, private val strokeWidth: Float,
                   private val checked: Boolean) : ReplacementSpan(),
                                                      SpanTag {
    /**
     * Reserves 1.25 text sizes of width; at a text size of 40 that is 50 pixels.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int,
                         fm: Paint.FontMetricsInt?): Int = (paint.textSize * 1.25f).roundToInt()

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int,
                      x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val s = paint.textSize * 0.82f
        // The box is 0.82 text sizes square, inset 0.08 from x and mostly above the baseline y; at
        // text size 40, s is 32.8 and the box spans y − 30.2 to y + 2.6.
        val box = RectF(x + paint.textSize * 0.08f, y - s * 0.92f,
            x + paint.textSize * 0.08f + s, y + s * 0.08f)
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.style = Paint.Style.STROKE
        p.strokeWidth = strokeWidth
        p.color = color
        p.strokeCap = Paint.Cap.ROUND
        p.strokeJoin = Paint.Join.ROUND
        canvas.drawRoundRect(box, s * 0.18f, s * 0.18f, p)
        if (checked) {
            // The check mark is drawn 1.4 times thicker than the box outline.
            p.strokeWidth = strokeWidth * 1.4f
            val path = Path().apply {
                moveTo(box.left + s * 0.2f, box.top + s * 0.52f)
                lineTo(box.left + s * 0.42f, box.top + s * 0.74f)
                lineTo(box.left + s * 0.8f, box.top + s * 0.26f)
            }
            canvas.drawPath(path, p)
        }
    }
}
