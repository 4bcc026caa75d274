package com.vallezo.android.sdk.pen

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import com.vallezo.android.sdk.data.note.TouchPoint

/**
 * One stroke to render with a texture pen: its points in screen space, the screen matrix (screen
 * to pen canvas, also giving the pen's rotation), the matrix placing stamps on the canvas, and the
 * pen's settings.
 */
class PenRenderArgs(
    var canvas: Canvas,
    var points: List<TouchPoint>,
    var screenMatrix: Matrix = Matrix(),
    var renderMatrix: Matrix = Matrix(),
    var contentRect: RectF? = null,
    var color: Int = Color.BLACK,
    var strokeWidth: Float = 3f,
    var isTiltEnabled: Boolean = false,
    var isErase: Boolean = false,
    var createArgs: PenCreateArgs = PenCreateArgs()
)

/**
 * What the pen input was opened with: the device's largest pressure reading.
 */
class PenCreateArgs(var maxPressure: Float = 1f)
