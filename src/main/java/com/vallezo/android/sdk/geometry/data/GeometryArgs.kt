/*
 * Mutable bag of shape parameters (edges, centre, pivot, radii, angles, scales, plus two point
 * lists) that geometry code fills and reads field by field. Most fields start at zero; sx and sy
 * start at 1. updateCorners derives the edges from the centre and size, so cx, cy, width and
 * height must be set before it is called. applyMatrix moves the positional fields and the points
 * of both lists through a Matrix in place.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.Matrix
import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.extension.mapPoint

class GeometryArgs {
    companion object {
        /**
         * One shared instance: getEmpty returns this same object every time, so a write to its
         * fields is seen by every caller.
         */
        private val Empty = GeometryArgs()

        fun getEmpty(): GeometryArgs {
            return Empty
        }
    }

    var left = 0F
    var top = 0F
    var right = 0F
    var bottom = 0F
    var rotation = 0F
    var rotateX = 0F
    var rotateY = 0F
    var endAngle = 0F
    var rx = 0F
    var ry = 0F
    var x = 0F
    var y = 0F
    var cx = 0F
    var cy = 0F
    var width = 0F
    var height = 0F
    var cycle = 0F
    var peak = 0F
    var sweepAngle = 0F
    var startAngle = 0F
    var r = 0F
    var strokeWidth = 0F
    var scaleX = 0F
    var scaleY = 0F
    var translateX = 0F
    var translateY = 0F
    /**
     * Default to 1, not 0, unlike scaleX and scaleY above.
     */
    var sx = 1F
    var sy = 1F

    var points = listOf<TouchPoint>()
    var extras = listOf<TouchPoint>()

    /**
     * Example: cx = 10, width = 4 gives left = 8 and right = 12; cy = 5, height = 6 gives top = 2
     * and bottom = 8.
     */
    fun updateCorners() {
        left = cx - width / 2F
        right = cx + width / 2F
        top = cy - height / 2F
        bottom = cy + height / 2F
    }

    fun hasTwoPoints(): Boolean {
        return points.size == 2
    }

    fun hasThreePoints(): Boolean {
        return points.size == 3
    }

    /**
     * Edges, pivot, anchor and centre are each mapped as a point, the size as a vector without the
     * translation, and then every point in both lists is mapped too.
     */
    fun applyMatrix(matrix: Matrix) {
        // The two corners are mapped separately, so after a rotation left/top and right/bottom
        // need not form an axis-aligned box; rotation, radii, angles and stroke width are not
        // touched.
        var pt = matrix.mapPoint(left, top)
        left = pt.x
        top = pt.y
        pt = matrix.mapPoint(right, bottom)
        right = pt.x
        bottom = pt.y
        pt = matrix.mapPoint(rotateX, rotateY)
        rotateX = pt.x
        rotateY = pt.y
        pt = matrix.mapPoint(x, y)
        x = pt.x
        y = pt.y
        pt = matrix.mapPoint(cx, cy)
        cx = pt.x
        cy = pt.y
        val size = floatArrayOf(width, height).also { matrix.mapVectors(it) }
        width = size[0]
        height = size[1]

        points.forEach { intersectPoint ->
            intersectPoint.applyMatrix(matrix)
        }

        extras.forEach { extraPoint ->
            extraPoint.applyMatrix(matrix)
        }
    }
}
