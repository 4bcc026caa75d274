/*
 * Defines a guideline as an identified point pair tied to a shape id, plus fixed horizontal and
 * vertical unit guidelines and extensions for comparing and reshaping guidelines. isAlign and
 * isNear both require the two lines to be parallel within a configured angle, then test distances
 * against thresholds read from GeometryConfigurations.INSTANCE. merge, stretch and transform
 * return new Guideline objects and leave the receiver unchanged. stretch and transform keep the
 * id, so their result still equals the source under equals.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.Matrix
import android.graphics.RectF
import com.vallezo.android.sdk.base.lite.extension.min
import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.boundRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.degreeToRad
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.farthestPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findPointByDistance
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.isParallelTo
import com.vallezo.android.sdk.utils.MathUtilsKt.inRange
import java.util.UUID

/**
 * 辅助线
 * 目前只支持图形的辅助线
 */
class Guideline(
        val shapeId: String, // 只支持图形的辅助线
        start: TouchPoint,
        end: TouchPoint,
        var id: String = UUID.randomUUID().toString()
) : TouchPointPair(start, end) {


    // 是否是图形的辅助线（目前只支持图形的辅助线）
    var isShapeGuideLine = true


    //是否支持水平方向的吸附
    var supportHorizontalAlignment = true

    //是否支持竖直方向的吸附
    var supportVerticalAlignment = true

    /**
     * Identity is the id alone; shape id and endpoints play no part.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Guideline) {
            return false
        }
        return this.id == other.id
    }
}

/**
 * Unit segment along the x axis from the origin; its id is a fresh random UUID.
 */
val horizontalGuideline = Guideline(
    "Horizontal",
    TouchPoint(0f, 0f),
    TouchPoint(1f, 0f)
)

/**
 * Unit segment along the y axis from the origin.
 */
val verticalGuideline = Guideline(
    "Vertical",
    TouchPoint(0f, 0f),
    TouchPoint(0f, 1f)
)


fun Guideline.boundRect(): RectF {
    return listOf(p1, p2).boundRect()
}

/**
 * Besides being parallel, other's centre must lie closer than the align threshold to this line's
 * endpoint pair.
 */
fun Guideline.isAlign(other: Guideline): Boolean {
    if (!isParallel(other)) {
        return false
    }
    return TouchPointPair(p1, p2).distance(other.center()) < GeometryConfigurations.INSTANCE.guidelineAlignThreshold
}

/**
 * isNearInternal projects only the argument's endpoints onto the receiver, so it is run both ways
 * to make the test symmetric.
 */
fun Guideline.isNear(other: Guideline, threshold: Number = GeometryConfigurations.INSTANCE.guidelineNearThreshold): Boolean {
    return this.isNearInternal(other, threshold) || other.isNearInternal(this, threshold)
}

fun Guideline.isParallel(other: Guideline): Boolean {
    // The threshold is configured in degrees and converted to radians before the comparison.
    return this.isParallelTo(other, GeometryConfigurations.INSTANCE.guidelineParallelDegThreshold.degreeToRad(), true)
}

fun Guideline.merge(other: Guideline): Guideline {
    // p1-       other `p2-             p1-`  this
    //        /                    /
    //      p1`  this             p2- `  other
    val farthestPair = listOf(p1, p2, other.p1, other.p2).farthestPointPair()
    return Guideline(
        "${shapeId}/${other.shapeId}",
        farthestPair.p1,
        farthestPair.p2,
        "${id}/${other.id}"
    )
}

fun Guideline.stretch(px: Number): Guideline {
    // Lengthen both ends away from the center by px
    val center = center()
    // Each half is measured from the centre. For (0,0)-(10,0) with px = 2, the centre is (5,0) and
    // each end moves to distance 7, giving (-2,0) and (12,0).
    val p1Pair = TouchPointPair(center, p1)
    val p2Pair = TouchPointPair(center, p2)
    val newP1 = center.findPointByDistance(p1Pair.length() + px.toFloat(), p1Pair.direction())
    val newP2 = center.findPointByDistance(p2Pair.length() + px.toFloat(), p2Pair.direction())

    return Guideline(
        shapeId,
        newP1,
        newP2,
        id
    ).also {
        it.supportHorizontalAlignment = supportHorizontalAlignment
        it.supportVerticalAlignment = supportVerticalAlignment
    }
}

fun Guideline.transform(matrix: Matrix?): Guideline {
    // The id and the alignment flags are carried over; isShapeGuideLine is not copied and stays
    // true.
    return Guideline(
        this.shapeId,
        p1.transform(matrix),
        p2.transform(matrix),
        this.id
    ).also {
        it.supportHorizontalAlignment = this.supportHorizontalAlignment
        it.supportVerticalAlignment = this.supportVerticalAlignment
    }
}

fun List<Guideline>.transform(matrix: Matrix?) = this.map { it.transform(matrix) }

fun List<Guideline>.stretch(px: Number) = this.map { it.stretch(px) }

private fun Guideline.isNearInternal(guideline1: Guideline, threshold: Number = GeometryConfigurations.INSTANCE.guidelineNearThreshold): Boolean {
    if (!this.isParallelTo(guideline1, GeometryConfigurations.INSTANCE.guidelineParallelDegThreshold.degreeToRad(), true)) {
        return false
    }

    // Drops lines whose distance to the other's centre exceeds the threshold.
    if (distance(guideline1.center()) > threshold.toFloat()) {
        return false
    }

    // Cross points of the other line's endpoints on this pair, tested next against this segment's
    // extent.
    val p11 = findCrossPoint(guideline1.p1)
    val p12 = findCrossPoint(guideline1.p2)

    // The range checks ignore order, so this is a box test on this segment's x and y spans,
    // whichever way p1 and p2 run.
    if (p11.x.inRange(p1.x, p2.x, ignoreOrder = true) && p11.y.inRange(p1.y, p2.y, ignoreOrder = true)) {
        return true
    }

    if (p12.x.inRange(p1.x, p2.x, ignoreOrder = true) && p12.y.inRange(p1.y, p2.y, ignoreOrder = true)) {
        return true
    }

    // If they overlap, return true
    // Else if the distance between each endpoint and line could keep into threshold, return true

    val minLength = min(listOf(
        TouchPointPair(p1, p11).length(),
        TouchPointPair(p1, p12).length(),
        TouchPointPair(p2, p11).length(),
        TouchPointPair(p2, p12).length()
    ))

    // A null from min falls back to false.
    return minLength?.run {
        minLength < threshold.toFloat()
    } ?: false
}
