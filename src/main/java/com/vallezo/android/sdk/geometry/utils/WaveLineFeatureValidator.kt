/*
 * Decides whether a touch stroke is a wave line. checkWaveLineFeature rotates the points into the
 * frame of their minimum bounding rect, then runs three checks in order and returns false at the
 * first that fails: the mean sits near the rect center, the spread in both axes is large enough,
 * and groupByDirection finds enough tall runs. All thresholds are divisors read from
 * GeometryConfigurations.INSTANCE.
 */
package com.vallezo.android.sdk.geometry.utils

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.extension.getNextItem
import com.vallezo.android.sdk.geometry.algorithm.ExpectationAndVariance
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.boundRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.rotationTransform
import com.vallezo.android.sdk.geometry.algorithm.MinimumBoundingRectAlgorithm
import com.vallezo.android.sdk.geometry.data.GeometryConfigurations
import com.vallezo.android.sdk.geometry.data.RotatedRect
import com.vallezo.android.sdk.utils.MathUtilsKt
import kotlin.math.sign

object WaveLineFeatureValidator {

    fun checkWaveLineFeature(points: List<TouchPoint>): Boolean {
        val rect = MinimumBoundingRectAlgorithm.findMinimumBoundingRect(points).swapWidthAndHeightIfNeeded()
        // Align the stroke with the axes of its minimum bounding rect
        val rotatePoints = points.rotationTransform(rect.center, -rect.rotationInRad)
        val xExpectation = ExpectationAndVariance.getExpectation(rotatePoints) { it.x }
        val yExpectation = ExpectationAndVariance.getExpectation(rotatePoints) { it.y }
        val xStandardDeviation = ExpectationAndVariance.getStandardDeviation(rotatePoints) { it.x }
        val yStandardDeviation = ExpectationAndVariance.getStandardDeviation(rotatePoints) { it.y }
        // The mean must lie close to the center: if width were 100 and waveLineExpectationFactor
        // were 4, xExpectation must be within 25 of center.x, so a stroke bunched at one end fails
        // here.
        val result1 = Math.abs(xExpectation - rect.center.x) < rect.width / GeometryConfigurations.INSTANCE.waveLineExpectationFactor &&
                Math.abs(yExpectation - rect.center.y) < rect.height / GeometryConfigurations.INSTANCE.waveLineExpectationFactor

        if (!result1) {
            return false
        }

        // Both standard deviations must exceed a share of the rect side, so a nearly straight
        // stroke, whose y spread is close to zero, is rejected.
        val result2 = xStandardDeviation > rect.width / GeometryConfigurations.INSTANCE.waveLineDeviationFactor &&
                yStandardDeviation > rect.height / GeometryConfigurations.INSTANCE.waveLineDeviationFactor

        if (!result2) {
            return false
        }

        val peakPoints = groupByDirection(rotatePoints, rect)
        // The count is of runs kept by groupByDirection, not of single points.
        val result3 =  peakPoints.size >= GeometryConfigurations.INSTANCE.waveLineMinTurningPointCount
        return result3
    }

    /**
     * Splits the points into runs where y keeps rising or keeps falling, and keeps only runs whose
     * bounding height exceeds rotatedRect.height / waveLinePeakFactor.
     */
    fun groupByDirection(points: List<TouchPoint>, rotatedRect: RotatedRect): List<List<TouchPoint>> {
        val allPeakPoints = mutableListOf<MutableList<TouchPoint>>()
        var peakPoints = mutableListOf<TouchPoint>()
        var direction: Float? = null
        points.forEach { p ->
            val nextPoint: TouchPoint = getNextItem(points, p) ?: return@forEach
            // Steps with nearly equal x or y give no usable direction, so that point is skipped
            // and neither joins nor splits a run.
            if (MathUtilsKt.areApproximatelyEqual(p.x, nextPoint.x) ||
                    MathUtilsKt.areApproximatelyEqual(p.y, nextPoint.y)) {
                return@forEach
            }
            // The sign is +1 or -1 here, because steps with near-equal y were skipped above.
            val currentDirection = (nextPoint.y - p.y).sign
            if (direction != null && currentDirection == direction) {
                peakPoints.add(p)
            } else {
                // Direction changed: close the current group and start a new one at this point
                peakPoints.add(p)
                // Each new run starts with the turning point, so adjacent runs share it; the
                // initial list is never added to allPeakPoints.
                peakPoints = mutableListOf()
                peakPoints.add(p)
                allPeakPoints.add(peakPoints)
                direction = currentDirection
            }
        }

        val validPeakPoints = mutableListOf<List<TouchPoint>>()
        allPeakPoints.forEach { cPeakPoints ->
            if (cPeakPoints.boundRect().height() > rotatedRect.height / GeometryConfigurations.INSTANCE.waveLinePeakFactor) {
                validPeakPoints.add(cPeakPoints)
            }
        }
        return validPeakPoints
    }
}
