package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.GeometryConfigurations
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.boundRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.gravityCenter
import kotlin.math.abs
import kotlin.math.max

/**
 * The triangle of the first three outline points, with sides that are nearly horizontal or
 * vertical made exactly so. Extras add the gravity centre; the box is the vertices' bounds.
 */
object TriangleArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs = argsOf(straighten(outline.take(3)))

    /**
     * Copies of the vertices; a side whose drift across an axis is under the straight threshold
     * (at least triangleStraightMinThreshold, else that share of its length) gets its end moved
     * onto the axis.
     */
    internal fun straighten(vertices: List<TouchPoint>): List<TouchPoint> {
        val config = GeometryConfigurations.INSTANCE
        val result = vertices.map { it.copy() }
        for (index in result.indices) {
            val start = result[index]
            val end = result[(index + 1) % result.size]
            val threshold = max(
                config.triangleStraightMinThreshold,
                config.triangleStraightThresholdPercent * TouchPointPair(start, end).length()
            )
            if (abs(end.y - start.y) < threshold) {
                end.y = start.y
            } else if (abs(end.x - start.x) < threshold) {
                end.x = start.x
            }
        }
        return result
    }

    internal fun argsOf(vertices: List<TouchPoint>): GeometryArgs {
        val rect = vertices.boundRect()
        return GeometryArgs().apply {
            cx = rect.centerX()
            cy = rect.centerY()
            width = rect.width()
            height = rect.height()
            rotateX = cx
            rotateY = cy
            points = vertices
            extras = vertices + vertices.gravityCenter()
            updateCorners()
        }
    }
}
