/*
 * Fits a five-pointed star to a stroke. The outline's bounding box gives the center and radius,
 * and ten vertices alternate between an inner point at 0.6 of the radius and a tip at the full
 * radius. The star is turned to face the first stroke point. applyExtraArguments runs last and
 * sets a square size of twice the radius before updateCorners.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.boundRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.center
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.degreeToRad
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.rotationTransform
import com.vallezo.android.sdk.utils.MathUtilsKt
import kotlin.math.cos
import kotlin.math.sin

object PentagramArgsExtractor : IGeometryArgsExtractor {
    private fun applyExtraArguments(args: GeometryArgs) {
        args.apply {
            width = r * 2
            height = r * 2
            updateCorners()
        }
    }

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val rect = outline.boundRect()
        val center = rect.center()
        // Example: a radius of 40 puts the first tip at center.y - 40 and every inner vertex 24
        // from the center.
        val r = MathUtilsKt.average(rect.width().div(2), rect.height().div(2))
        val args = GeometryArgs().apply {
            cx = center.x
            cy = center.y
            this.r = r
            extras = listOf(center)
        }
        val longVec = r * 0.6f
        val angleOfVectices = 54f.degreeToRad()
        // find two points and rotate them 5 times => 5 spikes.
        val spike = TouchPoint(center.x, center.y - r)
        // inner vertex next to the spike, at 0.6 of the radius
        val secondSpike = TouchPoint(center.x - longVec * cos(angleOfVectices).toFloat(),
                center.y - longVec * sin(angleOfVectices).toFloat())
        val points = arrayListOf<TouchPoint>()
        val rotatedAngle = 72f.degreeToRad()
        (0 until 5).forEach {
            points.add(secondSpike.rotationTransform(center, it * rotatedAngle))
            points.add(spike.rotationTransform(center, it * rotatedAngle))
        }
        val rotationBasedLine = TouchPointPair(center, outline.first())
        // quarter turn
        val rotation = rotationBasedLine.direction() + 1.5707964f
        val args1 = GeometryArgs()
        args1.cx = center.x
        args1.cy = center.y
        args1.r = r
        args1.rotateX = center.x
        args1.rotateY = center.y
        args1.rotation = rotation
        args1.points = points
        val extra = listOf(center, *points.toTypedArray())
        args1.extras = extra
        // This call must follow the assignments above, because it reads r to set width and height.
        applyExtraArguments(args1)
        return args1
    }
}
