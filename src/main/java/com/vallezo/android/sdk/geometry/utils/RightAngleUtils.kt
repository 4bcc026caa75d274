/*
 * Snaps near-right angles in a polyline of TouchPoints to exact right angles. shouldCorrectAngle
 * decides using the configured degree thresholds. The two private adjusters then move either the
 * vertex itself (adjustMiddlePoint) or the point after it (adjustEndPoint). correctRightAngle
 * walks every interior vertex of the list returned by points.copy(), while correctRightAngleIf
 * handles only a three-point list.
 */
package com.vallezo.android.sdk.geometry.utils

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.extension.copy
import com.vallezo.android.sdk.geometry.data.AnglePoints
import com.vallezo.android.sdk.geometry.data.GeometryConfigurations
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.utils.Debug

import kotlin.math.pow

/**
 * Utility for auto correct right angle
 */
object RightAngleUtils {

    private fun adjustEndPoint(p0: TouchPoint, p1: TouchPoint, p2: TouchPoint): TouchPoint {
        // Projects p2 - p1 onto p0 - p1 and subtracts that part, so the segment from p1 to the
        // result is perpendicular to the one from p1 to p0. Example: p0 (0,0), p1 (10,0) and p2
        // (12,10) give factor -0.2 and the result (10,10).
        val factor = ((p2.x - p1.x) * (p0.x - p1.x) + (p2.y - p1.y) * (p0.y - p1.y)) /
                ((p0.x - p1.x).pow(2) + (p0.y - p1.y).pow(2))
        return TouchPoint(
            p2.x - (p0.x - p1.x) * factor,
            p2.y - (p0.y - p1.y) * factor
        )
    }

    private fun adjustMiddlePoint(p0: TouchPoint, p1: TouchPoint, p2: TouchPoint): TouchPoint {
        // Scales the vector from the midpoint of p0p2 to p1 so its length becomes half of p0p2.
        // With Euclidean lengths this puts p1 on the circle whose diameter is p0p2, where the
        // angle is right. Example: p0 (0,0), p2 (10,0) and p1 (5,3) give factor 5/3 and the point
        // (5,5).
        val center = TouchPoint((p0.x + p2.x) / 2, (p0.y + p2.y) / 2)
        val segment1 = TouchPointPair(p0, p2)
        val segment2 = TouchPointPair(center, p1)
        val factor = segment1.length() / 2 / segment2.length()
        return TouchPoint(
            center.x + (p1.x - center.x) * factor,
            center.y + (p1.y - center.y) * factor
        )
    }

    private fun shouldCorrectAngle(anglePoints: AnglePoints): Boolean {
        val angle = anglePoints.absoluteAngle()
        with(GeometryConfigurations.INSTANCE) {
            // The thresholds are configured in degrees and converted to radians for the
            // comparison; both ends are inclusive.
            return angle >= Math.toRadians(rightAngleCorrectMinThreshold.toDouble()) &&
                    angle <= Math.toRadians(rightAngleCorrectMaxThreshold.toDouble())
        }
    }

    fun correctRightAngle(points: List<TouchPoint>): List<TouchPoint> {
        if (points.size < 3) return points
        val result = points.copy()
        val lastIndex = points.lastIndex
        // Reads from result, so each check sees the corrections made at earlier vertices.
        for (i in 1 until lastIndex) {
            val angleCheckPoint1 = result[i - 1]
            val angleCheckPoint2 = result[i]
            val angleCheckPoint3 = result[i + 1]
            if (shouldCorrectAngle(AnglePoints(angleCheckPoint2, angleCheckPoint1, angleCheckPoint3))) {
                Debug.i(RightAngleUtils::class.java, "correct point for right angle")
                // Only the first vertex moves itself; at later vertices the vertex and its
                // already-checked predecessor stay fixed and the next point moves instead.
                if (i > 1) {
                    result[i + 1] = adjustEndPoint(angleCheckPoint1, angleCheckPoint2, angleCheckPoint3)
                } else {
                    result[i] = adjustMiddlePoint(angleCheckPoint1, angleCheckPoint2, angleCheckPoint3)
                }
            }
        }
        return result
    }

    fun correctRightAngleIf(points: MutableList<TouchPoint>): List<TouchPoint> {
        // Unlike correctRightAngle, this writes into the caller's list and acts only on exactly
        // three points.
        if (points.size != 3) {
            return points
        }
        if (shouldCorrectAngle(AnglePoints(points[1], points[0], points[2]))) {
            Debug.i(RightAngleUtils::class.java, "correct middle point for right angle")
            points[1] = adjustMiddlePoint(points[0], points[1], points[2])
        }
        return points
    }
}
