/*
 * Models a pen stroke for hit tests and erasing. isNear first rejects points outside the padded
 * bounds, then measures the distance to each segment minus the stroke radius at that spot.
 * crackFragment runs isNear first, adds interpolated points, and splits the result wherever a
 * point falls under the eraser, returning the surviving runs as new strokes.
 */
package app.notes

import android.graphics.Path
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

/**
 * Ein Strich aus den Punkten [pts]. [bounds] ist die achsparallele Hülle der Punkte inkl.
 * Strichbreite, gecacht für schnelle Treffertests. [path] wird nicht serialisiert. [anchorLine] ist
 * die Textzeile, an der der Strich hängt.
 */
class Stroke(val tool: PenType, val rgba: IntArray, val width: Float, var anchorLine: Int, val pts: List<PressurePoint>) {

    /**
     * Runs before bounds is set and for every fragment that crackFragment creates.
     */
    init {
        synchronized(LOCK) {}
    }

    /**
     * Computed once from the constructor points.
     */
    var bounds: Bounds = computeBounds(pts, width)

    val points: List<PressurePoint> get() = pts

    /** Nie serialisiert. */
    @Transient
    var path: Path? = null

    fun crackFragment(offsetX: Float, offsetY: Float, touchRadius: Float): ArrayList<Stroke>? {
        // Null means no hit, and an empty list means the whole stroke was erased.
        if (!this.isNear(offsetX, offsetY, touchRadius)) return null

        // Zwischenpunkte im Abstand von etwa step einfügen, höchstens 400 je Segment
        val step = max(touchRadius * 0.5f, 0.5f)
        val denser = ArrayList<PressurePoint>(pts.size)
        pts.forEachIndexed { i, raw ->
            if (i > 0) {
                val live = pts[i - 1]
                val dx = raw.posX - live.posX
                val dy = raw.posY - live.posY
                val distance = Math.hypot(dx.toDouble(), dy.toDouble()).toFloat()
                // A distance of 10 with step 2 gives grid 5, which inserts points at 0.2, 0.4, 0.6
                // and 0.8. A grid of 1 or less inserts none.
                val grid = floor(distance / step).toInt().coerceAtMost(400)
                for (g in 1 until grid) {
                    val slice = g.toFloat() / grid
                    denser.add(PressurePoint(
                        live.posX + dx * slice,
                        live.posY + dy * slice,
                        live.pressure + (raw.pressure - live.pressure) * slice
                    ))
                }
            }
            denser.add(raw)
        }

        val leftovers = arrayListOf<MutableList<PressurePoint>>(mutableListOf())
        for (u in denser) {
            val distN = Math.hypot((u.posX - offsetX).toDouble(), (u.posY - offsetY).toDouble()).toFloat()
            // An erased point starts a new run only if the current run has points, so consecutive
            // erased points create no empty lists.
            if (distN <= strokeRadius(tool, width, u.pressure, null) * 0.5f + touchRadius) {
                if (!leftovers.last().isEmpty()) leftovers.add(mutableListOf())
            } else {
                leftovers.last().add(u)
            }
        }

        // One-point runs are dropped unless the stroke itself had one point. Each fragment gets
        // its own copy of the colour.
        val fresh = leftovers
            .filterNot { it.isEmpty() }
            .filter { it.size > 1 || pts.size == 1 }
            .map { Stroke(tool, rgba.copyOf(), width, anchorLine, it) }
        return ArrayList(fresh)
    }

    /**
     * Ob (offsetX, offsetY) höchstens [touchRadius] vom Strich entfernt liegt. Prüft zuerst die
     * Hülle, dann den Mindestabstand zur Polylinie.
     */
    fun isNear(offsetX: Float, offsetY: Float, touchRadius: Float): Boolean {
        val b = bounds
        if (!(offsetX >= b.left - touchRadius && offsetX <= b.right + touchRadius &&
            offsetY >= b.top - touchRadius && offsetY <= b.bottom + touchRadius)) return false
        if (pts.size == 1) {
            val u = pts[0]
            return Math.hypot((u.posX - offsetX).toDouble(), (u.posY - offsetY).toDouble()).toFloat() -
                    strokeRadius(tool, width, u.pressure, null) <= touchRadius
        }
        var best = Float.MAX_VALUE
        for (i in 0 until pts.size - 1) {
            val v = pts[i]
            val w = pts[i + 1]
            val vx = w.posX - v.posX
            val vy = w.posY - v.posY
            val len2 = vx * vx + vy * vy
            // t projects the point onto the segment, clamped to its ends. A zero-length segment
            // uses its start point, and the pressure is interpolated at t.
            val t = if (len2 <= 1e-9f) 0f else
                (((offsetX - v.posX) * vx + (offsetY - v.posY) * vy) / len2).coerceIn(0f, 1f)
            val dist = Math.hypot((offsetX - (v.posX + vx * t)).toDouble(), (offsetY - (v.posY + vy * t)).toDouble()).toFloat()
            best = min(best, dist - strokeRadius(tool, width, v.pressure + (w.pressure - v.pressure) * t, null))
        }
        // best is negative when the point lies inside the stroke's width.
        return best <= touchRadius
    }

    companion object {
        /** Sperre, die jeder neue Strich beim Erzeugen kurz belegt. */
        val LOCK = ProfileCallbacks(1)

        private fun computeBounds(points: List<PressurePoint>, highwidth: Float): Bounds {
            var left = Float.MAX_VALUE
            var right = -Float.MAX_VALUE
            var top = Float.MAX_VALUE
            var bottom = -Float.MAX_VALUE
            for (u in points) {
                left = min(left, u.posX)
                right = max(right, u.posX)
                top = min(top, u.posY)
                bottom = max(bottom, u.posY)
            }
            // Width 4 pads each side by 4. With no points, left exceeds right, so isNear always
            // returns false.
            val highwidth2 = highwidth * 0.75f + 1f
            return Bounds(left - highwidth2, top - highwidth2, right + highwidth2, bottom + highwidth2)
        }
    }
}
