package com.vallezo.android.sdk.base.data

import kotlin.math.abs

private const val XY_EPSILON = 0.01f

/**
 * Same position within a hundredth of a pixel on each axis.
 */
fun TouchPoint.equalXYApproximately(other: TouchPoint): Boolean =
    abs(x - other.x) < XY_EPSILON && abs(y - other.y) < XY_EPSILON
