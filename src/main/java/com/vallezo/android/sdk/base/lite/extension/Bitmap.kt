/*
 * Bitmap extension helpers: a null-safe validity check and scaling that draws the source into a
 * new ARGB_8888 bitmap through a canvas matrix.
 */
package com.vallezo.android.sdk.base.lite.extension

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint

import com.vallezo.android.sdk.base.utils.Debug

fun Bitmap.createScaledBitmap(width: Int, height: Int): Bitmap {
    return this.createScaledBitmap(width, height, false)
}

/**
 * Null, recycled or zero-sized bitmaps count as invalid.
 */
fun Bitmap?.isValid(): Boolean = this != null &&
        !isRecycled &&
        width > 0 &&
        height > 0

fun Bitmap.createScaledBitmap(newWidth: Int, newHeight: Int, clearWhiteBackground: Boolean): Bitmap {
    val scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888)
    // An invalid source still yields a transparent bitmap of the requested size, logged rather
    // than thrown.
    if (!isValid()) {
        Debug.e(IllegalArgumentException("invalid bitmap"))
        return scaledBitmap
    }
    if (clearWhiteBackground) {
        scaledBitmap.eraseColor(Color.WHITE)
    }
    val sx = newWidth.toFloat() / width.toFloat()
    val sy = newHeight.toFloat() / height.toFloat()
    val cx = newWidth.toFloat() / 2.0f
    val cy = newHeight.toFloat() / 2.0f
    val m = Matrix()
    m.setScale(sx, sy, cx, cy)
    val canvas = Canvas(scaledBitmap)
    canvas.setMatrix(m)
    // The source is centered, then scaled about the center; e.g. 100x50 into 200x200 draws at
    // (50,75), and sx=2, sy=4 stretch it to fill the target.
    canvas.drawBitmap(this, cx - width / 2, cy - height / 2,
            Paint(Paint.FILTER_BITMAP_FLAG))
    return scaledBitmap
}
