/*
 * Null-tolerant Bitmap helpers built around isValid, which rejects a null, recycled or zero-sized
 * bitmap.
 */
package com.vallezo.android.sdk.extension

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

@OptIn(ExperimentalContracts::class)
fun Bitmap?.isValid(): Boolean {
    // The contract lets callers treat the receiver as non-null after a true result, as clearBitmap
    // does.
    contract { returns(true) implies (this@isValid != null) }
    return this != null && !isRecycled && width > 0 && height > 0
}

fun Bitmap?.boundingRectF(): RectF = if (this == null) RectF() else RectF(0f, 0f, width.toFloat(), height.toFloat())

fun Bitmap?.clearBitmap() {
    if (isValid()) eraseColor(Color.TRANSPARENT)
}

fun Bitmap?.safelyByteCount(): Int = if (isValid()) allocationByteCount else 0
