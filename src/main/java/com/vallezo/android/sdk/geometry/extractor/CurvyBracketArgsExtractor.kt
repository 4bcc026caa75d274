package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.GeometryConfigurations
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findTurningPointFromCenterToEnd
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findTurningPointFromCenterToStart
import kotlin.math.PI
import kotlin.math.min

/**
 * A curly bracket spanning the stroke's ends, its tip the point farthest from them. In the
 * bracket's own frame (rotation turns the span onto the y axis) height is the span and width the
 * depth, at most curlyBracketMaxHeightPercent of the span; sx = -1 when it points the other way
 * ('}'). Points: start, upper turn, tip, lower turn, end.
 */
object CurvyBracketArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val start = outline.first()
        val end = outline.last()
        val span = TouchPointPair(start, end)
        val tip = span.farthestPoint(outline)
        val side = if (span.signedDistance(tip) < 0f) -1f else 1f
        val depth = min(span.distance(tip), GeometryConfigurations.INSTANCE.curlyBracketMaxHeightPercent * span.length())
        val center = span.findPointByDistance(side * depth / 2, span.center())
        // The turns between the tip and each end; the ends themselves where the stroke has none.
        val upper = outline.findTurningPointFromCenterToStart() ?: start
        val lower = outline.findTurningPointFromCenterToEnd() ?: end
        return GeometryArgs().apply {
            cx = center.x
            cy = center.y
            width = depth
            height = span.length()
            rotateX = cx
            rotateY = cy
            rotation = span.direction() - PI.toFloat() / 2
            scaleX = cx
            scaleY = cy
            sx = side
            points = listOf(start, upper, tip, lower, end)
            extras = listOf(start, tip, end, center)
            updateCorners()
        }
    }
}
