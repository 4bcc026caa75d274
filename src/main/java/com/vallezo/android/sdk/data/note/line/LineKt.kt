/*
 * Tests whether a line segment counts as horizontal within a vertical tolerance.
 */
@file:JvmName("LineKt")

package com.vallezo.android.sdk.data.note.line

fun Line.isHorizontalLine(toleranceY: Float = 1f): Boolean {
    val sy = Math.abs(endY - startY)
    val dx = Math.abs(endX - startX)
    // A segment with zero horizontal span, such as a single point, never counts.
    if (sy <= toleranceY && dx > 0) {
        return true
    }
    return false
}
