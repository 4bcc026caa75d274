/*
 * Fits a rotated ellipse to a traced outline. The outline's farthest point pair serves as the
 * axis: its midpoint is the center, half its length is rx, and its direction is the rotation. ry
 * is how far the outline point farthest from that pair lies from it. Four corners built at
 * distances rY and -rY from the pair's ends become points, and applyExtraArguments unrotates them
 * to measure width and height.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.boundRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.farthestPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.rotationTransform

object EllipseArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val pointPair = outline.farthestPointPair()
        val center = pointPair.center()
        val rY = pointPair.distance(pointPair.farthestPoint(outline))
        val corners = arrayOf(
            pointPair.findPointByDistance(rY, pointPair.p1),
            pointPair.findPointByDistance(rY, pointPair.p2),
            pointPair.findPointByDistance(-rY, pointPair.p2),
            pointPair.findPointByDistance(-rY, pointPair.p1))

        val cornerList = corners.asList()
        return GeometryArgs().apply {
            cx = center.x
            cy = center.y
            rx = pointPair.length() / 2
            ry = rY
            rotateX = center.x
            rotateY = center.y
            rotation = pointPair.direction()
            points = cornerList
            extras = cornerList + arrayOf(center)
            // Must run last, since it reads cx, cy, rotation and points, which are all set above.
            applyExtraArguments(this)
        }
    }

    private fun applyExtraArguments(args: GeometryArgs) {
        val point = TouchPoint(args.cx, args.cy)
        val rectF = args.points.rotationTransform(point, -args.rotation).boundRect()
        args.width = rectF.width()
        args.height = rectF.height()
        args.updateCorners()
    }
}
