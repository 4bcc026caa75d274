package com.vallezo.android.sdk.pen

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/**
 * What a pen pass produced, with the area it covers.
 */
abstract class PenResult(val rect: RectF) {
    abstract fun draw(canvas: Canvas, paint: Paint)

    /** This result with the later one added, or null when the two cannot be merged. */
    abstract fun append(result: PenResult): PenResult?
}
