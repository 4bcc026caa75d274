package com.vallezo.android.sdk.extension

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

/**
 * Fills a locked surface canvas with the color; a surface that gave no canvas is left alone.
 */
fun a(color: Int, canvas: Canvas?) = canvas?.drawColor(color)

fun a(path: Path, paint: Paint, canvas: Canvas): Any {
    canvas.drawPath(path, paint)
    return Unit
}
