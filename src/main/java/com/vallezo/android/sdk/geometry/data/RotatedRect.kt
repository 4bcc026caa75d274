/*
 * Describes a rectangle by its center, size and rotation in radians. Its corners are found by
 * building an axis-aligned box around the center, taking that box's vertices and rotating them
 * about the center. EMPTY is a shared sentinel recognized by identity.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.RectF
import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.rotationTransform
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.vertexPoints
import kotlin.math.PI

/**
 * Rotated rectangle, PI =180°, Degree*PI/180=Radian.
 */

data class RotatedRect(
        var center: TouchPoint,
        var width: Float,
        var height: Float,
        var rotationInRad: Float
) {
    /**
     * All fields are var, so any write to EMPTY is seen by every user of it.
     */
    companion object {
        val EMPTY = RotatedRect(
                TouchPoint(),
                0f,
                0f,
                0f
        )
    }

    /**
     * actual points
     * @return points: leftTop, rightTop, rightBottom, leftBottom
     */
    fun getRealPoints(): List<TouchPoint> {
        return getUnRotatedRect().vertexPoints().rotationTransform(center, rotationInRad)
    }

    /**
     * Center (50,50) with width 40 and height 20 gives (30,40,70,60).
     */
    fun getUnRotatedRect(): RectF {
        return RectF(
                center.x - width / 2F,
                center.y - height / 2F,
                center.x + width / 2F,
                center.y + height / 2F
        )
    }

    /**
     * This compares identity, so a separately built zero-size rectangle is not empty.
     */
    fun isEmpty(): Boolean {
        return this === EMPTY
    }

    /**
     * Keeps width at least as large as height by swapping the two and adding π/2 to the rotation.
     * For example, 10×30 at rotation 0 becomes 30×10 at π/2.
     */
    fun swapWidthAndHeightIfNeeded(): RotatedRect {
        val resultRect = copy()
        if (resultRect.width < resultRect.height) {
            resultRect.rotationInRad += PI.toFloat() / 2F
            resultRect.width = height
            resultRect.height = width
        }
        return resultRect
    }

    fun copy(): RotatedRect {
        return RotatedRect(
                center.copy(), width, height, rotationInRad
        )
    }

}
