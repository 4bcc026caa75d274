package com.vallezo.android.sdk.geometry.data

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * A segment from p1 to p2; also the infinite line through them. The normal used by
 * signedDistance and findPointByDistance points to direction() + π/2.
 */
open class TouchPointPair(val p1: TouchPoint, val p2: TouchPoint) {

    fun length(): Float = GeometryUtils.distance(p1, p2)

    /** Radians, atan2 of p1 -> p2. */
    fun direction(): Float = atan2(p2.y - p1.y, p2.x - p1.x)

    fun center(): TouchPoint = GeometryUtils.center(p1, p2)

    /** Distance of p from the line, signed by side: positive on the normal's side. */
    fun signedDistance(p: TouchPoint): Float {
        val d = direction()
        return (p.x - p1.x) * -sin(d) + (p.y - p1.y) * cos(d)
    }

    fun distance(p: TouchPoint): Float = Math.abs(signedDistance(p))

    fun farthestPoint(points: List<TouchPoint>): TouchPoint = points.maxBy { distance(it) }

    /** from moved by distance along the normal. */
    fun findPointByDistance(distance: Float, from: TouchPoint): TouchPoint {
        val d = direction()
        return TouchPoint(from.x - distance * sin(d), from.y + distance * cos(d))
    }

    /** from moved by length along the direction. */
    fun findPointOnVector(length: Float, from: TouchPoint): TouchPoint {
        val d = direction()
        return TouchPoint(from.x + length * cos(d), from.y + length * sin(d))
    }

    /** The foot of the perpendicular from p; exactly on an axis-parallel line. */
    fun findCrossPoint(p: TouchPoint): TouchPoint {
        val dx = p2.x - p1.x
        val dy = p2.y - p1.y
        val t = ((p.x - p1.x) * dx + (p.y - p1.y) * dy) / (dx * dx + dy * dy)
        return TouchPoint(p1.x + t * dx, p1.y + t * dy)
    }

    /** Where the two (infinite) lines cross. */
    fun findCrossPoint(other: TouchPointPair): TouchPoint {
        val dx1 = p2.x - p1.x
        val dy1 = p2.y - p1.y
        val dx2 = other.p2.x - other.p1.x
        val dy2 = other.p2.y - other.p1.y
        val t = ((other.p1.x - p1.x) * dy2 - (other.p1.y - p1.y) * dx2) / (dx1 * dy2 - dy1 * dx2)
        return TouchPoint(p1.x + t * dx1, p1.y + t * dy1)
    }

    fun isSameSide(a: TouchPoint, b: TouchPoint): Boolean = signedDistance(a) * signedDistance(b) > 0f

    fun rotate(center: TouchPoint, rad: Float): TouchPointPair = with(GeometryUtils) {
        TouchPointPair(p1.rotationTransform(center, rad), p2.rotationTransform(center, rad))
    }
}
