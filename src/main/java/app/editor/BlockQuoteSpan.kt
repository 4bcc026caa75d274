/*
 * Marks quote lines in styled text: the span reserves the same leading margin on every line and
 * fills each line's full width with a solid color behind the text.
 */
package app.editor

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.style.LeadingMarginSpan
import android.text.style.LineBackgroundSpan

/** Zitatzeilen mit farbigem Hintergrund und Einzug. */
class BlockQuoteSpan(private val color: Int, private val margin: Int) :
    LeadingMarginSpan, LineBackgroundSpan, SpanTag {
    override fun getLeadingMargin(first: Boolean): Int = margin
    /**
     * Draws nothing, so the margin is blank space with only the line background behind it.
     */
    override fun drawLeadingMargin(c: Canvas, p: Paint, x: Int, dir: Int, top: Int,
                                   baseline: Int, bottom: Int, text: CharSequence?,
                                   start: Int, end: Int, first: Boolean, layout: Layout?) {
    }

    override fun drawBackground(canvas: Canvas, paint: Paint, left: Int, right: Int,
                                top: Int, baseline: Int, bottom: Int, text: CharSequence,
                                start: Int, end: Int, lnum: Int) {
        // The paint is the one the line's text uses, so its color is put back after the fill.
        val old = paint.color
        paint.color = color
        canvas.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom
                .toFloat(), paint)
        paint.color = old
    }
}
