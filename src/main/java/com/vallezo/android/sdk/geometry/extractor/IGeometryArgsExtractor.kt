package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs

/**
 * Turns a recognised shape's drawn outline into the parameters of the clean shape.
 */
interface IGeometryArgsExtractor {
    fun extractArgs(outline: List<TouchPoint>): GeometryArgs
}
