package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findAllAngles
import com.vallezo.android.sdk.geometry.utils.RightAngleUtils
import kotlin.math.PI
import kotlin.math.abs

/**
 * A triangle whose corner nearest 90 degrees is squared (when within the right-angle correction
 * range). Points run along a leg, the right-angle corner, the other leg's end.
 */
object RightTriangleArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val vertices = TriangleArgsExtractor.straighten(outline.take(3))
        val corner = vertices.findAllAngles().minBy { abs(it.absoluteAngle() - PI.toFloat() / 2) }
        val squared = RightAngleUtils.correctRightAngleIf(mutableListOf(corner.previous, corner.center, corner.next))
        return TriangleArgsExtractor.argsOf(squared)
    }
}
