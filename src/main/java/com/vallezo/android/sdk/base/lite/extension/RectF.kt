package com.vallezo.android.sdk.base.lite.extension

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF

fun RectF.centerPoint(): PointF {
    return PointF(centerX(), centerY())
}

fun RectF.copy(): RectF {
    return RectF(this)
}

/**
 * Rotate given rectangle around pivot for a given degrees
 */
fun RectF.rotate(degree: Float, pivotX: Float = centerX(), pivotY: Float = centerY()) {
    Matrix().let {
        it.setRotate(degree, pivotX, pivotY)
        // mapRect stores the axis-aligned bounds of the rotated corners. Rotating (0,0,100,50) by
        // 90 degrees gives (25,-25,75,75).
        it.mapRect(this)
    }
}

/**
 * Rotate given rectangle around pivot for a given degrees and move it to the origin
 */
fun RectF.rotateSize(degree: Float, pivotX: Float = centerX(), pivotY: Float = centerY()) {
    rotate(degree, pivotX, pivotY)
    // Only the rotated width and height remain meaningful after this.
    offsetTo(0f, 0f)
}

/**
 * Return new rotated rectangle, remain current rectangle
 */
fun RectF.rotated(degree: Float, pivotX: Float = centerX(), pivotY: Float = centerY()): RectF {
    return copy().also {
        it.rotate(degree, pivotX, pivotY)
    }
}

/**
 * Return new rotated rectangle moved to the origin, remain current rectangle
 */
fun RectF.rotatedSize(degree: Float, pivotX: Float = centerX(), pivotY: Float = centerY()): RectF {
    return copy().also {
        it.rotateSize(degree, pivotX, pivotY)
    }
}
