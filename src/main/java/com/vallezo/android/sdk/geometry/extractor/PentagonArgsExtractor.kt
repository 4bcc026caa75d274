/*
 * Fits a regular pentagon to a stroke. The center is the mean of the outline points, the radius is
 * their average distance from it, and the first vertex is aimed at the first stroke point. extras
 * holds the center and then the five vertices.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.averageDistance
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findPointByDistance
import kotlin.math.PI

object PentagonArgsExtractor : IGeometryArgsExtractor {
    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val cx = outline.map { it.x }.average().toFloat()
        val cy = outline.map { it.y }.average().toFloat()
        val center = TouchPoint(cx, cy)
        val r = center.averageDistance(outline)
        // An empty outline throws NoSuchElementException here.
        val startAngle = TouchPointPair(center, outline.first()).direction()
        // This is 72 degrees in radians, kept as a Double. Each angle is converted to Float only
        // after startAngle is added.
        val step = 2 * PI / 5
        val points = arrayListOf<TouchPoint>().apply {
            (0 until 5).forEach { index ->
                val angle = (index * step + startAngle).toFloat()
                val point = center.findPointByDistance(r, angle)
                add(point)
            }
        }
        val args = GeometryArgs().apply {
            this.cx = center.x
            this.cy = center.y
            this.r = r
            this.startAngle = startAngle
            this.points = points
        }
        args.extras = listOf(center, *points.toTypedArray())
        return args
    }
}
