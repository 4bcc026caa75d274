/*
 * Fits an equilateral triangle to a stroke. The vertices are the first stroke point and its two
 * successive 120-degree turns around the outline's gravity center. The angle of the
 * second-to-third edge becomes the rotation, pivoting on the second vertex. applyExtraArguments
 * derives the box, scale pivot and mirror flags in that frame.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.boundRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.gravityCenter
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.rotationTransform

object RegularTriangleArgsExtractor : IGeometryArgsExtractor {
    private fun applyExtraArguments(args: GeometryArgs) {
        val anchor = TouchPoint(args.rotateX, args.rotateY)
        val points = args.points.rotationTransform(anchor, -args.rotation)
        val rect = points.boundRect()
        args.apply {
            // These values come from the rotated points, so they describe the triangle in its own
            // frame, not in screen coordinates.
            cx = rect.centerX()
            cy = rect.centerY()
            width = rect.width()
            height = rect.height()
            scaleX = cx
            scaleY = cy
            // sx and sy are assigned only in these branches. Otherwise they keep whatever
            // GeometryArgs already holds.
            if (points.first().y > cy) { // invert y axis
                sy = -1f
            }
            if (points.last().x > cx) { // invert x axis
                sx = -1f
            }
            updateCorners()
        }
    }

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val cg = outline.gravityCenter()
        val firstPoint = outline.first()
        // rotate by 120 degrees around the gravity center
        val newSecondPoint = firstPoint.rotationTransform(cg, 2.0943952f)
        val newThirdPoint = newSecondPoint.rotationTransform(cg, 2.0943952f)
        val g1 = TouchPointPair(newSecondPoint, newThirdPoint)
        val g1Rotation = g1.direction()
        val existPoints = arrayOf(firstPoint, newSecondPoint, newThirdPoint)
        // These are the same vertices with the gravity center appended, used for extras.
        val otherPoints = arrayOf(firstPoint, newSecondPoint, newThirdPoint, cg)
        val args = GeometryArgs().apply {
            this.rotateX = newSecondPoint.x
            this.rotateY = newSecondPoint.y
            this.rotation = g1Rotation
            this.points = existPoints.asList()
            this.extras = otherPoints.asList()
        }
        applyExtraArguments(args)
        return args
    }
}
