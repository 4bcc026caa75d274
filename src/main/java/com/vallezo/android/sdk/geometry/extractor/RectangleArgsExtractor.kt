/*
 * Fits a rotated rectangle to a stroke. The minimum bounding rectangle of the outline, after
 * correctDirection, supplies the center, angle and corners, and extras adds the center after the
 * corners. applyExtraArguments then measures width and height in the rectangle's own frame.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.extension.mergeList
import com.vallezo.android.sdk.geometry.algorithm.MinimumBoundingRectAlgorithm
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.boundRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.correctDirection
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.rotationTransform

object RectangleArgsExtractor : IGeometryArgsExtractor {
    /**
     * This reads cx, cy, rotation and points, so extractArgs must set them first. Rotating the
     * corners by minus the angle around the center and bounding them gives the unrotated side
     * lengths.
     */
    private fun applyExtraArguments(args: GeometryArgs) {
        val cg = TouchPoint(args.cx, args.cy)
        val rect = args.points.rotationTransform(cg, -args.rotation).boundRect()
        args.apply {
            width = rect.width()
            height = rect.height()
            updateCorners()
        }
    }

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val rotatedRect = MinimumBoundingRectAlgorithm.findMinimumBoundingRect(outline).correctDirection()
        val center = rotatedRect.center
        val points = rotatedRect.getRealPoints()
        val args = GeometryArgs().apply {
            this.cx = center.x
            this.cy = center.y
            this.rotateX = center.x
            this.rotateY = center.y
            this.rotation = rotatedRect.rotationInRad
            this.points = points
            this.extras = mergeList(points, listOf(center))
        }
        applyExtraArguments(args)
        return args
    }

}
