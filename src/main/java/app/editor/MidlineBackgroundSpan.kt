/*
 * Draws a line through the middle of each text line's background, from the left edge to the right
 * edge.
 */
package app.editor

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.LineBackgroundSpan

/** Zieht einen mittig durch die Zeile laufenden, durchgezogenen Strich (Hintergrund). */
internal class MidlineBackgroundSpan(val color: Int, val strokeWidth: Float) : LineBackgroundSpan, SpacingSpan {
    override fun drawBackground(canvas: Canvas, paint: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int, text: CharSequence, start: Int, end: Int, lnum: Int) {
        val p = Paint().apply { color = this@MidlineBackgroundSpan.color; strokeWidth = this@MidlineBackgroundSpan.strokeWidth }
        // With top 10 and bottom 31, y is 20.5. Dividing by 2f keeps the half pixel, where integer
        // division would drop it.
        val y = (top + bottom) / 2f
        canvas.drawLine(left.toFloat(), y, right.toFloat(), y, p)
    }
}
