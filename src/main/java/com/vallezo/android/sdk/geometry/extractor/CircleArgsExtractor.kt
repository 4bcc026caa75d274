package com.vallezo.android.sdk.geometry.extractor

import android.graphics.RectF
import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.averageDistance
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.farthestPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.vertexPoints

/**
 * A circle centred on the middle of the outline's widest pair, with the mean distance of the
 * outline from there as radius. Points are the corners of its square box, extras add the centre.
 */
object CircleArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val center = outline.farthestPointPair().center()
        val radius = center.averageDistance(outline)
        val corners = RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius).vertexPoints()
        return GeometryArgs().apply {
            cx = center.x
            cy = center.y
            r = radius
            rx = radius
            ry = radius
            rotateX = center.x
            rotateY = center.y
            width = radius * 2
            height = radius * 2
            points = corners
            extras = corners + center
            updateCorners()
        }
    }
}
