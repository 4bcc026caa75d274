/*
 * Computes the area of a recognised shape from its GeometryArgs, with the shape chosen by name in
 * getShapeArea. The ellipse and rectangle use their size fields, and the triangle uses base times
 * height over two. The pentagon and pentagram pass an ordered list of five vertices to the area()
 * extension.
 */
package com.vallezo.android.sdk.geometry.utils

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.extension.area

import kotlin.math.PI
import kotlin.math.abs

object ShapeAreaUtils {

    fun getEllipseArea(args: GeometryArgs): Float {
        // rx and ry are semi-axes: rx 2 and ry 1 give about 6.28.
        return PI.toFloat() * args.rx * args.ry
    }

    fun getPentagonArea(args: GeometryArgs): Float {
        return listOf<TouchPoint>(
            args.points[0],
            args.points[1],
            args.points[2],
            args.points[3],
            args.points[4]).area().toFloat()
    }

    fun getPentagramArea(args: GeometryArgs): Float {
        // The vertex order 0, 2, 4, 1, 3 joins every second point, tracing the star outline; at
        // least five points are needed, or the indexing throws.
        return listOf<TouchPoint>(
            args.points[0],
            args.points[2],
            args.points[4],
            args.points[1],
            args.points[3]).area().toFloat()
    }

    fun getRectangleArea(args: GeometryArgs): Float {
        return args.width * args.height
    }

    fun getShapeArea(shape: String, args: GeometryArgs): Float {
        // Names must match exactly, including case, and unknown shapes give -1.
        return when (shape) {
            "Triangle" -> getTriangleArea(args)
            "Pentagon" -> getPentagonArea(args)
            "Rectangle" -> getRectangleArea(args)
            "Ellipse" -> getEllipseArea(args)
            "Pentagram" -> getPentagramArea(args)
            else -> -1F
        }
    }

    fun getTriangleArea(args: GeometryArgs): Float {
        val point0 = args.points[0]
        val point1 = args.points[1]
        val point2 = args.points[2]
        val line = TouchPointPair(point0, point1)
        // Multiplies the base length by point2's distance from the base line and halves it; abs
        // keeps the result non-negative whatever sign distance returns.
        return abs(line.length() * line.distance(point2) / 2)
    }
}
