/*
 * Simplifies a stroke to a polyline. Its knee points are framed by the first and last outline
 * points. The list then passes through cleanClosePoints with a threshold taken from its resample
 * spacing and a configured minimum.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.GeometryConfigurations
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.cleanClosePoints
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findKneePoints
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.getResampleSpacing
import com.vallezo.android.sdk.utils.MathUtilsKt

object PolylineArgsExtractor: IGeometryArgsExtractor {
    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val kneePoints: List<TouchPoint> = outline.findKneePoints(10f, false)
        val points = arrayListOf<TouchPoint>().apply {
            // The ends are added explicitly, so the list handed to cleanClosePoints has at least
            // two points even when no knees are found.
            add(outline.first())
            addAll(kneePoints)
            add(outline.last())
        }
        val avgSpacing = points.getResampleSpacing()
        val threshold = MathUtilsKt.atLeast(avgSpacing, GeometryConfigurations.INSTANCE.pathResampleMinSpacing)
        val result = points.cleanClosePoints(threshold.toFloat())
        val args = GeometryArgs().apply {
            this.points = result
        }
        return args
    }
}
