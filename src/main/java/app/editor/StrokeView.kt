/*
 * Overlay that draws one stroke from three parallel buffers of x, y and width, which must keep
 * equal counts; clear resets all three together. onDraw draws the prepared path when usePath is
 * set, a dot for a single point, or otherwise one line per segment.
 */
package app.editor

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.view.View
import io.github.ixlevel.ui.MainActivity
import kotlin.math.max
import kotlin.math.min

class StrokeView(activity: MainActivity) : View(activity) {
    val paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    val path = Path()
    val xs = FloatList()
    val ys = FloatList()
    val widths = FloatList()
    var usePath = false
    val tempRect = Rect()
    val drawBounds = Rect()
    var active = false

    init {
        // Not clickable or focusable, so it claims neither touches nor focus.
        isClickable = false
        isFocusable = false
        setWillNotDraw(false)
    }

    fun clear() {
        // Skips the redraw when there is no active stroke and no stored points.
        if (!active && xs.count == 0) return
        active = false
        xs.count = 0
        ys.count = 0
        widths.count = 0
        path.reset()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val count = xs.count
        if (count == 0) return
        if (usePath) {
            // The path is drawn at one width, taken from the first point.
            paint.strokeWidth = (widths.data as FloatArray)[0]
            canvas.drawPath(path, paint)
        } else if (count == 1) {
            paint.strokeWidth = (widths.data as FloatArray)[0]
            canvas.drawPoint((xs.data as FloatArray)[0], (ys.data as FloatArray)[0], paint)
        } else {
            canvas.getClipBounds(drawBounds)
            var i = 1
            while (i < count) {
                val x0 = (xs.data as FloatArray)[i - 1]
                val y0 = (ys.data as FloatArray)[i - 1]
                val x1 = (xs.data as FloatArray)[i]
                val y1 = (ys.data as FloatArray)[i]
                // A segment's width is the average of its end widths.
                val width = ((widths.data as FloatArray)[i - 1] + (widths.data as FloatArray)[i]) / 2f
                // The bounds test pads by half the width plus 2 px so round caps near the clip
                // edge still draw. For example, widths 4 and 6 give width 5 and pad 4.5.
                val pad = 2f + width / 2f
                // Segments whose padded box misses the clip bounds are skipped.
                if (max(x0, x1) + pad >= drawBounds.left && min(x0, x1) - pad <= drawBounds.right &&
                    max(y0, y1) + pad >= drawBounds.top && min(y0, y1) - pad <= drawBounds.bottom) {
                    paint.strokeWidth = width
                    canvas.drawLine(x0, y0, x1, y1, paint)
                }
                i++
            }
        }
    }
}
