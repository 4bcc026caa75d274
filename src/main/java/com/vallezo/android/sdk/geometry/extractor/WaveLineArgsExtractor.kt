package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.algorithm.MinimumBoundingRectAlgorithm
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.rotationTransform
import com.vallezo.android.sdk.geometry.utils.WaveLineFeatureValidator

/**
 * A wave along the long side of the outline's minimum bounding rect: cycle is the number of full
 * waves, peak the amplitude (half the rect's height). Points are the rect's corners.
 */
object WaveLineArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val rect = MinimumBoundingRectAlgorithm.findMinimumBoundingRect(outline).swapWidthAndHeightIfNeeded()
        val aligned = outline.rotationTransform(rect.center, -rect.rotationInRad)
        // Each rising or falling run tall enough is half a wave.
        val halfWaves = WaveLineFeatureValidator.groupByDirection(aligned, rect).size
        val corners = rect.getRealPoints()
        return GeometryArgs().apply {
            cx = rect.center.x
            cy = rect.center.y
            width = rect.width
            height = rect.height
            rotateX = cx
            rotateY = cy
            rotation = rect.rotationInRad
            cycle = halfWaves / 2f
            peak = rect.height / 2
            points = corners
            extras = corners + rect.center
            updateCorners()
        }
    }
}
