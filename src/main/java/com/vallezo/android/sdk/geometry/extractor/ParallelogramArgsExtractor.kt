/*
 * Builds a parallelogram from the first three outline points. The third point may be pulled to
 * make a rhombus, the fourth corner is derived from the other three, and the size is measured in
 * the frame of the second edge. Corners are stored in one winding order, and extras has the
 * gravity center appended.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.GeometryConfigurations
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.boundRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findPointByDistance
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.gravityCenter
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.rotationTransform
import com.vallezo.android.sdk.utils.Debug
import kotlin.math.max
import kotlin.math.min

object ParallelogramArgsExtractor : IGeometryArgsExtractor {
    /**
     * When the two sides differ by less than the configured ratio, p2 is moved along the ray from
     * p1 so that its side matches pair's length. Example: len1 10 and len2 9 give a ratio of about
     * 1.11; if that is under the threshold, rate 10/9 scales the offset and the side becomes 10. A
     * zero-length side gives an infinite or NaN ratio, which fails the test, so the point is left
     * as it is.
     */
    private fun correctPointForRhombusIf(pair: TouchPointPair, p1: TouchPoint, p2: TouchPoint): TouchPoint {
        var newP2 = p2
        val linePair = TouchPointPair(p1, newP2)
        val len1 = pair.length()
        val len2 = linePair.length()
        val ratio = max(len1, len2) / min(len1, len2)
        if (ratio < GeometryConfigurations.INSTANCE.rhombusEdgeLenRatioMistakeThreshold) {
            Debug.i(ParallelogramArgsExtractor::class.java, "correct to rhombus, rate: $ratio")
            val offsetX = (newP2.x - p1.x)
            val offsetY = (newP2.y - p1.y)
            val rate = len1 / len2
            newP2 = TouchPoint(p1.x + offsetX * rate, p1.y + offsetY * rate)
        }
        return newP2
    }

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        // Throws IndexOutOfBoundsException when the outline has fewer than three points.
        val p1 = outline[0]
        val p2 = outline[1]
        var p3 = outline[2]

        val linePair = TouchPointPair(p2, p1)
        p3 = correctPointForRhombusIf(linePair, p2, p3)
        val secondLine = TouchPointPair(p2, p3)
        val p4 = p3.findPointByDistance(linePair.length(), linePair.direction())
        val points = listOf(p1, p2, p3, p4)
        val cg = points.gravityCenter()
        val direction = secondLine.direction()
        val rect = points.rotationTransform(cg, -direction).boundRect()
        val args = GeometryArgs().apply {
            this.cx = cg.x
            this.cy = cg.y
            this.width = rect.width()
            this.height = rect.height()
            this.rotateX = cg.x
            this.rotateY = cg.y
            this.rotation = direction
        }
        // Otherwise the corners after p1 are reversed, so consumers see the same winding either
        // way.
        if (GeometryUtils.isClockwise(TouchPointPair(p1, p2), TouchPointPair(p2, p3))) {
            args.points = arrayOf(p1, p2, p3, p4).asList()
            args.extras = arrayOf(p1, p2, p3, p4, cg).asList()
        } else {
            args.points = arrayOf(p1, p4, p3, p2).asList()
            args.extras = arrayOf(p1, p4, p3, p2, cg).asList()
        }
        args.updateCorners()
        return args
    }
}
