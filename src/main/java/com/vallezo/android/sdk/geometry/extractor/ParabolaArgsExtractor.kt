/*
 * Fits a parabola between the first and last stroke points. The stroke point farthest from that
 * chord sets the height, and a peak is placed that far from the chord's midpoint.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair

object ParabolaArgsExtractor : IGeometryArgsExtractor {
    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val leftPoint = outline.first()
        val rightPoint = outline.last()
        val pair = TouchPointPair(leftPoint, rightPoint)
        val end = pair.farthestPoint(outline)
        // The distance is signed, so height and the peak keep the side of the chord that the
        // stroke bends toward.
        val height = pair.signedDistance(end)
        val peak = pair.findPointByDistance(height, pair.center())
        val args = GeometryArgs().apply {
            x = leftPoint.x
            y = leftPoint.y
            width = pair.length()
            this.height = height
            this.rotation = pair.direction()
        }
        val extras = arrayOf(leftPoint, rightPoint, peak)
        args.extras = extras.asList()
        return args
    }
}
