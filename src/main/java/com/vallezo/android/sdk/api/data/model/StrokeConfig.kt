/*
 * Mutable holder for pen stroke settings and eraser raw-drawing flags, with every field starting
 * at zero, empty or false.
 */
package com.vallezo.android.sdk.api.data.model

class StrokeConfig {
    var penButton: String = ""
    var strokeStyle: Int = 0
    var strokeWidth: Float = 0.0f
    var strokeColor: Int = 0
    var params: FloatArray = floatArrayOf()
    var eraserRawDrawingEnabled = false
    var eraserRawDrawingPainter = 0
    override fun toString(): String {
        // The string leaves out params.
        return "penButton: $penButton, strokeStyle: $strokeStyle, strokeWidth: $strokeWidth, strokeColor: $strokeColor, eraserRawDrawingEnabled: $eraserRawDrawingEnabled, eraserRawDrawingPainter: $eraserRawDrawingPainter"
    }
}
