package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.utils.BezierUtils
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.boundRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findPathCenter

/**
 * A quadratic curve from the first to the last outline point through the middle of the outline's
 * longest run. Points: start, control, end; extras: start, the point halfway, end.
 */
object CurveArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val start = outline.first()
        val end = outline.last()
        // A stroke too short to have a centre gives a straight curve.
        val half = outline.findPathCenter() ?: GeometryUtils.center(start, end)
        val control = BezierUtils.getControlPoint(start, half, end)
        val rect = listOf(start, half, end).boundRect()
        return GeometryArgs().apply {
            cx = rect.centerX()
            cy = rect.centerY()
            width = rect.width()
            height = rect.height()
            points = listOf(start, control, end)
            extras = listOf(start, half, end)
            updateCorners()
        }
    }
}
