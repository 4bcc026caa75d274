/*
 * Runs one of three editor jobs, chosen by kind, against the current state of an InkNoteView. Kind
 * 0 walks the view's lines in order and keeps a running vertical offset built from each block's
 * height. It aligns the first baselines of non-plain blocks to the paper's line spacing by
 * rewriting the gap on their LineHeightSpacing span. Kind 1 refits the view's padding. Any other
 * kind checks the stroke being drawn and, if it looks like a line, circle, ellipse, triangle,
 * rectangle, polygon or short polyline, replaces its points with that clean shape.
 */
package app.editor

import app.notes.BlockStyle
import app.notes.Heading
import app.notes.PointF2
import app.notes.PressurePoint
import app.notes.ShapeType
import app.notes.distanceToLine
import app.notes.polylineError
import app.notes.simplify
import app.notes.withPressure
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round
import kotlin.math.sign
import kotlin.math.sin

class InkTask(val view: InkNoteView, val kind: Int) : Runnable { override fun run() { when (kind) {
        0 -> {
            // Snaps each block's first baseline onto the paper's ruled line grid.
            val fm = FileUtils2.buildMetrics(view.profile, view.paperBg) ?: return
            val layout = view.layout ?: return
            val buf = view.editableText ?: return
            // Running top of the current block in unscaled units. Each block's target depends on
            // the heights of all earlier blocks, so lines must be walked in document order.
            var off = 0f
            var changed = false
            for (li in view.lines) {
                val rel = li.start
                val rel2 = li.end
                val l0 = layout.getLineForOffset(rel)
                // Counts the layout lines the block spans. max guards against an end before the
                // start, and the floor of 1 keeps the height estimate meaningful.
                var nl = layout.getLineForOffset(max(rel, rel2)) - l0 + 1
                if (nl < 1) nl = 1
                val bk = li.block.style
                val isPara = bk == BlockStyle.PLAIN
                // Index into the metric tables: 1 to 6 for headings (clamped), 7 for quotes and
                // tables, 8 for lists and rules, and 0 otherwise. Plain paragraphs also read their
                // ascent from row 0.
                val level = if (bk is Heading) bk.level.coerceIn(1, 6) else if (bk == BlockStyle.QUOTE || bk == BlockStyle.TABLE) 7 else if (bk == BlockStyle.LIST || bk == BlockStyle.RULE) 8 else 0
                val half = if (!isPara) {
                    val localTop = off + (if (bk is Heading) fm.headingOffset else 0f)
                    val dsc = fm.descents[level]
                    val line = fm.lineSpacing
                    val tol = round(0.12f * line)
                    var m = floor((localTop + dsc) / line)
                    var bl = m * line - dsc
                    while (!(bl >= localTop - tol)) bl = ++m * line - dsc
                    // Keeps the gap from going negative when the chosen baseline lies inside the
                    // tolerance above the block top.
                    max(bl, localTop) - off
                } else 0f
                val asc = if (isPara) fm.lineHeights[0] else fm.lineHeights[level]
                // Compares in screen pixels, so drifts under half a pixel cause no span rewrite or
                // relayout.
                if (abs(half - li.topGap) * view.scale > 0.5f) {
                    li.topGap = half
                    var lds: LineHeightSpacing? = null
                    // Takes only a span that starts exactly at the block's first offset. The query
                    // range reaches one past the end, clamped to the buffer length.
                    for (s in buf.getSpans(rel, min(rel2 + 1, buf.length), LineHeightSpacing::class.java)) if (buf.getSpanStart(s) == rel) {
                        lds = s
                        break
                    }
                    if (lds != null) {
                        val ss = buf.getSpanStart(lds)
                        val se = buf.getSpanEnd(lds)
                        val sf = buf.getSpanFlags(lds)
                        // Removing the span and setting it again with its original range and flags
                        // reports a span change. Assigning firstLineGap alone would notify nothing.
                        buf.removeSpan(lds)
                        // The span holds the gap in scaled pixels, while topGap stays unscaled.
                        lds.firstLineGap = half * view.scale
                        buf.setSpan(lds, ss, se, sf)
                        changed = true
                    }
                }
                var h = li.height
                // This also covers a NaN height. Example estimate: nl 2, asc 20, half 14 and
                // imageHeight 0 give 1 + 40 + 14 = 55.
                if (!(h > 0f)) {
                    val ts = li.imageHeight
                    h = (nl - 1) * 1f + (nl * asc + half) + (if (ts > 0f) ts + 4f else 0f)
                }
                off += h
            }
            // Redraws only when at least one span was rewritten.
            if (changed) view.invalidate()
        }
        1 -> {
            view.fitPadding(); view.invalidate()
        }
        else /*SHAPE*/ -> {
            val list = view.currentPoints
            // Recognition runs at most once per stroke. It needs draw mode, no shape applied yet,
            // no snap set, the shapes preference on (default true) and at least four points.
            if (view.mode === EditMode.DRAW && !view.shapesApplied && view.shapeSnap == null && view.prefs.sp.getBoolean("shapes", true) && list.size >= 4) {
                // Yields the shape type with replacement points, or null to leave the stroke as
                // drawn. A line is tried first, then a closed or an open shape.
                val st: Pair<ShapeType, List<PressurePoint>>? = run detect@{
                    if (list.size < 4) return@detect null
                    val path = list.map { PointF2(it.x, it.y) }
                    var len = 0f
                    for (k in 1 until path.size) len += hypot(path[k].x - path[k - 1].x, path[k].y - path[k - 1].y)
                    var minX = Float.MAX_VALUE
                    var maxX = -Float.MAX_VALUE
                    var maxY = -Float.MAX_VALUE
                    var minY = Float.MAX_VALUE
                    for (p in path) {
                        minX = min(minX, p.x)
                        minY = min(minY, p.y)
                        maxX = max(maxX, p.x)
                        maxY = max(maxY, p.y)
                    }
                    val (left, top, right, bottom) = floatArrayOf(minX, minY, maxX, maxY)
                    val w = right - left
                    val h = bottom - top
                    val diag = hypot(w, h)
                    // Strokes shorter than 12, or with a bounding-box diagonal under 8, are never
                    // converted.
                    if (len < 12f || diag < 8f) return@detect null
                    // Every output point gets the mean pressure of the raw stroke.
                    val pressure = list.map { it.pressure }.sum() / list.size
                    val first = path[0]
                    val last = path.last()
                    val chord = hypot(last.x - first.x, last.y - first.y)
                    if (chord > 0f) {
                        val dev = path.maxOf { distanceToLine(it, first, last) }
                        // A line needs a small maximum deviation and little extra path length. For
                        // a chord of 100, the deviation must stay below 4.5 and the length below
                        // 115.
                        if (dev < max(0.045f * chord, 1.5f) && len < 1.15f * chord) return@detect Pair(ShapeType.LINE, withPressure(listOf(first, last), pressure))
                    }
                    // Closed means the ends nearly meet and the path is long for its box. With
                    // diag 100 and len 300, the chord must be under 66 and len over 198.
                    if (chord < max(0.22f * len, 10f) && len > max(diag, 1f) * 2.2f * 0.9f) {
                        // closed stroke: ellipse, circle or polygon
                        val cx = (left + right) / 2f
                        val cy = (top + bottom) / 2f
                        var rx = max(w / 2f, 1f)
                        var ry = max(h / 2f, 1f)
                        // Mean distance of the points from the bounding-box ellipse in normalised
                        // radius units, where 0 is a perfect fit. Radii of at least 1 avoid
                        // division by zero.
                        val fitErr = path.map { abs(hypot((it.x - cx) / rx, (it.y - cy) / ry) - 1f) }.sum() / path.size
                        val n = path.size
                        val nf = n.toFloat()
                        val mx = path.map { it.x }.sum() / nf
                        val my = path.map { it.y }.sum() / nf
                        // start the loop at the point farthest from the centroid
                        val start = (0 until n).maxByOrNull { hypot(path[it].x - mx, path[it].y - my) } ?: 0
                        // Rotating the loop to begin at the far point and repeating that point at
                        // the end gives simplify fixed ends at a likely corner. The duplicate is
                        // removed after simplification.
                        val loop = (path.subList(start, n) + path.subList(0, start)).toMutableList()
                        loop.add(loop[0])
                        val work = simplify(loop, diag * 0.06f).toMutableList()
                        work.removeAt(work.size - 1)
                        // drop nearly collinear corners
                        prune@ while (work.size > 3) {
                            // After each removal the scan restarts, because the neighbours have
                            // changed. It stops when a full pass removes nothing or three vertices
                            // remain.
                            for (k in 0 until work.size) {
                                val prev = work[(work.size + k - 1) % work.size]
                                val cur = work[k]
                                if (distanceToLine(cur, prev, work[(k + 1) % work.size]) < 0.05f * diag) {
                                    work.removeAt(k)
                                    continue@prune
                                }
                            }
                            break
                        }
                        var poly: List<PointF2> = work
                        // A polygon needs 3 to 8 vertices, and its closed outline must stay within
                        // 3.5% of the diagonal of the raw stroke.
                        val isPolygon = poly.size in 3..8 && polylineError(path, poly + poly[0]) < diag * 0.035f
                        // An ellipse wins when its fit is good. A fitting triangle or quad is
                        // preferred instead once the ellipse error exceeds 0.06.
                        if (fitErr < 0.09f && (!isPolygon || poly.size > 4 || !(fitErr > 0.06f))) {
                            val type: ShapeType
                            // Axes with a ratio above 0.82 become a circle with their average
                            // radius. For example, rx 50 and ry 45 give a ratio of 0.9 and a
                            // radius of 47.5.
                            if (min(rx, ry) / max(rx, ry) > 0.82f) {
                                rx = (rx + ry) / 2f
                                type = ShapeType.CIRCLE
                                ry = rx
                            } else {
                                type = ShapeType.ELLIPSE
                            }
                            // The segment count is half the circumference, clamped to 24..400, so
                            // a radius of 50 gives 157.
                            val steps = (max(rx, ry) * 6.2831855f / 2f).coerceIn(24f, 400f).toInt()
                            // The ring starts at the angle of the stroke's first point. Because
                            // 0..steps is inclusive, the last point repeats the first and closes
                            // the outline.
                            val a0 = atan2(first.y - cy, first.x - cx)
                            val ring = (0..steps).map { k ->
                                val t = k * 6.2831855f / steps + a0
                                PressurePoint(cos(t) * rx + cx, sin(t) * ry + cy, pressure)
                            }
                            Pair(type, ring)
                        } else if (isPolygon) {
                            val type = when (poly.size) {
                                3 -> ShapeType.TRIANGLE
                                4 -> {
                                    // square up the quad when all four corners are close to right angles
                                    if ((0 until 4).all { k ->
                                            val a = poly[(k + 3) % 4]
                                            val b = poly[k]
                                            val c = poly[(k + 1) % 4]
                                            val ux = a.x - b.x
                                            val uy = a.y - b.y
                                            val vx = c.x - b.x
                                            val vy = c.y - b.y
                                            // Absolute cosine of each corner angle. A value under
                                            // 0.26 means roughly 75 to 105 degrees, and the 1e-6
                                            // floor avoids dividing by zero for coincident
                                            // corners.
                                            abs((uy * vy + ux * vx) / max(hypot(ux, uy) * hypot(vx, vy), 1e-6f)) < 0.26f
                                        }) {
                                        var sy = 0f
                                        var sx = 0f
                                        for (k in 0 until 4) {
                                            val p = poly[k]
                                            val q = poly[(k + 1) % 4]
                                            // Quadrupling the edge angles maps edges 90 degrees
                                            // apart to one direction, so the summed unit vectors
                                            // average the quad's orientation. Dividing by 4 then
                                            // gives an angle within 45 degrees either way.
                                            val d = atan2(q.y - p.y, q.x - p.x) * 4f
                                            sx += cos(d)
                                            sy += sin(d)
                                        }
                                        val ang = atan2(sy, sx) / 4f
                                        // Tilts under 4 degrees snap to axis-aligned.
                                        val rot = if (abs(ang) < Math.toRadians(4.0).toFloat()) 0f else ang
                                        val cs = cos(rot)
                                        val sn = sin(rot)
                                        val ccx = poly.map { it.x }.sum() / 4f
                                        val ccy = poly.map { it.y }.sum() / 4f
                                        // Corners are rotated by -rot about their centroid. The
                                        // half sizes are the mean absolute local coordinates, and
                                        // each corner moves to the box corner with matching signs
                                        // before being rotated back.
                                        val local = poly.map {
                                            val dx = it.x - ccx
                                            val dy = it.y - ccy
                                            PointF2(dy * sn + dx * cs, dy * cs + -dx * sn)
                                        }
                                        val hw = local.map { abs(it.x) }.sum() / 4f
                                        val hh = local.map { abs(it.y) }.sum() / 4f
                                        poly = local.map {
                                            val lx = sign(it.x) * hw
                                            val ly = sign(it.y) * hh
                                            PointF2(lx * cs + ccx - ly * sn, ly * cs + (lx * sn + ccy))
                                        }
                                    }
                                    // Any fitting quad is typed RECTANGLE, whether or not it was
                                    // squared up.
                                    ShapeType.RECTANGLE
                                }
                                else -> ShapeType.POLYGON
                            }
                            // Appending the first vertex closes the outline.
                            Pair(type, withPressure(poly + poly[0], pressure))
                        } else null
                    } else {
                        // open stroke: polyline
                        val simp = simplify(path, 0.04f * diag)
                        val c = simp.size
                        // An open stroke qualifies only when it simplifies to 3 to 5 points within
                        // 3% of the diagonal.
                        if (c in 3..5 && polylineError(path, simp) < diag * 0.03f) Pair(ShapeType.POLYLINE, withPressure(simp, pressure)) else null
                    }
                }
                if (st != null) {
                    val (shape, pts) = st
                    // Replaces the points in place. Setting shapesApplied blocks a second
                    // recognition of the same stroke.
                    list.clear(); list.addAll(pts); view.shapesApplied = true; view.strokeView?.clear(); view.invalidate()
                    val activity = view.host
                    activity.showToast("${shape.label} erkannt")
                }
            }
        }
    } }
}
