package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.gravityCenter

/**
 * A trapezoid on the base p4-p3 (the fourth and third outline points): p2 moves onto the line
 * through p1 parallel to the base. Arguments follow the isosceles trapezoid's.
 */
object TrapezoidArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val base = TouchPointPair(outline[3], outline[2])
        val top = topLine(base, base.signedDistance(outline[0]))
        return argsOf(listOf(outline[0], top.findCrossPoint(outline[1]), outline[2], outline[3]))
    }

    /** The line parallel to the base at that (signed) height, over the base's ends. */
    internal fun topLine(base: TouchPointPair, height: Float): TouchPointPair =
        TouchPointPair(base.findPointByDistance(height, base.p1), base.findPointByDistance(height, base.p2))

    /** Vertices p1, p2, p3, p4 with the base p4-p3; the gravity centre comes last in extras. */
    internal fun argsOf(vertices: List<TouchPoint>): GeometryArgs {
        val center = vertices.gravityCenter()
        val args = GeometryArgs().apply {
            cx = center.x
            cy = center.y
            rotateX = center.x
            rotateY = center.y
            rotation = TouchPointPair(vertices[3], vertices[2]).direction()
            points = vertices
            extras = vertices + center
        }
        IsoscelesTrapezoidArgsExtractor.applyMirrorTransform(args)
        return args
    }
}
