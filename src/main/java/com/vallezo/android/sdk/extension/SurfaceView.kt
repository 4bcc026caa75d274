package com.vallezo.android.sdk.extension

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

/**
 * Fills a locked surface canvas with the color; a surface that gave no canvas is left alone.
 */
fun fillCanvas(color: Int, canvas: Canvas?) = canvas?.drawColor(color)

fun drawPathOnCanvas(path: Path, paint: Paint, canvas: Canvas): Any {
    canvas.drawPath(path, paint)
    return Unit
}
