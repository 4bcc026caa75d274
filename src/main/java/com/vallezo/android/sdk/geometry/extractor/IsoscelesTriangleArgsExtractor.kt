/*
 * Fits an isosceles triangle. Among the corners findAllAngles finds in the outline, the one whose
 * two sides differ least in length becomes the apex, and both of its sides are set to their mean
 * length along their own directions. Rotation follows the base from preVertex to nextVertex around
 * preVertex. applyExtraArguments then unrotates the triangle to size it, center it and choose
 * mirror flags.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.extension.minBy
import com.vallezo.android.sdk.geometry.data.AnglePoints
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.boundRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findPointByDistance
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.rotationTransform
import com.vallezo.android.sdk.utils.MathUtilsKt

object IsoscelesTriangleArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        // When no corner is found, minBy yields null and default arguments are returned.
        val anglePoints = with(GeometryUtils) { outline.findAllAngles() }
                .minBy { it.sideLengthDifferRate() }
                ?: return GeometryArgs()

        val vertex = anglePoints.center
        // Example: sides of 90 and 110 both become 100.
        val sideLength = MathUtilsKt.average(anglePoints.shortSideLength(), anglePoints.longSideLength()).toFloat()
        val preVertex = vertex.findPointByDistance(sideLength, anglePoints.previousDirection())
        val nextVertex = vertex.findPointByDistance(sideLength, anglePoints.nextDirection())
        val vertexes = arrayOf(vertex, preVertex, nextVertex)
        val vertexList = vertexes.asList()
        return GeometryArgs().apply {
            rotateX = preVertex.x
            rotateY = preVertex.y
            rotation = TouchPointPair(preVertex, nextVertex).direction()
            points = vertexList
            extras = listOf(vertex, preVertex, nextVertex)
            applyExtraArguments(this)
        }
    }

    /** The corner's selector for [extractArgs]: how far its two sides differ in length. */
    @JvmStatic
    fun mapAnglePoints(anglePoints: AnglePoints): Float = anglePoints.sideLengthDifferRate()

    private fun applyExtraArguments(args: GeometryArgs) {
        val point0 = TouchPoint(args.rotateX, args.rotateY)
        val vertexes = args.points.rotationTransform(point0, -args.rotation)
        val rectF = vertexes.boundRect()
        // cx and cy are set only here, from the unrotated bounding rect, and they also become the
        // scale pivot.
        args.cx = rectF.centerX()
        args.cy = rectF.centerY()
        args.width = rectF.width()
        args.height = rectF.height()
        args.scaleX = args.cx
        args.scaleY = args.cy

        // The first vertex is the apex and the last is nextVertex; if either lies past the rect
        // center on its axis, that axis is flipped.
        if (vertexes.first().y > args.cy) {
            args.sy = -1f
        }

        if (vertexes.last().x > args.cx) {
            args.sx = -1f
        }

        args.updateCorners()
    }
}
