/*
 * Fits a straight line to a stroke. extractArgs takes the two outline points that farthest apart,
 * snaps them to exact horizontal or vertical when the pair tests that way, and fills in the start
 * position, length and angle. The first point is the rotation pivot.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.farthestPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.isHorizontal
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.isVertical

object LineArgsExtractor : IGeometryArgsExtractor {
    private fun applyExtraArguments(args: GeometryArgs) {
        val p1 = args.points.first()
        val p2 = args.points.last()
        val pair = TouchPointPair(p1, p2)
        // Snapping must happen before the fields below are read, so that left, top, width and
        // rotation describe the corrected ends.
        correctShapeDirection(pair)
        args.apply {
            left = pair.p1.x
            top = pair.p1.y
            width = pair.length()
            rotateX = pair.p1.x
            rotateY = pair.p1.y
            rotation = pair.direction()
        }
    }

    /**
     * Both checks may pass. In that case p1 takes both of p2's coordinates and the line length
     * becomes zero.
     */
    private fun correctShapeDirection(pair: TouchPointPair) {
        if (pair.isHorizontal()) {
            pair.p1.y = pair.p2.y
        }
        if (pair.isVertical()) {
            pair.p1.x = pair.p2.x
        }
    }

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val pair = outline.farthestPointPair()
        val args = GeometryArgs()
        args.points = arrayOf(pair.p1, pair.p2).asList()
        applyExtraArguments(args)
        return args
    }

}
