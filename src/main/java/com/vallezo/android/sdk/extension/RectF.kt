package com.vallezo.android.sdk.extension

import android.graphics.RectF
import com.vallezo.android.sdk.geometry.extension.hasVerticalOverlapWith
import kotlin.math.roundToInt

fun RectF.isNaN(): Boolean = left.isNaN() || top.isNaN() || right.isNaN() || bottom.isNaN()

fun RectF?.isNullOrEmpty(): Boolean = this == null || isEmpty

fun RectF.area(): Float = width() * height()

// each side of margin moves the matching edge inward
fun RectF.inset(margin: RectF) {
    left += margin.left
    top += margin.top
    right -= margin.right
    bottom -= margin.bottom
}

fun RectF.offsetToOrigin(): RectF {
    offsetTo(0f, 0f)
    return this
}

fun RectF.toZeroOriginRoundRectF(): RectF = RectF(0f, 0f, width().roundToInt().toFloat(), height().roundToInt().toFloat())

/**
 * 0 when the rects overlap vertically (within tolerance), 1 when this one lies wholly below, else -1.
 */
fun RectF.verCheck(other: RectF, tolerance: Float = 0f): Int = when {
    hasVerticalOverlapWith(other, tolerance) -> 0
    top > other.bottom -> 1
    else -> -1
}

fun RectF.shorterSize(): Float = kotlin.math.min(width(), height())

fun RectF.roundWidth(): Int = width().roundToInt()

fun RectF.roundHeight(): Int = height().roundToInt()

// rounded outward to whole pixels; null for a null rect
fun RectF?.toRect(): android.graphics.Rect? = this?.toRectNonNull()

fun RectF.toRectNonNull(): android.graphics.Rect = android.graphics.Rect().also { roundOut(it) }
