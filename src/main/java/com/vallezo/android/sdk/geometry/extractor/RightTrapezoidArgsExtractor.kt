package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.AnglePoints
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import kotlin.math.PI
import kotlin.math.abs

/**
 * A trapezoid on the base p4-p3 with a right angle at the base corner nearer to one: that corner's
 * upper vertex goes straight above it, the other one onto the parallel through it.
 */
object RightTrapezoidArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val (p1, p2, p3, p4) = outline
        val base = TouchPointPair(p4, p3)
        val rightAtP4 = abs(AnglePoints(p4, p1, p3).absoluteAngle() - PI.toFloat() / 2) <=
                abs(AnglePoints(p3, p2, p4).absoluteAngle() - PI.toFloat() / 2)
        val top = TrapezoidArgsExtractor.topLine(base, base.signedDistance(if (rightAtP4) p1 else p2))
        val q1 = if (rightAtP4) top.p1 else top.findCrossPoint(p1)
        val q2 = if (rightAtP4) top.findCrossPoint(p2) else top.p2
        return TrapezoidArgsExtractor.argsOf(listOf(q1, q2, p3, p4))
    }
}
