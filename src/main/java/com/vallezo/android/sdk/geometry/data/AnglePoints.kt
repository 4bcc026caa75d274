/*
 * Models an angle as a center point and the two neighbouring points that form its sides. Each side
 * is a TouchPointPair that starts at center, so the direction, length and rotation values all come
 * from those two pairs. The fields are mutable, and every call recomputes its result from the
 * current points.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.Matrix
import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.intersectionAngle
import com.vallezo.android.sdk.utils.MathUtilsKt
import kotlin.math.absoluteValue
import kotlin.math.max
import kotlin.math.min

data class AnglePoints(var center: TouchPoint, var previous: TouchPoint, var next: TouchPoint) {

    /**
     * absoluteValue drops any sign the angle from intersectionAngle carries.
     */
    fun absoluteAngle(): Float {
        return angle().absoluteValue
    }

    fun angle(): Float {
        return center.intersectionAngle(previous, next)
    }

    /**
     * Takes the plain average of the two side directions, so directions 10 and 50 give 30.
     */
    fun centerDirection(): Float {
        return MathUtilsKt.average(previousDirection(), nextDirection()).toFloat()
    }

    /**
     * Rotates the previous side about center by half the gap between the directions, so directions
     * 10 and 50 give a rotation of (50 - 10) / 2 = 20.
     */
    fun centerLine(): TouchPointPair {
        return previousLine().rotate(center, ((nextDirection() - previousDirection()) / 2))
    }

    fun longSideLength(): Float {
        return max(TouchPointPair(center, previous).length(), TouchPointPair(center, next).length())
    }

    fun nextDirection(): Float {
        return nextLine().direction()
    }

    fun nextLine(): TouchPointPair {
        return TouchPointPair(center, next)
    }

    fun previousDirection(): Float {
        return previousLine().direction()
    }

    fun previousLine(): TouchPointPair {
        return TouchPointPair(center, previous)
    }

    fun shortSideLength(): Float {
        return min(TouchPointPair(center, previous).length(), TouchPointPair(center, next).length())
    }

    /**
     * Compares the shorter side with the longer one to measure how uneven the two sides are.
     */
    fun sideLengthDifferRate(): Float {
        return MathUtilsKt.differRateToShorter(shortSideLength(), longSideLength())
    }

    override fun toString(): String {
        return "${previous.x},${previous.y}/${center.x},${center.y}/${next.x},${next.y}"
    }

    fun transform(matrix: Matrix): AnglePoints {
        return AnglePoints(center.transform(matrix), previous.transform(matrix), next.transform(matrix))
    }

    /**
     * Builds a new AnglePoints from copy() of each point instead of reusing the same point
     * objects.
     */
    fun copy(): AnglePoints {
        return AnglePoints(center.copy(), previous.copy(), next.copy())
    }
}
