/*
 * Turns a stroke into polygon vertices. Knee points are found on the outline, a knee too close to
 * either end of the stroke is dropped, and the first outline point is put in front.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.GeometryConfigurations
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findKneePoints

object PolygonArgsExtractor : IGeometryArgsExtractor {
    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val kneePoints = outline.findKneePoints()
        val points = arrayListOf<TouchPoint>()
        points.addAll(kneePoints)
        // points.first() throws if no knee points are found. points.last() below throws if the
        // only knee was just removed.
        if (GeometryUtils.distance(outline.first(), points.first()) < GeometryConfigurations.INSTANCE.polygonKneePointMinSpacing) {
            points.removeAt(0)
        }
        if (GeometryUtils.distance(outline.last(), points.last()) < GeometryConfigurations.INSTANCE.polygonKneePointMinSpacing) {
            points.removeAt(points.size - 1)
        }
        points.add(0, outline.first())
        val args = GeometryArgs().apply {
            this.points = points
        }
        return args
    }
}
