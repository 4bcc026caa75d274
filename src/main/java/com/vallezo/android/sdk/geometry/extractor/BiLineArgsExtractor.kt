package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.algorithm.MinimumBoundingRectAlgorithm
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.computeRectByHeight
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.correctDirection
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findPointByDistance

/**
 * Two parallel lines: the long sides of the outline's minimum bounding rect. Points run p1+, p2+,
 * p2-, p1-, so the lines are points[0]-points[1] and points[3]-points[2]; the centre comes last in
 * extras.
 */
object BiLineArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val rect = MinimumBoundingRectAlgorithm.findMinimumBoundingRect(outline).swapWidthAndHeightIfNeeded().correctDirection()
        val center = rect.center
        // The middle line between the two, as long as the rect.
        val axis = TouchPointPair(
            center.findPointByDistance(-rect.width / 2, rect.rotationInRad),
            center.findPointByDistance(rect.width / 2, rect.rotationInRad)
        )
        val corners = axis.computeRectByHeight(rect.height)
        return GeometryArgs().apply {
            cx = center.x
            cy = center.y
            width = rect.width
            height = rect.height
            rotateX = center.x
            rotateY = center.y
            rotation = rect.rotationInRad
            points = corners
            extras = corners + center
            updateCorners()
        }
    }
}
