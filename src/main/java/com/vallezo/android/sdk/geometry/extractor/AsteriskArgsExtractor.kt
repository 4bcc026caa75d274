package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.averageDistance
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findAllTurningPoints
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findPointByDistance
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.gravityCenter
import kotlin.math.PI

/**
 * Spokes from the outline's gravity centre, one per tip (the stroke's ends and the points where it
 * turns back), spread evenly and as long as the tips are far on average. Extras hold the centre
 * first, then the spoke ends.
 */
object AsteriskArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val center = outline.gravityCenter()
        val tips = outline.findAllTurningPoints(keepStart = true, keepEnd = true)
        val radius = center.averageDistance(tips)
        val firstAngle = TouchPointPair(center, tips.first()).direction()
        val spokes = List(tips.size) { index ->
            center.findPointByDistance(radius, firstAngle + 2 * PI.toFloat() / tips.size * index)
        }
        return GeometryArgs().apply {
            cx = center.x
            cy = center.y
            r = radius
            startAngle = firstAngle
            points = spokes
            extras = listOf(center) + spokes
        }
    }
}
