/*
 * Draws ink strokes as filled outlines. drawStroke builds a closed outline polygon once per stroke
 * from its points, pressure-based radii and end caps, rounds its corners with quadratic curves and
 * caches the Path on the stroke; later calls reuse it and only set paint. adjustedColor adapts the
 * stored color for dark and high-contrast display.
 */
package app.editor

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import app.notes.NoteUtils
import app.notes.PenType
import app.notes.Stroke
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

object StrokeDrawer {

    val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    /**
     * rgba holds r, g, b, a at indices 0 to 3, each 0 to 255.
     */
    fun adjustedColor(rgba: IntArray, dark: Boolean, hc: Boolean, alphaScale: Float): Int {
        var r = rgba[0]; var g = rgba[1]; var b = rgba[2]
        // Luminance uses Rec. 709 weights and is computed once from the input, so the
        // high-contrast test sees the original color and overrides the dark change; dark mode
        // turns black into 235,235,235.
        val lum = 0.2126f * r + 0.7152f * g + 0.0722f * b
        if (dark && lum < 70f) { r = 235 - r / 3; g = 235 - g / 3; b = 235 - b / 3 }
        if (hc && rgba[3] >= 200 && lum < 140f) { r = 0; g = 0; b = 0 }
        return Color.argb((rgba[3] * alphaScale).toInt().coerceIn(0, 255), r, g, b)
    }

    fun drawStroke(c: Canvas, s: Stroke, dark: Boolean, hc: Boolean, highlight: Int?) {
        // The path is built only when none is cached; the cache holds geometry alone, so colors,
        // dark, hc and highlight apply on every call.
        val pathClosed = s.path ?: run {
            val pts = s.points
            val size = pts.size
            // Outline polygon: both offset sides of the centre line joined by end caps,
            // or a small circle when all points coincide.
            val poly = if (size == 0) {
                FloatArray(0)
            } else {
                val width = s.width
                // A stroke counts as moved when it has two or more points and some point differs
                // from the first by at least 0.01 in x or y.
                val moved = size != 1 && pts.any {
                    !(abs(it.x - pts[0].x) < 0.01f && abs(it.y - pts[0].y) < 0.01f)
                }
                if (moved) {
                    val n2 = size * 2
                    val dirs = FloatArray(n2)
                    val radii = FloatArray(size)
                    var dx = 1f
                    var dy = 0f
                    for (i in 0 until size) {
                        // Direction spans the neighbors on both sides, or the point itself at
                        // either end; a near-zero span keeps the previous direction, starting from
                        // (1,0).
                        val prev = pts[max(i - 1, 0)]
                        val next = pts[min(i + 1, size - 1)]
                        val vx = next.x - prev.x
                        val vy = next.y - prev.y
                        val len = hypot(vx, vy)
                        if (len > 0.0001f) { dx = vx / len; dy = vy / len }
                        dirs[i * 2] = dx
                        dirs[i * 2 + 1] = dy
                        radii[i] = NoteUtils.outlineRadius(s.tool, width, pts[i].pressure, floatArrayOf(dx, dy))
                    }
                    if (size > 2) {
                        // smooth the radii with a 1-2-1 kernel
                        val r = radii.copyOf()
                        for (i in 1 until size - 1) {
                            radii[i] = (r[i - 1] + r[i] * 2f + r[i + 1]) * 0.25f
                        }
                    }
                    val left = FloatArray(n2)
                    val right = FloatArray(n2)
                    for (i in 0 until size) {
                        val xi = i * 2
                        val yi = xi + 1
                        // The offset is the direction turned a quarter turn, times the radius; for
                        // point (10,5), direction (1,0) and radius 2, left is (10,7) and right is
                        // (10,3).
                        val ox = -dirs[yi] * radii[i]
                        val oy = dirs[xi] * radii[i]
                        left[xi] = pts[i].x + ox
                        left[yi] = pts[i].y + oy
                        right[xi] = pts[i].x - ox
                        right[yi] = pts[i].y - oy
                    }
                    val outline = ArrayList<Float>(size * 4 + 32)
                    // The polygon runs forward along the left side, caps the end, returns along
                    // the right side and caps the start, forming one loop.
                    for (i in 0 until n2) outline.add(left[i])
                    val last = pts[size - 1]
                    NoteUtils.addCap(outline, last.x, last.y, left[n2 - 2], left[n2 - 1], right[n2 - 2], right[n2 - 1])
                    for (i in size - 1 downTo 0) {
                        outline.add(right[i * 2])
                        outline.add(right[i * 2 + 1])
                    }
                    val start = pts[0]
                    NoteUtils.addCap(outline, start.x, start.y, right[0], right[1], left[0], left[1])
                    outline.toFloatArray()
                } else {
                    val radius = max(NoteUtils.outlineRadius(s.tool, width, pts[0].pressure, floatArrayOf(0.766f, -0.643f)), 0.6f)
                    val cx = pts[0].x
                    val cy = pts[0].y
                    val dot = FloatArray(24)
                    for (i in 0 until 12) {
                        val angle = (i.toFloat() / 12 * 6.2831855f).toDouble()
                        dot[i * 2] = cos(angle).toFloat() * radius + cx
                        dot[i * 2 + 1] = sin(angle).toFloat() * radius + cy
                    }
                    dot
                }
            }
            val p = Path()
            val n = poly.size / 2
            if (n >= 3) {
                // The path starts at the first edge's midpoint and, for each vertex, curves with
                // the vertex as control point to the next edge's midpoint; i = n wraps to vertex
                // 0, ending at the start. Fewer than 3 vertices leave the path empty.
                p.moveTo((poly[0] + poly[2]) / 2f, (poly[1] + poly[3]) / 2f)
                for (i in 1..n) {
                    val vertex = i % n
                    val nextVertex = (i + 1) % n
                    p.quadTo(poly[vertex * 2], poly[vertex * 2 + 1],
                        (poly[vertex * 2] + poly[nextVertex * 2]) / 2f, (poly[vertex * 2 + 1] + poly[nextVertex * 2 + 1]) / 2f)
                }
                p.close()
                p.fillType = Path.FillType.WINDING
            }
            s.path = p
            p
        }
        val paint = fillPaint
        if (highlight != null) {
            // The 4-pixel outline is drawn before the fill, so the fill then covers its inner
            // half.
            paint.color = highlight; paint.style = Paint.Style.STROKE; paint.strokeWidth = 4f
            c.drawPath(pathClosed, paint); paint.style = Paint.Style.FILL
        }
        val tool = s.tool
        // Pencil opacity maps mean pressure, clamped to 0..1, onto 0.4..0.95; mean 0.5 gives
        // 0.675.
        val pressureAlpha = if (tool == PenType.PENCIL && s.points.isNotEmpty()) {
            var sum = 0.0; for (p in s.points) sum += p.pressure
            (sum.toFloat() / s.points.size).coerceIn(0f, 1f) * 0.55f + 0.4f
        } else 1f
        paint.color = adjustedColor(s.rgba, dark, hc, pressureAlpha)
        // In high contrast, markers ignore their color and draw as translucent black.
        if (tool == PenType.MARKER && hc) paint.color = Color.argb(90, 0, 0, 0)
        c.drawPath(pathClosed, paint)
    }
}
