/*
 * Extension helpers for PointF: copying, distance and angle to another point, in-place scaling,
 * and rectangles centered on the point.
 */
package com.vallezo.android.sdk.utils.kt

import android.graphics.PointF
import android.graphics.RectF

import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt

val EMPTY_POINTF = PointF()

fun PointF.copy() = PointF(this.x, this.y)

fun PointF.getDistance(other: PointF): Float {
    return (sqrt((other.x -this.x).pow(2f) + (other.y -this.y).pow(2f))).toFloat()
}

fun PointF.getAngle(other: PointF): Float {
    // Degrees from this point toward other, from -180 to 180; e.g. other directly to the right
    // gives 0.
    return Math.toDegrees(atan2((other.y -this.y).toDouble(), (other.x -this.x).toDouble())).toFloat()
}

fun PointF?.scale(scale: Float) {
    // Mutates the receiver in place; a null receiver is ignored.
    this?.let {
        it.x *= scale
        it.y *= scale
    }
}

fun PointF.toRect(radius: Float) = RectF(x - radius, y - radius, x + radius, y + radius)

fun PointF.toRect(radiusX: Float, radiusY: Float) = RectF(x - radiusX, y - radiusY, x + radiusX, y + radiusY)
