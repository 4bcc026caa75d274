package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs

/**
 * A straight line with a head at each end; the heads' width is in height.
 */
object BiArrowArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs =
        ArrowArgsExtractor.straightArrowArgs(outline, false)
}
