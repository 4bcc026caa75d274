package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair

/**
 * A parallelogram with equal sides: the third outline point slides along its side from the
 * second until that side is as long as the first one.
 */
object RhombusArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val p1 = outline[0]
        val p2 = outline[1]
        val p3 = outline[2]
        val rate = TouchPointPair(p2, p1).length() / TouchPointPair(p2, p3).length()
        val equalP3 = TouchPoint(p2.x + (p3.x - p2.x) * rate, p2.y + (p3.y - p2.y) * rate)
        return ParallelogramArgsExtractor.extractArgs(listOf(p1, p2, equalP3))
    }
}
