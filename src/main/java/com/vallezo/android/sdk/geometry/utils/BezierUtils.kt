/*
 * Converts between the defining points of a quadratic Bezier curve and points on it, using B(t) =
 * (1-t)²·start + 2t(1-t)·ctrl + t²·end. getControlPoint and getHalfPoint undo each other at t =
 * 0.5. getPointByPosition evaluates any t. getPositionByPoint recovers t by solving the x equation
 * and confirming the y value through testPositionPoint. The object holds no state, and each method
 * builds a new TouchPoint.
 */
package com.vallezo.android.sdk.geometry.utils

import com.vallezo.android.sdk.base.data.equalXYApproximately
import com.vallezo.android.sdk.data.note.TouchPoint

/**
 * Utility for QuadCurve (Quadratic bezier)
 */
object BezierUtils {
    // curve position of the half point used to compute the control point
    private const val POSITION_T = 0.5

    // Quadratic bezier, get control point by the point at POSITION_T
    fun getControlPoint(start: TouchPoint, half: TouchPoint, end: TouchPoint): TouchPoint {
        // Solves B(0.5) = half for the control point: at t = 0.5 the weights are 0.25, 0.5 and
        // 0.25, so ctrl = (half - 0.25·start - 0.25·end) / 0.5. Example: start (0,0), end (4,0)
        // and half (2,1) give ctrl (2,2).
        return TouchPoint().apply {
            x = ((half.x - Math.pow(1 - POSITION_T, 2.0) * start.x - Math.pow(POSITION_T, 2.0) * end.x) /
                    (2 * POSITION_T * (1 - POSITION_T))).toFloat()
            y = ((half.y - Math.pow(1 - POSITION_T, 2.0) * start.y - Math.pow(POSITION_T, 2.0) * end.y) /
                    (2 * POSITION_T * (1 - POSITION_T))).toFloat()
        }
    }

    fun getControlPointByAnyPoint(start: TouchPoint, end: TouchPoint, any: TouchPoint): TouchPoint {
        return TouchPoint().apply {
            // Gives the same result as getControlPoint, written out as 2·any - 0.5·start -
            // 0.5·end, so any is treated as the point at t = 0.5.
            x = (2 * any.x - 0.5f * start.x - 0.5f * end.x).toFloat()
            y = (2 * any.y - 0.5f * start.y - 0.5f * end.y).toFloat()
        }
    }

    fun getHalfPoint(start: TouchPoint, control: TouchPoint, end: TouchPoint): TouchPoint {
        return TouchPoint().apply {
            // Evaluates the curve at t = 0.5, the inverse of getControlPoint: start (0,0), control
            // (2,2) and end (4,0) give (2,1).
            x = ((1 - 0.5) * (1 - 0.5) * start.x + 2 * 0.5 * (1 - 0.5) * control.x + 0.5 * 0.5 * end.x).toFloat()
            y = ((1 - 0.5) * (1 - 0.5) * start.y + 2 * 0.5 * (1 - 0.5) * control.y + 0.5 * 0.5 * end.y).toFloat()
        }
    }

    // Quadratic bezier, get point on position
    fun getPointByPosition(start: TouchPoint, ctrl: TouchPoint, end: TouchPoint, t: Float): TouchPoint {
        return TouchPoint(
            start.x * ((1 - t) * (1 - t)) + 2 * t * (1 - t) * ctrl.x + t * t * end.x,
            start.y * ((1 - t) * (1 - t)) + 2 * t * (1 - t) * ctrl.y + t * t * end.y
        )
    }

    // Quadratic bezier, get position on bezier by a point
    fun getPositionByPoint(start: TouchPoint, ctrl: TouchPoint, end: TouchPoint, point: TouchPoint): Float? {
        // Rewrites x(t) = point.x as a·t² + b·t + c = 0. Example: start (0,0), ctrl (1,2), end
        // (4,0) and point (1.5,1) give a = 2, b = 2, c = -1.5, with roots 0.5 and -1.5.
        val a = start.x - 2 * ctrl.x + end.x
        val b = -2 * start.x + 2 * ctrl.x
        val c = start.x - point.x

        val t1 = (-b + Math.sqrt((b * b - 4 * a * c).toDouble()).toFloat()) / (2 * a)
        val t2 = (-b - Math.sqrt((b * b - 4 * a * c).toDouble()).toFloat()) / (2 * a)
        // Only roots inside [0,1] are kept, and the first one whose full point matches is
        // returned, which is 0.5 in that example. A negative discriminant gives NaN roots, which
        // fail the range check, so the result is null.
        return listOf(t1, t2).filter { it in 0F..1F }
            .firstOrNull{ testPositionPoint(start, ctrl, end, it, point) }
    }

    fun testPositionPoint(start: TouchPoint, ctrl: TouchPoint, end: TouchPoint, t: Float, point: TouchPoint): Boolean {
        // Recomputes the curve point at t in the same way as getPointByPosition and accepts it
        // within the tolerance of equalXYApproximately.
        return TouchPoint(
            start.x * ((1 - t) * (1 - t)) + 2 * t * (1 - t) * ctrl.x + t * t * end.x,
            start.y * ((1 - t) * (1 - t)) + 2 * t * (1 - t) * ctrl.y + t * t * end.y
        ).equalXYApproximately(point)
    }
}
