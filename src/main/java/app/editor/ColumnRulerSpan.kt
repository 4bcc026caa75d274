package app.editor

import android.graphics.Canvas
import android.graphics.Paint
import android.text.StaticLayout
import android.text.style.ReplacementSpan
import kotlin.math.roundToInt

/**
 * Zeichnet für eine Tabellenzeile Spaltenlinien an den Positionen [positions] sowie eine untere und,
 * mit [topRule], eine obere Begrenzungslinie von der ersten bis zur letzten Position. [fillCells] mit
 * [fillColor] füllt diese Fläche. Bei [midline] wird stattdessen nur ein mittiger, stärkerer Strich
 * über die volle Breite gezeichnet. Die Zelltexte [items] werden um [textPadding] eingerückt am
 * Anfang ihrer Spalte gezeichnet. Die Breite ist die letzte Position.
 */
internal class ColumnRulerSpan(
    val items: List<StaticLayout?>,
    val positions: FloatArray,
    val textPadding: Float,
    val fillCells: Boolean,
    val topRule: Boolean,
    val midline: Boolean,
    val color: Int,
    val fillColor: Int?,
    val strokeWidth: Float
) : ReplacementSpan(), SpacingSpan {

    /**
     * Width in pixels is taken from the last entry of positions alone. An empty positions array
     * throws here and in draw.
     */
    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int = positions.last().roundToInt()

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        // A new paint is built on every draw. The passed text paint is not reused, so its state
        // stays untouched.
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = this@ColumnRulerSpan.color
            strokeWidth = this@ColumnRulerSpan.strokeWidth
            style = Paint.Style.STROKE
        }
        val left = x + positions.first()
        val right = x + positions.last()
        val yTop = top.toFloat()
        val yBottom = bottom.toFloat()
        // Midline rows return early, so they draw no fill, no top or bottom rule, no column lines
        // and no cell text.
        if (midline) {
            // Ein mittig über die volle Breite gezogener, etwas stärkerer Strich.
            p.strokeWidth = this@ColumnRulerSpan.strokeWidth * 1.8f
            val yMid = (yTop + yBottom) / 2f
            canvas.drawLine(left, yMid, right, yMid, p)
            return
        }
        // Both conditions are needed: fillCells with a null fillColor draws no fill.
        if (fillCells && fillColor != null) {
            val fp = Paint().apply { color = this@ColumnRulerSpan.fillColor; style = Paint.Style.FILL }
            canvas.drawRect(left, yTop, right, yBottom, fp)
        }
        // Obere Begrenzung nur mit topRule.
        if (topRule) canvas.drawLine(left, yTop, right, yTop, p)
        // Untere Begrenzung immer.
        canvas.drawLine(left, yBottom, right, yBottom, p)
        // Every position gets a vertical line, including the first and last, so these lines also
        // close the row at both sides.
        for (gx in positions) {
            val dx = x + gx
            canvas.drawLine(dx, yTop, dx, yBottom, p)
        }
        // Zelltexte am Anfang ihrer Spalte, um textPadding eingerückt.
        for (i in items.indices) {
            val layout = items[i] ?: continue
            canvas.save()
            canvas.translate(x + positions[i] + textPadding, yTop + textPadding)
            layout.draw(canvas)
            canvas.restore()
        }
    }
}
