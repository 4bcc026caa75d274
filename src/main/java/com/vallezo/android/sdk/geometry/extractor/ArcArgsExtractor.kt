package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.toUnsignedRad
import kotlin.math.PI

/**
 * The circular arc through the first, middle and last outline points. Angles are in radians:
 * startAngle toward the first point, sweepAngle signed (positive turns like atan2, toward +y).
 */
object ArcArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val start = outline.first()
        val middle = outline[outline.size / 2]
        val end = outline.last()
        // The centre is where the perpendicular bisectors of the two chords meet.
        val center = bisector(start, middle).findCrossPoint(bisector(middle, end))
        val radius = GeometryUtils.distance(center, start)
        val startDirection = TouchPointPair(center, start).direction()
        val toMiddle = (TouchPointPair(center, middle).direction() - startDirection).toUnsignedRad()
        val toEnd = (TouchPointPair(center, end).direction() - startDirection).toUnsignedRad()
        // The arc runs through the middle point: the positive way when it comes first, else back.
        val sweep = if (toMiddle < toEnd) toEnd else toEnd - 2 * PI.toFloat()
        return GeometryArgs().apply {
            cx = center.x
            cy = center.y
            r = radius
            rx = radius
            ry = radius
            rotateX = center.x
            rotateY = center.y
            startAngle = startDirection
            sweepAngle = sweep
            endAngle = startDirection + sweep
            width = radius * 2
            height = radius * 2
            points = listOf(start, middle, end)
            extras = listOf(start, middle, end, center)
            updateCorners()
        }
    }

    private fun bisector(a: TouchPoint, b: TouchPoint): TouchPointPair {
        val chord = TouchPointPair(a, b)
        val center = chord.center()
        return TouchPointPair(center, chord.findPointByDistance(1f, center))
    }
}
