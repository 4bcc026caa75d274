package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.GeometryConfigurations
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.boundRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.getSegmentsByTurningPoints
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.rotationTransform
import kotlin.math.PI
import kotlin.math.abs

/**
 * A square bracket: two arms and the spine between them, the longest run between the stroke's
 * turns. Rotation turns the spine onto the y axis (none when it is within
 * squareBracketVerticalMistakeThreshold of vertical); in that frame the outline's bounds give the
 * box, and sx = -1 when the spine is on the right (']'). Points: first end, spine ends, last end.
 */
object SquareBracketArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val spine = outline.getSegmentsByTurningPoints()
            .map { TouchPointPair(it.first(), it.last()) }
            .maxBy { it.length() }
        val downward = if (spine.p1.y <= spine.p2.y) spine else TouchPointPair(spine.p2, spine.p1)
        val tilt = downward.direction() - PI.toFloat() / 2
        val turn = if (abs(tilt) < GeometryConfigurations.INSTANCE.squareBracketVerticalMistakeThreshold) 0f else tilt
        val pivot = spine.center()
        val rect = outline.rotationTransform(pivot, -turn).boundRect()
        return GeometryArgs().apply {
            cx = rect.centerX()
            cy = rect.centerY()
            width = rect.width()
            height = rect.height()
            rotateX = pivot.x
            rotateY = pivot.y
            rotation = turn
            scaleX = cx
            scaleY = cy
            // the spine's centre sits on the pivot, which the turn leaves in place
            if (pivot.x > cx) {
                sx = -1f
            }
            points = listOf(outline.first(), spine.p1, spine.p2, outline.last())
            extras = points + pivot
            updateCorners()
        }
    }
}
