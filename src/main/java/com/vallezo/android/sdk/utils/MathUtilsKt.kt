/*
 * Generic lower and upper bounds, plus float averaging, a tolerance test of 0.001 and range
 * checks.
 */
package com.vallezo.android.sdk.utils

import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

object MathUtilsKt {
    private const val APPROXIMATE_EPSILON = 0.001f

    /**
     * Returns min when value is below it, so atLeast(3, 5) gives 5; atMost mirrors this for the
     * upper bound.
     */
    fun <T : Comparable<T>> atLeast(value: T, min: T): T = if (value < min) min else value

    fun <T : Comparable<T>> atMost(value: T, max: T): T = if (value > max) max else value

    fun average(a: Float, b: Float): Float = (a + b) / 2

    fun differRateToShorter(a: Float, b: Float): Float = GeometryUtils.differRateToShorter(a, b)

    /**
     * The comparison is strict: 1.0 and 1.0005 match, while a gap of 0.001 or more does not.
     */
    fun areApproximatelyEqual(a: Float, b: Float): Boolean = abs(a - b) < APPROXIMATE_EPSILON

    // -1 for negative values, else 1, so 0 keeps a positive sign
    fun Float.signFactor(): Float = if (this < 0f) -1f else 1f

    /**
     * With ignoreOrder, 3 is in range (5, 1); without it, 5..1 is an empty range that matches
     * nothing.
     */
    fun Float.inRange(from: Float, to: Float, ignoreOrder: Boolean = false): Boolean =
        if (ignoreOrder) this in min(from, to)..max(from, to) else this in from..to
}
