package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.AnglePoints
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.GeometryConfigurations
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.degreeToRad
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findPointByDistance
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.getClockwiseAngle
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sign

/**
 * Two arms from a vertex and the arc that marks the angle between them. Points: first arm's end,
 * vertex, second arm's end. The arc is centred on the vertex with radius r, from startAngle (the
 * first arm's direction) over sweepAngle (radians, signed), kept within 5 to 175 degrees.
 */
object AngleArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        // The vertex is the outline point farthest from the line joining the two arm ends.
        val vertex = TouchPointPair(outline.first(), outline.last()).farthestPoint(outline)
        val angle = AnglePoints(vertex, outline.first(), outline.last())
        val clockwise = angle.getClockwiseAngle()
        // The inner side: turning back when the clockwise turn is more than half a circle.
        val drawnSweep = if (clockwise > PI.toFloat()) clockwise - 2 * PI.toFloat() else clockwise
        val sweep = sign(drawnSweep) * abs(drawnSweep).coerceIn(
            GeometryConfigurations.angleDegreeRangeMin.degreeToRad(),
            GeometryConfigurations.angleDegreeRangeMax.degreeToRad()
        )
        // The second arm keeps its length and follows the kept sweep.
        val next = vertex.findPointByDistance(angle.nextLine().length(), angle.previousDirection() + sweep)
        val config = GeometryConfigurations.INSTANCE
        val radius = min(config.angleDefaultRadius, config.angleRadiusMaxPercent * angle.shortSideLength())
        return GeometryArgs().apply {
            cx = vertex.x
            cy = vertex.y
            r = radius
            rx = radius
            ry = radius
            startAngle = angle.previousDirection()
            sweepAngle = sweep
            endAngle = startAngle + sweep
            points = listOf(angle.previous, vertex, next)
            extras = listOf(vertex)
        }
    }
}
