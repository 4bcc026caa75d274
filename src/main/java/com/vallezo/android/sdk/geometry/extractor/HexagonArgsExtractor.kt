/*
 * Fits a regular hexagon to an outline. The center is the mean of all outline coordinates, and the
 * radius is the center's average distance to the outline. The first corner points toward the first
 * outline point, and the rest follow every 60 degrees.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.averageDistance
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findPointByDistance
import kotlin.math.PI

object HexagonArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val x = outline.map(TouchPoint::x).average().toFloat()
        val y = outline.map(TouchPoint::y).average().toFloat()
        val center = TouchPoint(x, y)
        val cornerDistance = center.averageDistance(outline)
        // Needs a non-empty outline, because first() throws on an empty list.
        val startAngle = TouchPointPair(center, outline.first()).direction()
        // six corners spaced evenly around the center, starting at the first outline point
        val corners = List(6) { index ->
            center.findPointByDistance(cornerDistance, startAngle + (PI/3).toFloat() * index)
        }

        return GeometryArgs().apply {
            cx = center.x
            cy = center.y
            r = cornerDistance
            this.startAngle = startAngle
            points = corners
            // Unlike points, extras starts with the center, followed by the six corners.
            extras = listOf(center, *corners.toTypedArray())
        }
    }
}
