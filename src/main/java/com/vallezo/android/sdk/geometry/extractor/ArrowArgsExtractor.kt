package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.GeometryConfigurations
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import kotlin.math.max

/**
 * A straight arrow: the line's arguments with points running tail to tip, and the head's width
 * in height.
 */
object ArrowArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs = straightArrowArgs(outline, true)

    /**
     * The barbs stick out farthest from the shaft, next to the tip; with pointTip the points are
     * turned so the tip comes last. The head is at least minArrowWidthPercent of the shaft wide.
     */
    internal fun straightArrowArgs(outline: List<TouchPoint>, pointTip: Boolean): GeometryArgs {
        val args = LineArgsExtractor.extractArgs(outline)
        val shaft = TouchPointPair(args.points.first(), args.points.last())
        val barb = shaft.farthestPoint(outline)
        if (pointTip && GeometryUtils.distance(barb, shaft.p1) < GeometryUtils.distance(barb, shaft.p2)) {
            args.apply {
                points = listOf(shaft.p2, shaft.p1)
                left = shaft.p2.x
                top = shaft.p2.y
                rotateX = left
                rotateY = top
                rotation = TouchPointPair(shaft.p2, shaft.p1).direction()
            }
        }
        args.height = max(shaft.distance(barb) * 2, GeometryConfigurations.INSTANCE.minArrowWidthPercent * shaft.length())
        return args
    }
}
