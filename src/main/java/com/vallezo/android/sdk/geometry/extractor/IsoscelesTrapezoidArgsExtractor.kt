/*
 * Rebuilds an isosceles trapezoid from the first four outline points, so it needs at least four.
 * It keeps p1, p3 and p4 and replaces p2 with a point pp2 derived from them. The result is rotated
 * to the p4→p3 direction around its gravity center, and applyMirrorTransform then measures the
 * unrotated size and may set a vertical flip.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.boundRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findPointByDistance
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.gravityCenter
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.rotationTransform
import kotlin.math.PI

object IsoscelesTrapezoidArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val p1 = outline[0]
        val p2 = outline[1]
        val p3 = outline[2]
        val p4 = outline[3]
        val pair34 = TouchPointPair(p4, p3)
        // d1 is the distance of p1 from the p4-p3 pair, and d2 is the length from p4 to the cross
        // point found for p1. pp1 lies d2 from p3 in the reversed p4→p3 direction, and pp2 lies d1
        // beyond pp1 in the cross point→p1 direction.
        val d1 = pair34.distance(p1)
        val crossPoint1 = pair34.findCrossPoint(p1)
        val pair1cp = TouchPointPair(p4, crossPoint1)
        val d2 = pair1cp.length()

        val pp1 = p3.findPointByDistance(d2, pair34.direction() + PI.toFloat())
        val pp2 = pp1.findPointByDistance(d1, TouchPointPair(crossPoint1, p1).direction())

        val corners = arrayOf(p1, pp2, p3, p4).asList()
        val vertexes = arrayOf(p1, pp2, p3, p4)
        val vertexList = vertexes.asList()

        val center = corners.gravityCenter()
        val angle = pair34.direction()
        val extraPoints = vertexes + arrayOf(center)
        return GeometryArgs().apply {
            cx = center.x
            cy = center.y
            rotateX = center.x
            rotateY = center.y
            rotation = angle
            points = vertexList
            extras = extraPoints.asList()
            applyMirrorTransform(this)
        }
    }

    internal fun applyMirrorTransform(args: GeometryArgs) {
        val center = TouchPoint(args.cx, args.cy)
        val vertices = args.points.rotationTransform(center, -args.rotation)
        val rectF = vertices.boundRect()
        args.width = rectF.width()
        args.height = rectF.height()
        args.scaleX = center.x
        args.scaleY = center.y

        // Example: if, after unrotation, the first vertex has y 40 and the fourth has y 10, then
        // sy becomes -1.
        if (vertices[0].y > vertices[3].y) {
            args.sy = -1f
        }

        args.updateCorners()
    }
}
