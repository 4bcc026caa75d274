/*
 * Clamps an int from below: atLeast(-3, 0) gives 0 and atLeast(5, 0) gives 5.
 */
package com.vallezo.android.sdk.base.lite.utils

object MathUtils {
    @JvmStatic
    fun atLeast(value: Int, min: Int): Int = if (value < min) min else value
}
