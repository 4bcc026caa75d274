package app.editor

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.style.LeadingMarginSpan
import android.text.style.LineBackgroundSpan

/**
 * Indents a paragraph by [depth] steps of [bulletSpacing] and draws a vertical bar in each step.
 * When [backgroundColor] is set, the line background is filled with it.
 */
class BulletLineSpan(
    val depth: Int,
    val bulletColor: Int,
    val bulletSpacing: Int,
    val bulletWidth: Float,
    val backgroundColor: Int?
) : LeadingMarginSpan, LineBackgroundSpan, SpacingSpan {

    /**
     * Fills the whole line box from left to right with backgroundColor; a null colour draws
     * nothing.
     */
    override fun drawBackground(
        canvas: Canvas, paint: Paint,
        left: Int, right: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, lineNumber: Int
    ) {
        val bg = backgroundColor ?: return
        // The paint is shared with the text draw, so its colour is restored afterwards; otherwise
        // the text would come out in the background colour.
        val oldColor = paint.color
        paint.color = bg
        canvas.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
        paint.color = oldColor
    }

    override fun drawLeadingMargin(
        canvas: Canvas, paint: Paint,
        x: Int, dir: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence?, start: Int, end: Int, first: Boolean, layout: Layout?
    ) {
        // A separate Paint leaves the text paint unchanged; it is created anew on each call.
        val mp = Paint(Paint.ANTI_ALIAS_FLAG)
        mp.color = bulletColor
        mp.style = Paint.Style.FILL
        for (i in 0 until depth) {
            // Each bar sits a quarter step into its slot; for example, x 0, spacing 40 and i 1
            // give left 50 and right 50 + bulletWidth.
            val left = x + i * bulletSpacing + bulletSpacing * 0.25f
            val right = left + bulletWidth
            canvas.drawRect(
                left, top.toFloat(),
                right, bottom.toFloat(),
                mp
            )
        }
    }

    /**
     * Matches the space the bars use; a depth of zero gives no indent.
     */
    override fun getLeadingMargin(first: Boolean): Int {
        return depth * bulletSpacing
    }

}
