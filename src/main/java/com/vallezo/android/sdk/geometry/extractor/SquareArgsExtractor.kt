package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.algorithm.MinimumBoundingRectAlgorithm
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.RotatedRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.correctDirection
import com.vallezo.android.sdk.utils.MathUtilsKt

/**
 * The outline's minimum bounding rect made square (side: the mean of its sides), keeping its
 * centre and turn. Points are the corners, extras add the centre.
 */
object SquareArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val rect = MinimumBoundingRectAlgorithm.findMinimumBoundingRect(outline).correctDirection()
        val side = MathUtilsKt.average(rect.width, rect.height)
        val corners = RotatedRect(rect.center, side, side, rect.rotationInRad).getRealPoints()
        return GeometryArgs().apply {
            cx = rect.center.x
            cy = rect.center.y
            width = side
            height = side
            rotateX = cx
            rotateY = cy
            rotation = rect.rotationInRad
            points = corners
            extras = corners + rect.center
            updateCorners()
        }
    }
}
