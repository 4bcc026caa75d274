/*
 * exercises the stroke geometry helpers used to recognise drawn shapes. These cover point pairs as
 * directed lines, polygon angles and hulls, knee points that split a stroke, right angle and
 * Bezier correction, and the statistics behind wave line detection. Most cases build small point
 * lists by hand, so each expected point or ratio can be checked by arithmetic. Tests that call
 * GeometryUtils extensions run inside with(GeometryUtils), so those members resolve on TouchPoint,
 * lists and floats.
 */
package com.vallezo.android.sdk.geometry

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.algorithm.ConvexHullAlgorithm
import com.vallezo.android.sdk.geometry.algorithm.ExpectationAndVariance
import com.vallezo.android.sdk.geometry.algorithm.MinimumBoundingRectAlgorithm
import com.vallezo.android.sdk.geometry.data.AnglePoints
import com.vallezo.android.sdk.geometry.data.RotatedRect
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.BezierUtils
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import com.vallezo.android.sdk.geometry.utils.RightAngleUtils
import com.vallezo.android.sdk.geometry.utils.WaveLineFeatureValidator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.PI
import kotlin.math.cos

@RunWith(RobolectricTestRunner::class)
class StrokeAnalysisTest {

    /**
     * computed coordinates are floats, so points are compared per axis within 0.01 rather than
     * with equals.
     */
    private fun assertXY(x: Number, y: Number, p: TouchPoint) {
        assertEquals(x.toFloat(), p.x, 0.01f)
        assertEquals(y.toFloat(), p.y, 0.01f)
    }

    @Test
    fun pointPairMeasuresAgainstItsLine() {
        val pair = TouchPointPair(TouchPoint(0f, 0f), TouchPoint(10f, 0f))
        assertEquals(10f, pair.length())
        // the normal of a rightward pair points to +y, for signedDistance and findPointByDistance alike
        assertEquals(5f, pair.signedDistance(TouchPoint(3f, 5f)), 0f)
        // distance drops the sign, so a point 5 below the line gives 5, not -5.
        assertEquals(5f, pair.distance(TouchPoint(3f, -5f)), 0f)
        // starting from the centre (5, 0), moving 5 along the +y normal lands at (5, 5).
        assertXY(5, 5, pair.findPointByDistance(5f, pair.center()))
        // the result is the foot of the perpendicular from (3, 7) onto the x axis.
        assertXY(3, 0, pair.findCrossPoint(TouchPoint(3f, 7f)))
        // the vertical segment x = 4 meets the pair's line at (4, 0).
        assertXY(4, 0, pair.findCrossPoint(TouchPointPair(TouchPoint(4f, -2f), TouchPoint(4f, 2f))))
        assertTrue(pair.isSameSide(TouchPoint(1f, 1f), TouchPoint(9f, 3f)))
        // these two points lie on opposite sides of y = 0.
        assertFalse(pair.isSameSide(TouchPoint(1f, 1f), TouchPoint(9f, -3f)))
        // turning about the origin by a quarter turn carries p2 from (10, 0) to (0, 10).
        assertXY(0, 10, pair.rotate(TouchPoint(0f, 0f), PI.toFloat() / 2).p2)
        // (3, 9) is 9 away from the line, against 1 and 2 for the other points.
        assertXY(3, 9, pair.farthestPoint(pts(1, 1, 3, 9, 5, -2)))
    }

    @Test
    fun polygonAnglesSidesHullsAndRects() = with(GeometryUtils) {
        val square = pts(0, 0, 100, 0, 100, 100, 0, 100)
        // the closing angles come after the inner ones: at the last point, then at the first
        assertEquals(listOf(1, 2, 3, 0).map { square[it] }, square.findAllAngles().map { it.center })
        assertTrue(square.isAllAngleRight())
        // 300 is three sides of 100; the points form an open path, so no side from the last point
        // back to the first is added.
        assertEquals(300f, square.totalLineLength())
        // only the inner points are turning points; the two ends are left out.
        assertEquals(listOf(square[1], square[2]), square.findAllTurningPoints())
        assertTrue(TouchPoint(50f, 50f).insideClosure(square))
        assertFalse(TouchPoint(150f, 50f).insideClosure(square))
        // the inner point (50, 50) is dropped; sets are compared because the hull's order is not
        // checked.
        assertEquals(square.toSet(), ConvexHullAlgorithm.findConvexHull(square + TouchPoint(50f, 50f)).toSet())
        // three points give an empty hull.
        assertTrue(ConvexHullAlgorithm.findConvexHull(square.take(3)).isEmpty())
        // a 100x50 rect turned by 30 degrees comes back as itself
        val turned = RotatedRect(TouchPoint(200f, 200f), 100f, 50f, (PI / 6).toFloat())
        // swapping first puts the longer side in width, so 100 can be checked whichever side the
        // search picked.
        val found = MinimumBoundingRectAlgorithm.findMinimumBoundingRect(turned.getRealPoints()).swapWidthAndHeightIfNeeded()
        // the area is 100 x 50 = 5000, allowed within 1 for float error after rotation.
        assertEquals(5000f, found.width * found.height, 1f)
        assertEquals(100f, found.width, 0.1f)
        assertXY(200, 200, found.center)
        // three points give an empty rect, as they do for the hull.
        assertTrue(MinimumBoundingRectAlgorithm.findMinimumBoundingRect(square.take(3)).isEmpty())
        // a turn within parallelMistakenRad of a right angle snaps to it; a wider one stays
        assertEquals(PI.toFloat() / 2, RotatedRect(TouchPoint(), 4f, 2f, 1.6f).correctDirection().rotationInRad)
        assertEquals(0.3f, RotatedRect(TouchPoint(), 4f, 2f, 0.3f).correctDirection().rotationInRad)
        val swapped = RotatedRect(TouchPoint(), 2f, 4f, 0f).swapWidthAndHeightIfNeeded()
        // a 2 x 4 rect at 0 is the same shape as a 4 x 2 rect turned a quarter, so width becomes
        // the longer side.
        assertEquals(listOf(4f, 2f, PI.toFloat() / 2), listOf(swapped.width, swapped.height, swapped.rotationInRad))
        // corners go to the left or right edge only, leaving top and bottom without joins
        assertTrue(square.getBoundCollision(square.boundRect()).hasDisjointEdge())
        val diamond = pts(50, 0, 100, 50, 50, 100, 0, 50)
        // each diamond corner touches one edge, and the result lists them left, top, right,
        // bottom.
        assertEquals(pts(0, 50, 50, 0, 100, 50, 50, 100), diamond.getBoundCollision(diamond.boundRect()).distinctCollision())
    }

    @Test
    fun strokeSegmentsKneesAndLines() = with(GeometryUtils) {
        // five points run along x to (40, 0), then four more run down to (40, 40).
        val corner = pts(0, 0, 10, 0, 20, 0, 30, 0, 40, 0, 40, 10, 40, 20, 40, 30, 40, 40)
        assertEquals(listOf(corner[4]), corner.findKneePoints())
        val segments = corner.getSegmentsByKneePoints()
        // 5 + 5 = 10 for 9 points, because the knee (40, 0) ends the first segment and starts the
        // second.
        assertEquals(listOf(5, 5), segments.map { it.size })
        assertTrue(corner.isAllSegmentsStraight())
        assertFalse(segments.containsCurve())
        assertTrue(segments.isAdjacentLinePerpendicular())
        val across = TouchPointPair(TouchPoint(0f, 0f), TouchPoint(100f, 2f))
        // a rise of 2 over 100 still counts as horizontal.
        assertTrue(across.isHorizontal())
        assertFalse(across.isVertical())
        // a reversed line is parallel only when the direction is ignored
        val back = TouchPointPair(TouchPoint(100f, 0f), TouchPoint(0f, 0f))
        assertFalse(across.isParallelTo(back))
        assertTrue(across.isParallelTo(back, ignoreDirection = true))
        // the gap 15 - 10 = 5 over the shorter side 10 gives 0.5.
        assertEquals(0.5f, differRateToShorter(10, 15))
        // a zero shorter side gives Float.MAX_VALUE instead of dividing by zero.
        assertEquals(Float.MAX_VALUE, differRateToShorter(0, 15))
        // each point is kept only if far enough from the last kept one
        assertEquals(pts(0, 0, 6, 0), pts(0, 0, 3, 0, 6, 0, 8, 0).cleanClosePoints(5))
        // the gap is measured across 0 degrees, so 350 to 10 is 20, not 340.
        assertEquals(20f, 350f.deltaDegree(10f))
    }

    @Test
    fun anglesStrokedAndCorrected() = with(GeometryUtils) {
        // the arguments are centre, previous and next, so the arms here run along +x and +y.
        val right = AnglePoints(TouchPoint(0f, 0f), TouchPoint(100f, 0f), TouchPoint(0f, 100f))
        assertEquals(PI.toFloat() / 2, right.getClockwiseAngle(), 0.001f)
        // swapping the arms gives the other side of the circle: 2π - π / 2.
        assertEquals(3 * PI.toFloat() / 2, AnglePoints(right.center, right.next, right.previous).getClockwiseAngle(), 0.001f)
        // both arms moved 10 inward meet at (10, 10)
        assertXY(10, 10, right.getStrokedAnglePoints(10, true)!!.center)
        // arms 0.01 apart over a length of 100 are almost the same line, so no stroked angle is
        // returned.
        assertNull(AnglePoints(TouchPoint(0f, 0f), TouchPoint(100f, 0f), TouchPoint(100f, 0.01f)).getStrokedAnglePoints(10, true))
        // with arms of 80 and 100, the rate is (100 - 80) / 80 = 0.25.
        assertEquals(0.25f, AnglePoints(TouchPoint(0f, 0f), TouchPoint(80f, 0f), TouchPoint(0f, 100f)).sideLengthDifferRate())
        // 87 degrees at the middle point is squared; the point moves onto the circle over the other two
        val squared = RightAngleUtils.correctRightAngle(pts(0, 0, 100, 5, 110, 100))
        // the angle is measured at squared[1], between the arms to the first and last points.
        assertEquals(PI.toFloat() / 2, AnglePoints(squared[1], squared[0], squared[2]).absoluteAngle(), 0.001f)
        val open = pts(0, 0, 100, 0, 150, 90)
        // the angle at (100, 0) is about 119 degrees, too far from a right angle to correct, so
        // the list comes back equal.
        assertEquals(open, RightAngleUtils.correctRightAngleIf(open.toMutableList()))
        // the control point puts the curve's middle through the half point, and back
        val start = TouchPoint(0f, 0f)
        val end = TouchPoint(4f, 0f)
        val control = BezierUtils.getControlPoint(start, TouchPoint(1.5f, 2f), end)
        // a quadratic curve's middle is 0.25 start + 0.5 control + 0.25 end, so control = 2 *
        // (1.5, 2) - (2, 0) = (1, 4).
        assertXY(1, 4, control)
        assertXY(1.5, 2, BezierUtils.getHalfPoint(start, control, end))
        // a position mapped to a point and back gives 0.25 again.
        assertEquals(0.25f, BezierUtils.getPositionByPoint(start, control, end, BezierUtils.getPointByPosition(start, control, end, 0.25f)))
        // the curve's y is 8t(1 - t), which peaks at 2, so (1, 3) is off the curve and yields
        // null.
        assertNull(BezierUtils.getPositionByPoint(start, control, end, TouchPoint(1f, 3f)))
    }

    @Test
    fun waveLineFeatureAndStatistics() {
        assertEquals(2f, ExpectationAndVariance.getExpectation(listOf(1, 3)) { it })
        // ((1 - 2)² + (3 - 2)²) / 2 = 1, dividing by the count rather than by the count minus one.
        assertEquals(1f, ExpectationAndVariance.getVariance(listOf(1, 3)) { it })
        // an empty list gives 0 rather than a NaN from dividing by zero.
        assertEquals(0f, ExpectationAndVariance.getStandardDeviation(emptyList<Int>()) { it })
        // 101 points over x 0..400 with a cos period of 25 points make four full waves of
        // amplitude 30.
        val wave = (0..100).map { TouchPoint(it * 4f, 30 * cos(2 * PI * it * 4 / 100).toFloat()) }
        assertTrue(WaveLineFeatureValidator.checkWaveLineFeature(wave))
        // one hump is too few turns, and a straight stroke has no spread across
        assertFalse(WaveLineFeatureValidator.checkWaveLineFeature(wave.take(26)))
        assertFalse(WaveLineFeatureValidator.checkWaveLineFeature((0..50).map { TouchPoint(it * 4f, 0f) }))
    }
}
