/*
 * Finds the smallest-area rotated rectangle around the convex hull of the points. Each hull edge
 * is tried as one side. The hull is rotated about that edge's start so the edge lies along the
 * x-axis, and its axis-aligned bounds give that rectangle. The center of the best rectangle is
 * rotated back to the original frame.
 */
package com.vallezo.android.sdk.geometry.algorithm

import com.vallezo.android.sdk.base.lite.utils.GeometryUtils
import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.RotatedRect
import kotlin.math.atan2
import com.vallezo.android.sdk.base.data.TouchPoint as BaseTouchPoint

object MinimumBoundingRectAlgorithm {

    fun findMinimumBoundingRect(points: List<TouchPoint>): RotatedRect {
        val convexHull: List<BaseTouchPoint> = ConvexHullAlgorithm.findConvexHull(points)
        // Collinear points leave a two-point hull, and four or fewer inputs give an empty one, so
        // both cases return `EMPTY`.
        if (convexHull.size < 3) {
            return RotatedRect.EMPTY
        }

        var minArea = Float.POSITIVE_INFINITY
        var minRect = RotatedRect.EMPTY.copy()

        // Try each hull edge as a side of the rectangle and keep the smallest area
        for (i in convexHull.indices) {
            val p1: BaseTouchPoint = convexHull[i]
            // The modulo closes the polygon by pairing the last vertex with the first.
            val p2: BaseTouchPoint = convexHull[(i + 1) % convexHull.size]

            // The angle is in radians: p1(0,0), p2(1,1) gives π/4.
            val angle: Float = atan2(y=p2.y - p1.y, x=p2.x - p1.x)
            val rotatedPoints: MutableList<BaseTouchPoint> = mutableListOf()

            for (p in convexHull) {
                rotatedPoints.add(GeometryUtils.rotationTransform(p, p1, -angle))
            }

            val minX: Float = rotatedPoints.minOf { it.x }
            val maxX: Float = rotatedPoints.maxOf { it.x }
            val minY: Float = rotatedPoints.minOf { it.y }
            val maxY: Float = rotatedPoints.maxOf { it.y }

            val width: Float = maxX - minX
            val height: Float = maxY - minY
            val area: Float = width * height

            // The strict `<` keeps the first edge when areas tie.
            if (area < minArea) {
                minArea = area
                val centerX: Float = (minX + maxX) / 2
                val centerY: Float = (minY + maxY) / 2
                val center: TouchPoint = TouchPoint(centerX, centerY)
                // The center is found in the rotated frame, so rotating it by +angle about the
                // same p1 maps it back.
                val rotatedCenter: BaseTouchPoint = GeometryUtils.rotationTransform(center, p1, angle)
                val noteTouchPoint: TouchPoint =
                    with(com.vallezo.android.sdk.geometry.utils.GeometryUtils) { rotatedCenter.toNoteTouchPoint() }
                minRect = RotatedRect(noteTouchPoint, width, height, angle)
            }
        }

        return minRect
    }
}
