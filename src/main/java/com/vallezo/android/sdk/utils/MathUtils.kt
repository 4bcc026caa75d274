/*
 * Bounds a float to [min, max]; clamp(7, 0, 5) gives 5.
 */
package com.vallezo.android.sdk.utils

object MathUtils {
    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float): Float = if (value < min) min else if (value > max) max else value
}
