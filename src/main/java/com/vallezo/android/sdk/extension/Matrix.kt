package com.vallezo.android.sdk.extension

import android.graphics.Matrix
import android.graphics.PointF

fun Matrix.getMatrixValue(): FloatArray = FloatArray(9).also { getValues(it) }

fun FloatArray.getMatrixScaleX(): Float = this[Matrix.MSCALE_X]

fun FloatArray.getMatrixScaleY(): Float = this[Matrix.MSCALE_Y]

fun FloatArray.getMatrixTransX(): Float = this[Matrix.MTRANS_X]

fun FloatArray.getMatrixTransY(): Float = this[Matrix.MTRANS_Y]

fun Matrix.getScaleX(): Float = getMatrixValue().getMatrixScaleX()

// maps the point in place
fun Matrix.mapSelfPoint(point: PointF) {
    val pts = floatArrayOf(point.x, point.y)
    mapPoints(pts)
    point.set(pts[0], pts[1])
}

// the inverse, or identity when there is none
fun Matrix.invertMatrix(): Matrix = Matrix().also { invert(it) }

fun Matrix.copy(): Matrix = Matrix(this)

// a new point: (x, y) mapped by this matrix
fun Matrix.mapPoint(x: Float, y: Float): PointF {
    val pts = floatArrayOf(x, y)
    mapPoints(pts)
    return PointF(pts[0], pts[1])
}

// a new rect: the mapped bounds rounded outward; null for a null rect
fun Matrix.mapRect(rect: android.graphics.Rect?): android.graphics.Rect? {
    rect ?: return null
    val r = android.graphics.RectF(rect)
    mapRect(r)
    return android.graphics.Rect().also { r.roundOut(it) }
}
