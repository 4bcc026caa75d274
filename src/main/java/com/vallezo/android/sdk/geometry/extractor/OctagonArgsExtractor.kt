/*
 * Fits a regular octagon to a stroke. The center is the mean of the outline points, the radius is
 * their average distance from it, and the first vertex is aimed at the first stroke point. Eight
 * vertices follow around the center, and extras holds the same vertices after the center.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.averageDistance
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findPointByDistance

object OctagonArgsExtractor : IGeometryArgsExtractor {
    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val cx = outline.map { it.x }.average().toFloat()
        val cy = outline.map { it.y }.average().toFloat()
        val center = TouchPoint(cx, cy)
        val r = center.averageDistance(outline)
        // An empty outline throws NoSuchElementException here, because first() needs an element.
        val startAngle = TouchPointPair(center, outline.first()).direction()

        val points = arrayListOf<TouchPoint>()
        (0 until 8).forEach { index ->
            // vertices are 45 degrees apart
            val angle = index * 0.7853982f + startAngle
            val point = center.findPointByDistance(r, angle)
            points.add(point)
        }
        val args = GeometryArgs().apply {
            this.cx = center.x
            this.cy = center.y
            this.r = r
            this.startAngle = startAngle
            this.points = points
        }
        // extras holds nine points: the center at index 0, then the eight vertices in order.
        args.extras = listOf(center, *points.toTypedArray())
        return args
    }
}
