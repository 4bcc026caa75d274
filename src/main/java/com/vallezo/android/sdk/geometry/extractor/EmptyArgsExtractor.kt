/*
 * Fallback extractor: returns default arguments whose points are the outline as given, with no
 * fitting or measuring.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs

object EmptyArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        return GeometryArgs().apply {
            points = outline
        }
    }
}
