/*
 * Draws one of a fixed set of named toolbar glyphs as a Drawable, using a 24 by 24 unit design
 * grid that is scaled and centered into whatever bounds it is given. Every glyph is built at draw
 * time from lines, circles, rectangles and paths, using one stroke paint and one fill paint that
 * are shared across draws and re-tinted each time. The alpha passed to setAlpha is kept separately
 * and folded into each paint color when it is applied. An optional badge dot is drawn last, over
 * the glyph.
 */
package app.editor

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/** Draws one toolbar glyph as a Drawable. */
class ToolbarIcon(
    val iconName: String,
    var color: Int,
    val size: Int,
    val strokeWidth: Float,
    val strokeScale: Float,
) : Drawable() {
    /**
     * Shared by every glyph; draw overwrites its width on each call, and the lasso case briefly
     * gives it a dash effect, so its state is only meaningful inside draw.
     */
    val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    /**
     * Used for the solid dots of "more" and "width" and for the badge, which retints it to the
     * badge color.
     */
    val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    /** Optional accent dot in the bottom-right corner. */
    var badgeColor: Int? = null

    /**
     * Glyphs are drawn in grid units after the translate and scale below, so each case can use
     * fixed coordinates between 0 and 24.
     */
    override fun draw(canvas: Canvas) {
        val b = bounds
        // The smaller side decides the scale, so the glyph stays square: bounds of 48 by 36 give a
        // scale of 1.5, a 36 pixel glyph, and an x offset of (48 - 36) / 2 = 6 with no y offset.
        val scale = minOf(b.width(), b.height()) / 24f
        // Paired with the restore at the end of draw, so the translate and scale do not leak into
        // the caller's canvas.
        canvas.save()
        canvas.translate(
            b.left + (b.width() - 24 * scale) / 2f,
            b.top + (b.height() - 24 * scale) / 2f,
        )
        canvas.scale(scale, scale)

        // Colors are reapplied on every draw because the badge below switches fillPaint to the
        // badge color. Each keeps the alpha given to setAlpha.
        strokePaint.tint(color)
        // Divide by the canvas scale so the stroke keeps the same pixel width at any icon size.
        strokePaint.strokeWidth = strokeWidth * strokeScale / scale
        fillPaint.tint(color)
        // One Path is reused; cases that draw several shapes call reset between them so each
        // drawPath holds only the new segments.
        val p = Path()
        // An iconName that matches no case draws no glyph, but the badge below is still drawn.
        when (iconName) {
            "menu" -> {
                canvas.drawLine(4f, 7f, 20f, 7f, strokePaint)
                canvas.drawLine(4f, 12f, 20f, 12f, strokePaint)
                canvas.drawLine(4f, 17f, 20f, 17f, strokePaint)
            }
            "page" -> {
                p.moveTo(6f, 3f); p.lineTo(14f, 3f); p.lineTo(19f, 8f)
                p.lineTo(19f, 21f); p.lineTo(6f, 21f); p.close()
                canvas.drawPath(p, strokePaint)
                p.reset(); p.moveTo(14f, 3f); p.lineTo(14f, 8f); p.lineTo(19f, 8f)
                canvas.drawPath(p, strokePaint)
            }
            "plus" -> { canvas.drawLine(12f, 5f, 12f, 19f, strokePaint); canvas.drawLine(5f, 12f, 19f, 12f, strokePaint) }
            "undo" -> {
                p.moveTo(9f, 6f); p.lineTo(4f, 11f); p.lineTo(9f, 16f); canvas.drawPath(p, strokePaint)
                p.reset(); p.moveTo(4f, 11f); p.lineTo(14f, 11f); p.quadTo(20f, 11f, 20f, 16f); p.quadTo(20f, 20f, 15f, 20f)
                canvas.drawPath(p, strokePaint)
            }
            "redo" -> {
                p.moveTo(15f, 6f); p.lineTo(20f, 11f); p.lineTo(15f, 16f); canvas.drawPath(p, strokePaint)
                p.reset(); p.moveTo(20f, 11f); p.lineTo(10f, 11f); p.quadTo(4f, 11f, 4f, 16f); p.quadTo(4f, 20f, 9f, 20f)
                canvas.drawPath(p, strokePaint)
            }
            "back" -> { p.moveTo(14f, 5f); p.lineTo(7f, 12f); p.lineTo(14f, 19f); canvas.drawPath(p, strokePaint) }
            "close" -> { canvas.drawLine(6f, 6f, 18f, 18f, strokePaint); canvas.drawLine(18f, 6f, 6f, 18f, strokePaint) }
            "check" -> { p.moveTo(5f, 12.5f); p.lineTo(10f, 17.5f); p.lineTo(19f, 7f); canvas.drawPath(p, strokePaint) }
            "more" -> listOf(6f, 12f, 18f).forEach { canvas.drawCircle(12f, it, 1.6f, fillPaint) }
            "search" -> {
                canvas.drawCircle(10.5f, 10.5f, 6f, strokePaint)
                canvas.drawLine(15f, 15f, 20f, 20f, strokePaint)
            }
            "up" -> { p.moveTo(5f, 15f); p.lineTo(12f, 8f); p.lineTo(19f, 15f); canvas.drawPath(p, strokePaint) }
            "down" -> { p.moveTo(5f, 9f); p.lineTo(12f, 16f); p.lineTo(19f, 9f); canvas.drawPath(p, strokePaint) }
            "pen" -> {
                p.moveTo(15.5f, 4.5f); p.lineTo(19.5f, 8.5f); p.lineTo(8.5f, 19.5f); p.lineTo(4f, 20f); p.lineTo(4.5f, 15.5f); p.close()
                canvas.drawPath(p, strokePaint)
                canvas.drawLine(13f, 7f, 17f, 11f, strokePaint)
            }
            "text" -> { canvas.drawLine(5f, 6f, 19f, 6f, strokePaint); canvas.drawLine(12f, 6f, 12f, 19f, strokePaint); canvas.drawLine(9f, 19f, 15f, 19f, strokePaint) }
            "pageup" -> { p.moveTo(6f, 13f); p.lineTo(12f, 7f); p.lineTo(18f, 13f); canvas.drawPath(p, strokePaint); p.reset(); p.moveTo(6f, 18f); p.lineTo(12f, 12f); p.lineTo(18f, 18f); canvas.drawPath(p, strokePaint) }
            "pagedown" -> { p.moveTo(6f, 6f); p.lineTo(12f, 12f); p.lineTo(18f, 6f); canvas.drawPath(p, strokePaint); p.reset(); p.moveTo(6f, 11f); p.lineTo(12f, 17f); p.lineTo(18f, 11f); canvas.drawPath(p, strokePaint) }
            "ruler" -> {
                p.moveTo(3f, 15f); p.lineTo(15f, 3f); p.lineTo(21f, 9f); p.lineTo(9f, 21f); p.close()
                canvas.drawPath(p, strokePaint)
                canvas.drawLine(7f, 11f, 9f, 13f, strokePaint); canvas.drawLine(10f, 8f, 13f, 11f, strokePaint); canvas.drawLine(13f, 5f, 15f, 7f, strokePaint)
            }
            "lasso" -> {
                val oval = RectF(3f, 4f, 21f, 15f)
                // The dash lengths are in grid units, so they scale with the icon along with the
                // outline.
                strokePaint.pathEffect = DashPathEffect(floatArrayOf(2.5f, 2.5f), 0f)
                canvas.drawOval(oval, strokePaint)
                // Cleared straight away because the tail below and any later draw use the same
                // paint, which would otherwise stay dashed.
                strokePaint.pathEffect = null
                p.moveTo(8f, 14f); p.quadTo(5f, 19f, 9f, 21f); canvas.drawPath(p, strokePaint)
            }
            "straight" -> { canvas.drawLine(4f, 12f, 20f, 12f, strokePaint); canvas.drawLine(12f, 4f, 12f, 20f, strokePaint) }
            "marker" -> {
                p.moveTo(14f, 4f); p.lineTo(20f, 10f); p.lineTo(12f, 18f); p.lineTo(6f, 12f); p.close()
                canvas.drawPath(p, strokePaint)
                p.reset(); p.moveTo(6f, 12f); p.lineTo(4f, 17f); p.lineTo(7f, 20f); p.lineTo(12f, 18f)
                canvas.drawPath(p, strokePaint)
            }
            "eraser" -> {
                p.moveTo(14f, 4f); p.lineTo(21f, 11f); p.lineTo(12f, 20f); p.lineTo(7f, 20f); p.lineTo(3f, 16f); p.close()
                canvas.drawPath(p, strokePaint)
                canvas.drawLine(8.5f, 9.5f, 15.5f, 16.5f, strokePaint)
                canvas.drawLine(12f, 20f, 21f, 20f, strokePaint)
            }
            "color" -> canvas.drawCircle(12f, 12f, 8f, strokePaint)
            "width" -> {
                fillPaint.tint(color)
                canvas.drawCircle(6f, 12f, 1.2f, fillPaint); canvas.drawCircle(12f, 12f, 2.2f, fillPaint); canvas.drawCircle(19f, 12f, 3.4f, fillPaint)
            }
            "cut" -> {
                canvas.drawCircle(7f, 17f, 3f, strokePaint); canvas.drawCircle(17f, 17f, 3f, strokePaint)
                canvas.drawLine(9f, 15f, 18f, 4f, strokePaint); canvas.drawLine(15f, 15f, 6f, 4f, strokePaint)
            }
            "copy" -> {
                canvas.drawRect(8f, 8f, 20f, 20f, strokePaint)
                p.moveTo(4f, 16f); p.lineTo(4f, 4f); p.lineTo(16f, 4f); canvas.drawPath(p, strokePaint)
            }
            "paste" -> {
                canvas.drawRect(5f, 5f, 19f, 21f, strokePaint)
                canvas.drawRect(9f, 3f, 15f, 7f, strokePaint)
            }
            "trash" -> {
                canvas.drawLine(4f, 7f, 20f, 7f, strokePaint)
                p.moveTo(9f, 7f); p.lineTo(9f, 4f); p.lineTo(15f, 4f); p.lineTo(15f, 7f); canvas.drawPath(p, strokePaint)
                p.reset(); p.moveTo(6f, 7f); p.lineTo(7f, 20f); p.lineTo(17f, 20f); p.lineTo(18f, 7f); canvas.drawPath(p, strokePaint)
                canvas.drawLine(10f, 11f, 10f, 16f, strokePaint); canvas.drawLine(14f, 11f, 14f, 16f, strokePaint)
            }
            "edit" -> {
                p.moveTo(15f, 5f); p.lineTo(19f, 9f); p.lineTo(9f, 19f); p.lineTo(5f, 19f); p.lineTo(5f, 15f); p.close()
                canvas.drawPath(p, strokePaint)
            }
            "book" -> {
                p.moveTo(6f, 3.5f); p.lineTo(19f, 3.5f); p.lineTo(19f, 20.5f); p.lineTo(6f, 20.5f)
                p.quadTo(4.5f, 20.5f, 4.5f, 19f); p.lineTo(4.5f, 5f); p.quadTo(4.5f, 3.5f, 6f, 3.5f)
                canvas.drawPath(p, strokePaint)
                canvas.drawLine(8f, 3.5f, 8f, 20.5f, strokePaint)
            }
            "note" -> {
                p.moveTo(4f, 4f); p.lineTo(20f, 4f); p.lineTo(20f, 14f); p.lineTo(14f, 20f); p.lineTo(4f, 20f); p.close()
                canvas.drawPath(p, strokePaint)
                p.reset(); p.moveTo(20f, 14f); p.lineTo(14f, 14f); p.lineTo(14f, 20f); canvas.drawPath(p, strokePaint)
                canvas.drawLine(8f, 9f, 16f, 9f, strokePaint)
            }
            "library" -> {
                canvas.drawRect(4f, 4f, 8f, 20f, strokePaint)
                canvas.drawRect(10f, 4f, 14f, 20f, strokePaint)
                p.moveTo(16f, 5f); p.lineTo(19.5f, 4.2f); p.lineTo(21.5f, 19.4f); p.lineTo(18f, 20.2f); p.close()
                canvas.drawPath(p, strokePaint)
            }
            "fit" -> {
                // Each moveTo starts a separate subpath, so one drawPath produces four unconnected
                // corner brackets.
                p.moveTo(4f, 9f); p.lineTo(4f, 4f); p.lineTo(9f, 4f)
                p.moveTo(15f, 4f); p.lineTo(20f, 4f); p.lineTo(20f, 9f)
                p.moveTo(20f, 15f); p.lineTo(20f, 20f); p.lineTo(15f, 20f)
                p.moveTo(9f, 20f); p.lineTo(4f, 20f); p.lineTo(4f, 15f)
                canvas.drawPath(p, strokePaint)
            }
            "folder" -> {
                p.moveTo(3f, 6f); p.lineTo(9f, 6f); p.lineTo(11f, 8f); p.lineTo(21f, 8f); p.lineTo(21f, 19f); p.lineTo(3f, 19f); p.close()
                canvas.drawPath(p, strokePaint)
            }
        }
        // The fill circle reaches from 15.9 to 23.1 on both axes, so it stays inside the 24 unit
        // box.
        badgeColor?.let { bc ->
            fillPaint.tint(bc)
            canvas.drawCircle(19.5f, 19.5f, 3.6f, fillPaint)
            // Here the paint still has the icon color, so the badge gets a ring of strokeScale
            // pixels in that color; the width set here is replaced again at the start of the next
            // draw.
            strokePaint.strokeWidth = strokeScale * 1f / scale
            canvas.drawCircle(19.5f, 19.5f, 3.6f, strokePaint)
        }
        // Undoes the translate and scale from the save at the top of draw.
        canvas.restore()
    }

    /**
     * Ranges from 0 to 255 and scales the alpha of every color tint applies, for both paints.
     */
    private var iconAlpha = 255

    /**
     * The alpha is set after the color because assigning color also replaces the paint's alpha; a
     * color with alpha 128 and an iconAlpha of 128 gives 128 * 128 / 255 = 64.
     */
    private fun Paint.tint(c: Int) { color = c; alpha = Color.alpha(c) * iconAlpha / 255 }

    /**
     * Only stores the value; it reaches the paints through tint on the next draw.
     */
    override fun setAlpha(alpha: Int) { iconAlpha = alpha }
    override fun getAlpha(): Int = iconAlpha
    /**
     * Set on both paints directly, so it holds for all later draws until replaced.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) { strokePaint.colorFilter = colorFilter; fillPaint.colorFilter = colorFilter }
    /**
     * Reported as translucent, since only the strokes and dots are painted and the rest of the
     * bounds stays transparent.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    /**
     * Width and height both come from size, so the intrinsic shape is square; draw still centers
     * the glyph if the bounds it is given are not square.
     */
    override fun getIntrinsicWidth(): Int = size
    override fun getIntrinsicHeight(): Int = size
}
