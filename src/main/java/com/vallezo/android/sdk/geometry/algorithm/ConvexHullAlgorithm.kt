/*
 * Computes the convex hull of a point list with the monotone chain method. Points are sorted by x,
 * then by y. A lower chain is built left to right and an upper chain right to left, and the cross
 * product decides which points to drop. The two chains are joined into one hull.
 */
package com.vallezo.android.sdk.geometry.algorithm

import com.vallezo.android.sdk.base.data.TouchPoint

object ConvexHullAlgorithm {
    /**
     * Gives the z-component of (a−o)×(b−o). It is positive for a counterclockwise turn and zero
     * when collinear: o(0,0), a(1,0), b(0,1) gives 1·1−0·0 = 1.
     */
    fun cross(o: TouchPoint, a: TouchPoint, b: TouchPoint): Float {
        return (a.x - o.x) * (b.y - o.y) - (a.y - o.y) * (b.x - o.x)
    }

    fun findConvexHull(points: List<TouchPoint>): List<TouchPoint> {
        // Three or fewer input points give an empty list, not the points themselves.
        if (points.size <= 3) {
            return emptyList()
        }

        // Monotone chain: build the lower hull left to right, then the upper hull right to left
        val sortedPoints = points.sortedWith(compareBy(TouchPoint::x, TouchPoint::y))
        val lowerHull = mutableListOf<TouchPoint>()
        for (point in sortedPoints) {
            // Popping on ≤ 0 drops clockwise turns and collinear middle points, so only strict
            // corners remain.
            while (lowerHull.size >= 2 && cross(
                    lowerHull[lowerHull.size - 2],
                    lowerHull[lowerHull.size - 1],
                    point
                ) <= 0
            ) {
                lowerHull.removeAt(lowerHull.size - 1)
            }
            lowerHull.add(point)
        }

        val upperHull = mutableListOf<TouchPoint>()
        for (point in sortedPoints.reversed()) {
            while (upperHull.size >= 2 && cross(
                    upperHull[upperHull.size - 2],
                    upperHull[upperHull.size - 1],
                    point
                ) <= 0
            ) {
                upperHull.removeAt(upperHull.size - 1)
            }
            upperHull.add(point)
        }

        // The extreme points end one chain and start the other, so `distinct` drops those repeats.
        return (lowerHull + upperHull).distinct()
    }
}
