/*
 * Draws a bitmap with its top-left corner floored to whole pixels, so 10.7 becomes 10.0.
 */
package com.vallezo.android.sdk.extension

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

fun Canvas.drawBitmapFloorLeftTop(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) {
    drawBitmap(bitmap, left.floor(), top.floor(), paint)
}
