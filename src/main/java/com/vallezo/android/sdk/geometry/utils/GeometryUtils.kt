/*
 * Geometry helpers for hand-drawn strokes, which arrive as lists of TouchPoint, plus line segments
 * (TouchPointPair), rectangles and angle triples. findAllAngles and findAllSides split a point
 * list into corners and edges. The turning-point, knee-point and angle-type tests filter those
 * corners, and the segment splitters cut the list at the points found so each piece can be tested
 * for straightness. The object holds no mutable state: tolerances come from arguments or from
 * GeometryConfigurations.INSTANCE. Angles are in radians except in the helpers that name degrees.
 */
package com.vallezo.android.sdk.geometry.utils

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF
import com.vallezo.android.sdk.base.data.TouchPoint as BaseTouchPoint
import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.extension.Paths
import com.vallezo.android.sdk.extension.contains
import com.vallezo.android.sdk.extension.getOrElse
import com.vallezo.android.sdk.extension.intersected
import com.vallezo.android.sdk.extension.max
import com.vallezo.android.sdk.extension.maxBy
import com.vallezo.android.sdk.extension.min
import com.vallezo.android.sdk.extension.safelySubList
import com.vallezo.android.sdk.extension.shorterSize
import com.vallezo.android.sdk.extension.takeIfTrue
import com.vallezo.android.sdk.geometry.data.AnglePoints
import com.vallezo.android.sdk.geometry.data.BoundCollision
import com.vallezo.android.sdk.geometry.data.GeometryConfigurations
import com.vallezo.android.sdk.geometry.data.RotatedRect
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.extension.createPathFrom
import com.vallezo.android.sdk.utils.MathUtilsKt
import com.vallezo.android.sdk.utils.TouchPoints
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sign
import kotlin.math.sin
import kotlin.math.sqrt

object GeometryUtils {

    const val LITTLE_PIXEL_SIZE = 0.1f

    /**
     * 获取路径边界坐标
     */
    fun List<TouchPoint>.boundRect(): RectF {
        return TouchPoint.getPointRectF(this)
    }

    /**
     * 以中心点和半宽、半高获取边界坐标
     */
    fun TouchPoint.boundRectFromCenter(halfWidth: Float, halfHeight: Float): RectF {
        return RectF().apply {
            left = this@boundRectFromCenter.x - halfWidth
            right = this@boundRectFromCenter.x + halfWidth
            top = this@boundRectFromCenter.y - halfHeight
            bottom = this@boundRectFromCenter.y + halfHeight
        }
    }

    /**
     * 判断点是否位于两个 x 坐标的同一侧
     */
    fun TouchPoint.onSameXSide(x1: Number, x2: Number): Boolean {
        // Compares signFactor of the two offsets. Example: x = 5 with x1 = 2 and x2 = 8 gives
        // offsets 3 and -3, so the result is false because the point lies between the two lines.
        val dx1 = x - x1.toFloat()
        val dx2 = x - x2.toFloat()
        return with(MathUtilsKt) { dx1.signFactor() == dx2.signFactor() }
    }

    /**
     * 判断点是否位于两个 y 坐标的同一侧
     */
    fun TouchPoint.onSameYSide(y1: Number, y2: Number): Boolean {
        val dy1 = y - y1.toFloat()
        val dy2 = y - y2.toFloat()
        return with(MathUtilsKt) { dy1.signFactor() == dy2.signFactor() }
    }

    /**
     * 移动点超过边界判断
     */
    fun TouchPoint.willXSideChangeAfterOffset(
        p: TouchPoint,
        dx: Number
    ): Boolean {
        // True when the receiver's x lies between p.x and p.x + dx, so moving p by dx carries it
        // across that x. Example: receiver x = 10, p.x = 8, dx = 5 gives the range 8..13, so the
        // sides differ and the result is true.
        return !onSameXSide(p.x, p.x + dx.toFloat())
    }

    /**
     * 移动点超过边界判断
     */
    fun TouchPoint.willYSideChangeAfterOffset(
        p: TouchPoint,
        dy: Number
    ): Boolean {
        return !onSameYSide(p.y, p.y + dy.toFloat())
    }

    /**
     * 获取点偏移
     */
    fun TouchPoint.getOffsetTo(target: TouchPoint): FloatArray {
        return floatArrayOf(target.x - x, target.y - y)
    }

    /**
     * 根据中点和长宽获取椭圆的外接矩形
     */
    fun TouchPoint.getOvalRect(rx: Number, ry: Number): RectF {
        return RectF().apply {
            left = this@getOvalRect.x - rx.toFloat()
            right = this@getOvalRect.x + rx.toFloat()
            top = this@getOvalRect.y - ry.toFloat()
            bottom = this@getOvalRect.y + ry.toFloat()
        }
    }

    /**
     * 是否在闭合范围之内
     */
    fun TouchPoint.insideClosure(points: List<TouchPoint>): Boolean {
        // Even-odd ray casting. Each edge from previous to current that crosses the horizontal
        // line through the point, to the right of it, flips the parity; an odd count means inside.
        // previousIndex starts at the last vertex, so the closing edge is included without
        // repeating the first point.
        var count = 0
        var previousIndex = points.size - 1
        for (index in points.indices) {
            val current = points[index]
            val previous = points[previousIndex]
            // The division only runs when the first test is true, and that test means the two y
            // values straddle y and so differ. Strict `>` makes a vertex lying exactly on the ray
            // count for only one of its edges.
            val crossed = (current.y > y) != (previous.y > y) &&
                x < (y - current.y) * (previous.x - current.x) / (previous.y - current.y) + current.x
            crossed.takeIfTrue { count++ }
            previousIndex = index
        }
        return count % 2 == 1
    }

    /**
     * 矩形到另一个矩形的距离
     */
    fun RectF.distanceTo(target: RectF): Float {
        // Overlapping or touching rectangles give 0. Otherwise the result is the largest of the
        // four axis gaps, not the Euclidean gap between corners.
        if (intersectedWith(target)) {
            return 0f
        }
        // Example: this = (0,0,10,10) and target = (15,20,25,30) give gaps 5, -25, 10 and -30. The
        // negative ones are dropped, so the result is 10.
        return listOf(
            target.left - right,
            left - target.right,
            target.top - bottom,
            top - target.bottom
        ).filter { it >= 0f }.max() ?: 0f
    }

    /**
     * Android's RectF.intersect overwrites its receiver with the overlap when the rects meet, so
     * it is called on copy() rather than on this.
     */
    fun RectF.intersectedWith(target: RectF): Boolean = copy().intersect(target)

    fun RectF.center(): TouchPoint {
        return TouchPoint().apply {
            x = centerX()
            y = centerY()
        }
    }

    /**
     * 获取重心点
     */
    fun List<TouchPoint>.gravityCenter(): TouchPoint {
        // average() of an empty list is NaN, so an empty list yields a point at (NaN, NaN).
        val g0 = map { it.x }.average()
        val g1 = map { it.y }.average()
        return TouchPoint(g0.toFloat(), g1.toFloat())
    }

    /**
     * 判断直线是否接近水平
     */
    fun TouchPointPair.isHorizontal(
        mistakeRange: Number = GeometryConfigurations.INSTANCE.getParallelDefaultMistakeThreshold()
    ): Boolean {
        // Compares against a fixed reference along the x axis with ignoreDirection = true, so a
        // stroke drawn right-to-left still counts as horizontal. isVertical does the same with the
        // y axis.
        return isParallelTo(
            TouchPointPair(
                TouchPoint(0f, 0f), TouchPoint(100f, 0f)
            ), mistakeRange, true
        )
    }

    /**
     * 判断直线是否接近垂直
     */
    fun TouchPointPair.isVertical(
        mistakeRange: Number = GeometryConfigurations.INSTANCE.getParallelDefaultMistakeThreshold()
    ): Boolean {
        return isParallelTo(
            TouchPointPair(
                TouchPoint(0f, 0f), TouchPoint(0f, 100f)
            ), mistakeRange, true
        )
    }

    /**
     * 路径上的所有角
     */
    fun List<TouchPoint>.findAllAngles(isClockwise: Boolean = true): List<AnglePoints> {
        // Fewer than three points form no corner, even for a closed shape.
        if (size < 3) {
            return emptyList()
        }
        val angles = mutableListOf<AnglePoints>()
        // Interior corners come first, one for each point except the two ends, with AnglePoints
        // built as (center, previous, next).
        for (index in 1 until size - 1) {
            val center = this[index]
            val prev = this[index - 1]
            val next = this[index + 1]
            angles.add(
                AnglePoints(center, prev, next)
            )
        }

        // Despite its name, isClockwise treats the list as closed. It appends the corner at the
        // last point and then the one at the first point. Example: four points give two interior
        // angles plus these two, four in all.
        if (isClockwise) {
            val center = last()
            val prev = this[size - 2]
            val next = first()
            angles.add(
                AnglePoints(center, prev, next)
            )
        }
        if (isClockwise) {
            val center = first()
            val prev = last()
            val next = this[1]
            angles.add(
                AnglePoints(center, prev, next)
            )
        }
        return angles
    }

    /**
     * 找出所有的边
     */
    fun List<TouchPoint>.findAllSides(isClockwise: Boolean = true): List<TouchPointPair> {
        val sides = mutableListOf<TouchPointPair>()
        // An open list of n points gives n - 1 sides.
        for (index in 0 until size - 1) {
            sides.add(TouchPointPair(this[index], this[index + 1]))
        }
        // Closing the shape adds last-to-first. last() throws on an empty list, and a single point
        // gives one zero-length side.
        if (isClockwise) {
            sides.add(TouchPointPair(last(), first()))
        }
        return sides
    }

    /**
     * 路径的所有折点
     */
    fun List<TouchPoint>.findAllTurningPoints(
        threshold: Number = GeometryConfigurations.INSTANCE.getTurningPointThresholdPercent() * PI.toFloat(),
        checkMinLength: Boolean = false,
        minLength: Number = 0f,
        keepStart: Boolean = false,
        keepEnd: Boolean = false
    ): List<TouchPoint> {
        // Corners are taken from the open path, so the first and last points are never candidates
        // here. A corner counts as a turning point when absoluteAngle() is below threshold, which
        // defaults to the configured percent of π.
        val turningPoints = findAllAngles(false).filter { anglePoints ->
            if (checkMinLength) {
                // indexOf matches by equality, so for repeated equal points the length check
                // measures from the first occurrence.
                val anglePointIndex = indexOf(anglePoints.center)
                if (safelySubList(0, anglePointIndex + 1).totalLineLength() < minLength.toFloat()) {
                    return@filter false
                }
                if (safelySubList(anglePointIndex, size).totalLineLength() < minLength.toFloat()) {
                    return@filter false
                }
            }
            anglePoints.absoluteAngle() < threshold.toFloat()
        }.map { it.center }.toMutableList()
        // The endpoints are inserted only when a corner could exist at all (three or more points).
        // They are added whether or not any turning point was found.
        if (keepStart && size >= 3) {
            turningPoints.add(0, first())
        }
        if (keepEnd && size >= 3) {
            turningPoints.add(last())
        }
        return turningPoints
    }

    /**
     * 判断线段是否直线
     */
    fun List<TouchPoint>.isSegmentStraight(threshold: Number = -1f): Boolean {
        val shortLine = TouchPointPair(first(), last())
        // A negative threshold, the default, means the tolerance is 10% of the first-to-last
        // chord. Example: a 200 px chord allows 20 px. The list is straight when no point lies
        // farther than this from the chord, measured by TouchPointPair.distance. first() throws on
        // an empty list.
        val maxDistance = threshold.toFloat().takeIf { it >= 0f }.getOrElse(shortLine.length() * 0.1f)
        return none { shortLine.distance(it) > maxDistance }
    }

    /**
     * 路径中包含弧线
     */
    fun List<List<TouchPoint>>.containsCurve(): Boolean {
        // Every inner list is tested with the default 10%-of-chord tolerance.
        return any { !it.isSegmentStraight() }
    }

    /**
     * 路径中所有线段都是弧线
     */
    fun List<TouchPoint>.isAllSegmentsCurvy(
        threshold: Number = -1f
    ): Boolean {
        // Segments come from getSegments, which cuts at knee points. One straight segment is
        // enough to return false; a list that yields no segments returns true.
        getSegments().forEach { segment ->
            if (segment.isSegmentStraight(threshold)) {
                return false
            }
        }
        return true
    }

    /**
     * 路径中所有线段都是直线
     */
    fun List<TouchPoint>.isAllSegmentsStraight(
        threshold: Number = -1f
    ): Boolean {
        getSegments().forEach { segment ->
            if (!segment.isSegmentStraight(threshold)) {
                return false
            }
        }
        return true
    }

    /**
     * Counts matching corners among those findAllAngles returns; isClockwise adds the two closing
     * corners.
     */
    fun List<TouchPoint>.findMatchedAngleCount(
        isClockwise: Boolean = true,
        featurePredicate: (AnglePoints) -> Boolean
    ): Int {
        return findAllAngles(isClockwise).count(featurePredicate)
    }

    fun List<TouchPoint>.isAllAngleMatches(
        isClockwise: Boolean = true,
        featurePredicate: (AnglePoints) -> Boolean
    ): Boolean {
        val angles = findAllAngles(isClockwise)
        // With no corners at all (fewer than three points) the counts are both 0, so the result is
        // true.
        return angles.count(featurePredicate) == angles.size
    }

    /**
     * 角度是否直角
     */
    fun AnglePoints.isAngleRight(
        mistakeRange: Number = (PI / 16).toFloat()
    ): Boolean {
        // Right when the angle is within mistakeRange of π/2. The single-angle default is π/16,
        // but the list-level wrappers below pass π/20.
        return abs(absoluteAngle() - PI.toFloat() / 2) < mistakeRange.toFloat()
    }

    /**
     * 是否存在直角
     */
    fun List<TouchPoint>.hasRightAngle(
        isClockwise: Boolean = true,
        mistakeRange: Number = (PI / 20).toFloat()
    ): Boolean {
        // True as soon as one corner is within mistakeRange of π/2.
        return findMatchedAngleCount(isClockwise) { it.isAngleRight(mistakeRange) } > 0
    }

    fun List<TouchPoint>.isAllAngleRight(
        isClockwise: Boolean = true,
        mistakeRange: Number = (PI / 20).toFloat()
    ): Boolean {
        return isAllAngleMatches(isClockwise) { it.isAngleRight(mistakeRange) }
    }

    /**
     * 角度是否为钝角
     */
    fun AnglePoints.isAngleObtuse(
        mistakeRange: Number = 0
    ): Boolean {
        // With a positive mistakeRange the bound drops below π/2, so near-right angles also pass.
        // isAngleAcute widens upward in the same way, so an exact right angle can pass both tests.
        return absoluteAngle() > PI.toFloat() / 2 - mistakeRange.toFloat()
    }

    fun List<TouchPoint>.isAllAngleObtuse(
        isClockwise: Boolean = true,
        mistakeRange: Number = (PI / 20).toFloat()
    ): Boolean {
        return isAllAngleMatches(isClockwise) { it.isAngleObtuse(mistakeRange) }
    }

    /**
     * 角度是否为锐角
     */
    fun AnglePoints.isAngleAcute(
        mistakeRange: Number = 0
    ): Boolean {
        return absoluteAngle() < PI.toFloat() / 2 + mistakeRange.toFloat()
    }

    fun List<TouchPoint>.isAllAngleAcute(
        isClockwise: Boolean = true,
        mistakeRange: Number = (PI / 20).toFloat()
    ): Boolean {
        return isAllAngleMatches(isClockwise) { it.isAngleAcute(mistakeRange) }
    }

    /**
     * 总长度
     */
    fun List<TouchPoint>.totalLineLength(): Float {
        // Sums the sides of the open polyline in a Double accumulator. Empty or single-point lists
        // give 0.
        var length = 0.0
        findAllSides(isClockwise = false).forEach {
            length += it.length()
        }
        return length.toFloat()
    }

    /**
     * 是否存在折点
     */
    fun List<TouchPoint>.hasTurningPoint(
        threshold: Number = GeometryConfigurations.INSTANCE.getTurningPointThresholdPercent() * PI.toFloat(),
        checkMinLength: Boolean = false,
        mistakeRange: Number = 0f
    ): Boolean {
        // Same filter as findAllTurningPoints, but here mistakeRange is the minimum path length
        // required on each side of the corner, and the result only says whether any corner passes.
        return findAllAngles(false).contains {
            if (checkMinLength) {
                val anglePointIndex = indexOf(it.center)
                if (safelySubList(0, anglePointIndex + 1).totalLineLength() < mistakeRange.toFloat()) {
                    return@contains false
                }
                if (safelySubList(anglePointIndex, size).totalLineLength() < mistakeRange.toFloat()) {
                    return@contains false
                }
            }
            it.absoluteAngle() < threshold.toFloat()
        }
    }

    /**
     * 首尾距离最长的线段
     */
    fun List<List<TouchPoint>>.findLongestSegment(): List<TouchPoint> {
        // Ranks segments by straight first-to-last distance, not by path length, so a segment that
        // returns near its start scores close to 0. Every inner list must be non-empty; an empty
        // outer list gives emptyList().
        return maxBy {
            TouchPointPair(it.first(), it.last()).length()
        } ?: emptyList()
    }

    /**
     * 矩形的顶点
     */
    fun RectF.vertexPoints(): List<TouchPoint> {
        // Corners go around the rectangle in order, so index i + 2 (mod 4) is always the opposite
        // corner. computeRectAdjustMatrix relies on this cyclic layout.
        return listOf(
            TouchPoint(left, top),
            TouchPoint(right, top),
            TouchPoint(right, bottom),
            TouchPoint(left, bottom)
        )
    }

    /**
     * 距离最远的两点
     */
    fun List<TouchPoint>.farthestPointPair(): TouchPointPair {
        // Compares every ordered pair (O(n²)) and keeps the first pair with a strictly larger
        // distance. this[0] requires a non-empty list; if all points coincide, both ends are the
        // first point.
        var max = 0f
        var point0 = this[0]
        var point1 = this[0]
        forEach { p0 ->
            return@forEach forEach { p1 ->
                val distance = p0.distanceTo(p1)
                if (distance > max) {
                    max = distance
                    // The returned pair is ordered so p1 has the smaller x. When the x values are
                    // equal, the inner-loop point becomes p1.
                    if (p0.x < p1.x) {
                        point0 = p0
                        point1 = p1
                    } else {
                        point0 = p1
                        point1 = p0
                    }
                }
            }
        }
        return TouchPointPair(point0, point1)
    }

    /**
     * 找到距离最远的点
     */
    fun List<TouchPoint>.findFarthestPoint(point: TouchPoint): TouchPoint {
        // An empty list yields a new default TouchPoint instead of throwing.
        if (isEmpty()) {
            return TouchPoint()
        }
        val farthest = maxByOrNull { distance(point, it) }
        return farthest ?: last()
    }

    /**
     * 寻找路径的拐点
     */
    fun List<TouchPoint>.findKneePoints(
        kneePointDeltaDegree: Number = 15f,
        cleanClose: Boolean = true
    ): List<TouchPoint> {
        // Knee points are local maxima of direction change. Each interior point's change is the
        // folded degree difference between its incoming and outgoing segment directions.
        val outputTurningPoints = mutableListOf<TouchPoint>()
        val degrees = arrayListOf<Float>()
        val deltaDegrees = arrayListOf<Float>()
        // A padding 0 is added at both ends so deltaDegrees[i] lines up with this[i]. For two or
        // more points the array is as long as the list.
        degrees.add(0f)
        deltaDegrees.add(0f)

        for (index in 1 until size - 1) {
            val prev = this[index - 1]
            val curr = this[index]
            val next = this[index + 1]
            // Example: a path heading along +x that then turns along +y gives incoming and
            // outgoing directions 90° apart, so deltaDegree is 90 at the corner.
            val slopeA = TouchPointPair(prev, curr).direction()
            val slopeB = TouchPointPair(curr, next).direction()
            val degree = slopeA.radToDegree()
            val deltaDegree = degree.deltaDegree(slopeB.radToDegree())

            degrees.add(degree)
            deltaDegrees.add(deltaDegree)
        }
        degrees.add(0f)
        deltaDegrees.add(0f)

        // Indices start at 2 and end before size - 2, so the first two and last two points can
        // never be knees.
        for (index in 2 until deltaDegrees.size - 2) {
            val isBigEnough = deltaDegrees[index] > kneePointDeltaDegree.toFloat()
            val isPrevSmaller = deltaDegrees[index - 1] < deltaDegrees[index]
            val isAfterSmaller = deltaDegrees[index + 1] < deltaDegrees[index]
            // A point is kept only if its change exceeds kneePointDeltaDegree and is strictly
            // larger than both neighbours within two places on each side. A plateau of two equal
            // values yields no knee.
            val isBeforePrevSmaller = index == 2 || deltaDegrees[index - 2] < deltaDegrees[index]
            val isAfterSmaller2 =
                index == deltaDegrees.size - 2 || deltaDegrees[index + 2] < deltaDegrees[index]
            if (isBigEnough && isPrevSmaller && isAfterSmaller && isBeforePrevSmaller && isAfterSmaller2) {
                outputTurningPoints.add(this[index])
            }
        }
        if (cleanClose) {
            // The spacing scale is the geometric mean of the knee points' own bounding box. If the
            // knees are collinear, one side is 0, so the threshold is 0 and cleanClosePoints
            // removes nothing.
            val rect = outputTurningPoints.boundRect()
            val distance = sqrt(rect.height() * rect.width())
            val minDistanceBetweenPoints =
                GeometryConfigurations.INSTANCE.getPathResampleSpacingPercent() * distance
            return outputTurningPoints.cleanClosePoints(minDistanceBetweenPoints)
        } else {
            return outputTurningPoints
        }
    }

    /**
     * Matches by reference (===), unlike indexOf, which uses equality. Returns -1 when that exact
     * object is absent.
     */
    fun List<TouchPoint>.findIndexByAddress(element: TouchPoint): Int {
        forEachIndexed { i, touchPoint ->
            if (touchPoint === element) {
                return i
            }
        }
        return -1
    }

    /**
     * 除去相距较近的点
     */
    fun List<TouchPoint>.cleanClosePoints(threshold: Number): List<TouchPoint> {
        if (isEmpty()) {
            return this
        }
        val points = toMutableList()
        val removePoints = mutableListOf<TouchPoint>()
        // Greedy pass: each point is compared with the last kept point, not with its immediate
        // predecessor. Example: threshold 5 and x = 0, 3, 6, 12 drops 3 (3 < 5), keeps 6 (6 ≥ 5)
        // and then 12.
        var reference = points.first()
        for (index in 1 until points.size) {
            val point = points[index]
            if (distance(reference, point) < threshold.toFloat()) {
                removePoints.add(point)
            } else {
                reference = point
            }
        }
        // Removal is by identity, so a separate object that only equals a dropped point survives.
        return points.filter {
            removePoints.find { rp -> it === rp } == null
        }
    }

    fun List<TouchPoint>.cleanEdgePoints(
        percent: Float = 0.1f,
        pointCount: Int = 10
    ): List<TouchPoint> {
        // Lists shorter than pointCount are returned unchanged.
        if (size < pointCount) {
            return this
        }
        // Trims percent from each end. Example: 20 points with percent 0.1 gives safelySubList(2,
        // 18), 16 points.
        return safelySubList((size * percent).toInt(), ((1 - percent) * size).toInt())
    }

    /**
     * 获取分段曲线
     */
    fun List<TouchPoint>.getSegmentsByKneePoints(): List<List<TouchPoint>> {
        // Cuts the path at the cleaned knee points; both ends are always cut points.
        val kneePoints = findKneePoints()
        return getSegmentsBySplitPoints(kneePoints)
    }

    fun List<TouchPoint>.getSegmentsByTurningPoints(): List<List<TouchPoint>> {
        val turningPoints = findAllTurningPoints()
        return getSegmentsBySplitPoints(turningPoints)
    }

    fun List<TouchPoint>.getSegmentsBySplitPoints(splitPoints: List<TouchPoint>): List<List<TouchPoint>> {
        if (size <= 2) {
            return listOf(this)
        }
        val segments = mutableListOf<List<TouchPoint>>()
        // The cut list is first point, split points, last point. The split points must already be
        // in path order for the ranges below to run forward.
        val cutPoints = splitPoints.toMutableList().apply {
            add(0, this@getSegmentsBySplitPoints.first())
            add(this@getSegmentsBySplitPoints.last())
        }
        val segmentNumber = cutPoints.size - 1
        if (segmentNumber > cutPoints.size - 1) {
            return segments
        }
        if (segmentNumber <= 0) {
            return segments
        }
        for (index in 0 until segmentNumber) {
            val startPoint = cutPoints[index]
            val endPoint = cutPoints[index + 1]
            // Both indices come from indexOf (first equal point) and the end is inclusive, so
            // adjacent segments share their cut point. Example: 10 points with splits at indices 3
            // and 7 give [0..3], [3..7] and [7..9].
            val startIndex = indexOf(startPoint)
            val endIndex = indexOf(endPoint)
            segments.add(safelySubList(startIndex, endIndex + 1))
        }
        return segments
    }

    /**
     * Same cutting as getSegmentsBySplitPoints, with the split points always taken from
     * findKneePoints with its defaults.
     */
    fun List<TouchPoint>.getSegments(): List<List<TouchPoint>> {
        if (size <= 2) {
            return listOf(this)
        }
        val segments = mutableListOf<List<TouchPoint>>()
        val cutPoints = findKneePoints().toMutableList().apply {
            add(0, this@getSegments.first())
            add(this@getSegments.last())
        }
        val segmentNumber = cutPoints.size - 1
        if (segmentNumber > cutPoints.size - 1) {
            return segments
        }
        if (segmentNumber <= 0) {
            return segments
        }
        for (index in 0 until segmentNumber) {
            val startPoint = cutPoints[index]
            val endPoint = cutPoints[index + 1]
            val startIndex = indexOf(startPoint)
            val endIndex = indexOf(endPoint)
            segments.add(safelySubList(startIndex, endIndex + 1))
        }
        return segments
    }

    fun TouchPointPair.translateAlongPointDirection(
        distance: Number,
        target: TouchPoint
    ): TouchPointPair {
        // The shift direction points from findCrossPoint(target) toward target. Both ends move by
        // the same distance, so the segment keeps its length and direction. A negative distance
        // moves it the other way.
        val crossPoint = findCrossPoint(target)
        val newDirection = TouchPointPair(crossPoint, target).direction()
        return TouchPointPair(
            p1.findPointByDistance(distance, newDirection),
            p2.findPointByDistance(distance, newDirection)
        )
    }

    fun List<TouchPoint>.filterBySpacing(spacing: Number = 0f): List<TouchPoint> {
        if (this.size <= 2) {
            return this
        }
        val newPath = mutableListOf<TouchPoint>()
        // The first point is always kept; each later point is kept only if it is at least spacing
        // away from the last kept point. The default 0 keeps every point.
        var lastPoint = first()
        newPath.add(lastPoint)

        for (i in 1 until this.size) {
            val point = this[i]
            val spacingPair = TouchPointPair(point, lastPoint)
            // Written as a negated `<`, so a gap exactly equal to spacing is kept.
            if (!(spacingPair.length() < spacing.toFloat())) {
                newPath.add(point)
                lastPoint = point
            }
        }
        // The final point is added back if filtering dropped it. contains uses equality, so an
        // earlier equal point also counts as present.
        if (!newPath.contains(last())) {
            newPath.add(last())
        }
        return newPath
    }

    /**
     * Builds the matrix that takes a four-vertex rectangle whose corner startPoint is dragged to
     * stopPoint while anchorPoint stays fixed; by default that is the opposite corner. startPoint
     * must be one of the list's own objects, because it is located by identity.
     */
    fun List<TouchPoint>.computeRectAdjustMatrix(
        startPoint: TouchPoint,
        stopPoint: TouchPoint,
        anchorPoint: TouchPoint = get((indexOf(startPoint) + 2) % 4),
        ensureEqualScale: Boolean = false
    ): Matrix {
        val startIndex: Int = findIndexByAddress(startPoint)
        if (startIndex < 0 || this.size != 4) {
            return Matrix()
        }
        // (startIndex + 3) % 4 is the vertex before startPoint in the cyclic order.
        val otherAnchorPoint = get((startIndex + 3) % 4)
        val oldCrossPoint = TouchPointPair(otherAnchorPoint, startPoint).findCrossPoint(anchorPoint)
        val oldBound = TouchPointPair(oldCrossPoint, startPoint)
        val oldSide = TouchPointPair(anchorPoint, oldCrossPoint)
        // oldSide runs from the anchor to oldCrossPoint and oldBound from there to startPoint.
        // stopPoint is projected the same way against oldSide's line to get the new pair, so each
        // scale compares matching sides.
        val newCrossPoint = oldSide.findCrossPoint(stopPoint)
        val newSide = TouchPointPair(anchorPoint, newCrossPoint)
        val newBound = TouchPointPair(newCrossPoint, stopPoint)
        // Each scale is new length over old length, negated when the new side no longer points the
        // same way. This lets the drag mirror the rect.
        var scaleX: Float = newSide.computeLengthScale(oldSide)
        var scaleY: Float = newBound.computeLengthScale(oldBound)

        // Both magnitudes are set to the smaller one while keeping their signs. Example: scaleX =
        // 2 and scaleY = -1.5 become 1.5 and -1.5.
        if (ensureEqualScale) {
            val minAdjust = min(abs(scaleX), abs(scaleY))
            with(MathUtilsKt) {
                scaleX = scaleX.signFactor() * minAdjust
                scaleY = scaleY.signFactor() * minAdjust
            }
        }
        val direction = oldSide.direction().radToDegree()
        val matrix = Matrix()
        // post* calls apply in sequence: rotate oldSide onto the x axis about the anchor, scale
        // along the axes, then rotate back. The scaling therefore acts along oldSide and its
        // perpendicular, not along the screen axes.
        matrix.postRotate(-direction, anchorPoint.x, anchorPoint.y)
        matrix.postScale(scaleX, scaleY, anchorPoint.x, anchorPoint.y)
        matrix.postRotate(direction, anchorPoint.x, anchorPoint.y)
        return matrix
    }

    /**
     * Ratio of this length to target's, made negative when the two are not parallel with the same
     * direction under the default π/16 tolerance. A zero-length target gives an infinite or NaN
     * ratio.
     */
    fun TouchPointPair.computeLengthScale(target: TouchPointPair): Float {
        var scaleX: Float = length() / target.length()
        if (!isParallelTo(target)) {
            scaleX = -scaleX
        }
        return scaleX
    }

    /**
     * Returns the middle point of the longest turning-point segment, ranked by chord length.
     * Example: a 7-point segment returns index 3. Null when the path or that segment has two
     * points or fewer.
     */
    fun List<TouchPoint>.findPathCenter(): TouchPoint? {
        if (size <= 2) {
            return null
        }
        val longestPath: List<TouchPoint> = getSegmentsByTurningPoints().findLongestSegment()
        if (longestPath.size <= 2) {
            return null
        }
        return longestPath[longestPath.size / 2]
    }

    /**
     * True if any neighbouring pair of segment chords is perpendicular, not all of them. Fewer
     * than two segments gives false.
     */
    fun List<List<TouchPoint>>.isAdjacentLinePerpendicular(): Boolean {
        for (index in 0 until size - 1) {
            val lineA = TouchPointPair(get(index).first(), get(index).last())
            val lineB = TouchPointPair(get(index + 1).first(), get(index + 1).last())
            if (lineA.isPerpendicularTo(lineB)) {
                return true
            }
        }
        return false
    }

    fun List<TouchPoint>.findTurningPointFromCenterToStart(
        threshold: Number = GeometryConfigurations.INSTANCE.getTurningPointThresholdPercent() * PI.toFloat()
    ): TouchPoint? {
        // Center is the point nearest the bounding-box center. The points before it are reversed,
        // so the search walks outward from the center toward the start. The end index is
        // exclusive, so the center itself is not included here.
        return safelySubList(0, indexOf(findCenter()))
            .reversed()
            .findFirstTurningPoint(threshold)
    }

    fun List<TouchPoint>.findTurningPointFromCenterToEnd(
        threshold: Number = GeometryConfigurations.INSTANCE.getTurningPointThresholdPercent() * PI.toFloat()
    ): TouchPoint? {
        // This half starts at the center point itself and runs to the end, searching in path
        // order.
        return safelySubList(indexOf(findCenter()), size)
            .findFirstTurningPoint(threshold)
    }

    /**
     * 旋转角度
     */
    fun TouchPointPair.rotationAngleForParallel(other: TouchPointPair): Float {
        val angle: Float = intersectionAngle(other)
        // intersectionAngle lies in [-π, π]. Past π/2 it is replaced by the opposite-signed
        // supplement, so the result never exceeds π/2 in size. Example: 3π/4 becomes -π/4.
        return if (abs(angle) > PI.toFloat() / 2) {
            -sign(angle) * (PI.toFloat() - abs(angle))
        } else {
            angle
        }
    }

    /**
     * Picks the list point closest to the bounding-box center rather than the box center itself.
     * That center is returned only for an empty list.
     */
    private fun List<TouchPoint>.findCenter(): TouchPoint {
        val bound = boundRect()
        val center = bound.center()
        return this.minByOrNull { pt ->
            TouchPointPair(pt, center).length()
        } ?: center
    }

    fun TouchPoint.findSymmetricalPoint(center: TouchPoint): TouchPoint {
        // Point reflection through center: 2·center − point. Example: (1, 2) about (3, 3) gives
        // (5, 4).
        val symmetricalX = center.x * 2 - this.x
        val symmetricalY = 2 * center.y - this.y
        return TouchPoint(symmetricalX, symmetricalY)
    }

    fun List<TouchPoint>.leftTop(): TouchPoint {
        // x and y minima are taken independently, so the corner need not be one of the points. An
        // empty list throws. rightBottom mirrors this with maxima.
        val left = this.minOf { it.x }
        val top = this.minOf { it.y }
        return TouchPoint(left, top)
    }

    fun List<TouchPoint>.rightBottom(): TouchPoint {
        val right = this.maxOf { it.x }
        val bottom = this.maxOf { it.y }
        return TouchPoint(right, bottom)
    }

    fun List<TouchPoint>.resample(spacing: Number = getResampleSpacing()): List<TouchPoint> {
        // The points are turned into an android Path, resampled by Paths.resample and converted
        // back through TouchPoint.set.
        val path: Path = createPathFrom(this)
        return Paths.resample(path, spacing).map { point ->
            TouchPoint().also {
                it.set(point)
            }
        }.toMutableList()
    }

    fun List<TouchPoint>.getResampleSpacing(): Float {
        // Shorter side of the bounds, scaled by the configured percent, is combined with the
        // configured fixed spacing through MathUtilsKt.atMost.
        val rect = boundRect()
        // 取短边获取重采样间距
        return MathUtilsKt.atMost(
            GeometryConfigurations.INSTANCE.getPathResampleSpacing(),
            GeometryConfigurations.INSTANCE.getPathResampleMaxSpacingPercent() * rect.shorterSize()
        ).toFloat()
    }

    /**
     * Edges of the closed polygon, including last to first. Ties keep the earlier edge. If every
     * edge has zero length, the pair is two default points. this[0] requires a non-empty list.
     */
    fun List<TouchPoint>.getLongestEdge(): TouchPointPair {
        var maxDistance = 0f
        var p0 = TouchPoint()
        var p1 = TouchPoint()
        (this + this[0]).apply {
            for (index in 0 until size - 1) {
                val start = get(index)
                val end = get(index + 1)
                val distance = start.distanceTo(end)
                if (distance > maxDistance) {
                    maxDistance = distance
                    p0 = start
                    p1 = end
                }
            }
        }
        return TouchPointPair(p0, p1)
    }

    fun List<TouchPoint>.rotationTransform(center: TouchPoint, rotationAngle: Float): List<TouchPoint> {
        return map {
            it.rotationTransform(center, rotationAngle)
        }
    }

    /**
     * Standard rotation about center by rotationAngle radians. Example: (1, 0) about the origin by
     * π/2 gives (0, 1).
     */
    fun TouchPoint.rotationTransform(center: TouchPoint, rotationAngle: Float): TouchPoint {
        val rotatedPoint = TouchPoint()
        rotatedPoint.x =
            (x - center.x) * cos(rotationAngle) - (y - center.y) * sin(rotationAngle) + center.x
        rotatedPoint.y =
            (x - center.x) * sin(rotationAngle) + (y - center.y) * cos(rotationAngle) + center.y
        // Only timestamp and pressure are carried over; any other fields stay at TouchPoint()
        // defaults.
        rotatedPoint.timestamp = timestamp
        rotatedPoint.pressure = pressure
        return rotatedPoint
    }

    fun List<TouchPoint>.concatTransform(vararg matrixs: Matrix): List<TouchPoint> {
        return map {
            TouchPoints.concatTransform(it, *matrixs)
        }
    }

    fun List<TouchPoint>.transform(matrix: Matrix): List<TouchPoint> {
        return map { it.transform(matrix) }
    }

    fun TouchPoint.findPointByDistance(distance: Number, directionInRad: Number): TouchPoint {
        // Polar offset computed in Double: distance times cos and sin of directionInRad, added to
        // this point, then narrowed back to Float.
        val x = this.x + distance.toDouble() * cos(directionInRad.toDouble())
        val y = this.y + distance.toDouble() * sin(directionInRad.toDouble())
        return TouchPoint(x.toFloat(), y.toFloat())
    }

    /**
     * 判断两个矩形在垂直方向上是否处于同一行，percent 为上下收缩的比例
     */
    fun RectF.atSameLine(target: RectF, percent: Float = 0f): Boolean {
        // Percent is clamped to [-0.5, 0.5]. Positive values shrink each rect's span from both
        // ends by that share of its own height; negative values grow it. Example: height 100 with
        // 0.2 tests top + 20 to bottom − 20.
        val shrink = percent.coerceIn(-0.5f, 0.5f)
        val shrinkHeight = height() * shrink
        val targetShrinkHeight = target.height() * shrink
        val range = (top + shrinkHeight)..(bottom - shrinkHeight)
        return range.intersected((target.top + targetShrinkHeight)..(target.bottom - targetShrinkHeight))
    }

    fun TouchPoint.averageDistance(points: List<TouchPoint>): Float {
        var total = 0f
        for (point in points) {
            total += distance(this, point)
        }
        // An empty list divides 0 by 0 and gives NaN.
        return total / points.size
    }

    fun center(p1: TouchPoint, p2: TouchPoint): TouchPoint {
        val point = TouchPoint()
        point.x = (p1.x + p2.x) / 2
        point.y = (p1.y + p2.y) / 2
        return point
    }

    /**
     * 以线段为中线，按高度生成矩形的四个顶点
     */
    fun TouchPointPair.computeRectByHeight(height: Number): List<TouchPoint> {
        val halfHeight = height.toFloat() / 2
        // normalDirection is perpendicular to the segment, so the corners sit halfHeight to either
        // side of the line.
        val normalDirection = direction() + PI.toFloat() / 2
        // Order runs p1 on one side, p2 on that side, p2 opposite, p1 opposite, which walks around
        // the rectangle. Example: if direction() is 0 for (0,0) to (10,0) with height 4, the
        // corners are (0,2), (10,2), (10,-2), (0,-2).
        return listOf(
            p1.findPointByDistance(halfHeight, normalDirection),
            p2.findPointByDistance(halfHeight, normalDirection),
            p2.findPointByDistance(-halfHeight, normalDirection),
            p1.findPointByDistance(-halfHeight, normalDirection)
        )
    }

    /**
     * Each point is cloned; a clone failure propagates as CloneNotSupportedException.
     */
    @Throws(CloneNotSupportedException::class)
    fun List<TouchPoint>.copy(): List<TouchPoint> {
        return map { it.clone() }
    }

    /**
     * 旋转角接近 0、90、180、270、360 度时吸附到该角度
     */
    fun RotatedRect.correctDirection(): RotatedRect {
        val rightAngles = listOf(
            0f,
            PI.toFloat() / 2,
            2 * (PI.toFloat() / 2),
            3 * (PI.toFloat() / 2),
            4 * (PI.toFloat() / 2)
        )
        // toUnsignedRad adds only one full turn, so the snap table expects rotations no lower than
        // -2π.
        val unsignedRad = rotationInRad.toUnsignedRad()
        // The list includes 2π, so an angle just below a full turn snaps to 2π instead of wrapping
        // to 0. The first angle within the configured tolerance wins, and the result is always a
        // copy.
        for (angle in rightAngles) {
            if (abs(unsignedRad - angle) < GeometryConfigurations.INSTANCE.getParallelMistakenRad()) {
                return copy().apply { rotationInRad = angle }
            }
        }
        return copy()
    }

    fun Float.deltaDegree(other: Float): Float {
        // Folds the difference to [0, 180]. Example: 350 and 10 give 340 % 360 = 340, which
        // exceeds 180, so the result is 20. deltaRad does the same over a full circle of 2π.
        val delta = abs(other - this) % 360f
        return if (delta > 180f) 360f - delta else delta
    }

    fun Float.deltaRad(other: Float): Float {
        val fullCircle = 2 * PI.toFloat()
        val delta = abs(other - this) % fullCircle
        return if (delta > PI.toFloat()) fullCircle - delta else delta
    }

    fun List<TouchPointPair>.differRate(): Float {
        val lengths = map { it.length() }
        // Relative spread of the lengths, (longest − shortest) / shortest. Example: lengths 10 and
        // 12 give 0.2. An empty list gives 0 and 0, which ends as Float.MAX_VALUE.
        return differRateToShorter(lengths.max() ?: 0f, lengths.min() ?: 0f)
    }

    /**
     * 两数绝对值之差相对较小值的比例，无法计算时返回 Float.MAX_VALUE
     */
    fun differRateToShorter(num1: Number, num2: Number): Float {
        try {
            val abs1 = abs(num1.toDouble())
            val abs2 = abs(num2.toDouble())
            // Example: 10 and 15 give 5 / 10 = 0.5. A smaller value of 0 makes the rate infinite
            // or NaN, which falls through to Float.MAX_VALUE.
            val rate = abs(abs1 - abs2) / min(abs1, abs2)
            if (!rate.isNaN() && !rate.isInfinite()) {
                return rate.toFloat()
            }
        } catch (e: Throwable) {
        }
        return Float.MAX_VALUE
    }

    fun distance(p1: TouchPoint, p2: TouchPoint): Float {
        return sqrt((p1.x - p2.x).pow(2) + (p1.y - p2.y).pow(2))
    }

    fun TouchPoint.distanceTo(target: TouchPoint): Float {
        return distance(this, target)
    }

    fun List<TouchPoint>.findFirstTurningPoint(
        threshold: Number = GeometryConfigurations.INSTANCE.getTurningPointThresholdPercent() * PI.toFloat()
    ): TouchPoint? {
        // First sharp corner in list order on the open path, or null when none is below threshold.
        return findAllAngles(false).firstOrNull { it.absoluteAngle() < threshold.toFloat() }?.center
    }

    fun List<TouchPoint>.getBoundCollision(bound: RectF): BoundCollision {
        val leftPoints = mutableListOf<TouchPoint>()
        val rightPoints = mutableListOf<TouchPoint>()
        val topPoints = mutableListOf<TouchPoint>()
        val bottomPoints = mutableListOf<TouchPoint>()
        // Matching uses exact float equality, so it is meant for bounds taken from these same
        // points. The else-if chain puts each point in one list only, in the order left, right,
        // top, bottom, so a corner point lands in left or right.
        for (point in this) {
            if (point.x == bound.left) {
                leftPoints.add(point)
            } else if (point.x == bound.right) {
                rightPoints.add(point)
            } else if (point.y == bound.top) {
                topPoints.add(point)
            } else if (point.y == bound.bottom) {
                bottomPoints.add(point)
            }
        }
        return BoundCollision(leftPoints, rightPoints, topPoints, bottomPoints)
    }

    /**
     * 从前一条边顺时针转到后一条边的角度，范围 [0, 2π)
     */
    fun AnglePoints.getClockwiseAngle(): Float {
        // The next side is rotated about center by minus the previous side's direction. This puts
        // the previous side at angle 0, so the next side's direction becomes the angle between the
        // two.
        val previousDirection = TouchPointPair(center, previous).direction()
        val nextDirection = TouchPointPair(center, next)
            .rotate(center, -previousDirection).direction()
        return if (nextDirection < 0f) nextDirection + 2 * PI.toFloat() else nextDirection
    }

    /**
     * 将角的两边向内（或向外）平移 distance 后得到的新角，无法构成时返回 null
     */
    fun AnglePoints.getStrokedAnglePoints(distance: Number, inward: Boolean): AnglePoints? {
        // 小于 1 度的角不处理
        if (absoluteAngle() < 0.017453292f) {
            return null
        }
        // The centroid of the three points marks the inner side of the angle. Reflecting it
        // through the vertex gives the outer side when inward is false.
        var directionPoint = listOf(previous, center, next).gravityCenter()
        if (!inward) {
            directionPoint = directionPoint.findSymmetricalPoint(center)
        }
        val centerLine = centerLine()
        val previousSide = TouchPointPair(center, previous).translateAlongPointDirection(distance, directionPoint)
        val nextSide = TouchPointPair(center, next).translateAlongPointDirection(distance, directionPoint)
        // The shift is accepted only if each moved side's far end stays on the same side of
        // centerLine() as the original end point; otherwise the sides crossed over and null is
        // returned.
        if (centerLine.isSameSide(previous, previousSide.p2) && centerLine.isSameSide(next, nextSide.p2)) {
            // The new vertex is where the two moved sides cross. The arm ends are recomputed from
            // each moved side's p1 along its own length.
            val crossPoint = previousSide.findCrossPoint(nextSide)
            val previousPoint = previousSide.findPointOnVector(previousSide.length(), previousSide.p1)
            val nextPoint = nextSide.findPointOnVector(nextSide.length(), nextSide.p1)
            return AnglePoints(crossPoint, previousPoint, nextPoint)
        }
        return null
    }

    fun TouchPoint.intersectionAngle(previous: TouchPoint, next: TouchPoint): Float {
        return TouchPointPair(this, previous).intersectionAngle(TouchPointPair(this, next))
    }

    fun TouchPointPair.intersectionAngle(other: TouchPointPair): Float {
        // Difference of directions wrapped into [-π, π]. The sign tells which way other turns from
        // this.
        var angle = other.direction() - direction()
        if (angle < -PI.toFloat()) {
            angle += 2 * PI.toFloat()
        }
        return if (angle > PI.toFloat()) angle - 2 * PI.toFloat() else angle
    }

    fun isClockwise(startDir: TouchPointPair, endDir: TouchPointPair): Boolean {
        // Wraps the direction change to [-π, π] and reports true for a positive turn. A difference
        // of exactly π is not wrapped, so it counts as true.
        var angle = endDir.direction() - startDir.direction()
        if (angle > PI.toFloat()) {
            angle -= 2 * PI.toFloat()
        } else if (angle < -PI.toFloat()) {
            angle += 2 * PI.toFloat()
        }
        return angle > 0f
    }

    /**
     * ignoreDirection 为 true 时，方向相反的线段也视为平行
     */
    fun TouchPointPair.isParallelTo(
        other: TouchPointPair,
        mistakeRange: Number = (PI / 16).toFloat(),
        ignoreDirection: Boolean = false
    ): Boolean {
        // deltaRad is the smallest direction difference, in [0, π].
        val deltaRad = direction().deltaRad(other.direction())
        if (!ignoreDirection) {
            return deltaRad < mistakeRange.toFloat()
        }
        // Ignoring direction, the lines are parallel when the difference is near 0 or near π,
        // meaning outside the middle band. Example: directions 0 and π give π, so they are
        // parallel.
        return !with(MathUtilsKt) {
            deltaRad.inRange(mistakeRange.toFloat(), PI.toFloat() - mistakeRange.toFloat())
        }
    }

    fun TouchPointPair.isPerpendicularTo(
        other: TouchPointPair,
        mistakeRange: Number = (PI / 16).toFloat()
    ): Boolean {
        // The folded difference is compared with π/2; perpendicular when the gap is under
        // mistakeRange.
        return direction().deltaRad(other.direction()).deltaRad(PI.toFloat() / 2) < mistakeRange.toFloat()
    }

    /**
     * Open polyline length summed in Float; totalLineLength does the same in Double.
     */
    fun List<TouchPoint>.length(): Float {
        var length = 0f
        for (index in 1 until size) {
            length += TouchPointPair(this[index - 1], this[index]).length()
        }
        return length
    }

    fun lengthDifferRateToShorter(a: TouchPointPair, b: TouchPointPair): Float {
        return differRateToShorter(a.length(), b.length())
    }

    fun longer(a: TouchPointPair, b: TouchPointPair): TouchPointPair {
        // Equal lengths return b.
        return if (a.length() > b.length()) a else b
    }

    /**
     * Each edge is treated as a full line: only one coordinate is checked, so a point far outside
     * the rect but near the extension of an edge also returns true.
     */
    fun nearBoundRect(point: TouchPoint, bound: RectF, xThreshold: Float, yThreshold: Float): Boolean {
        if (abs(point.x - bound.left) < xThreshold) {
            return true
        }
        if (abs(point.x - bound.right) < xThreshold) {
            return true
        }
        if (abs(point.y - bound.top) < yThreshold) {
            return true
        }
        return abs(point.y - bound.bottom) < yThreshold
    }

    /**
     * 斜率，竖直线返回带符号的极大值
     */
    fun slope(startPoint: TouchPoint, endPoint: TouchPoint): Float {
        val dx = endPoint.x - startPoint.x
        val dy = endPoint.y - startPoint.y
        if (dx == 0f) {
            // A vertical segment returns half of Float.MAX_VALUE with the sign of dy. Two
            // identical points give sign(0) = 0, so the slope is 0.
            return sign(dy) * (Float.MAX_VALUE / 2)
        }
        return dy / dx
    }

    /**
     * Copies every field the base point offers into the note TouchPoint constructor.
     */
    fun BaseTouchPoint.toNoteTouchPoint(): TouchPoint {
        return TouchPoint(x, y, pressure, size, tiltX, tiltY, timestamp)
    }

    fun Float.degreeToRad(): Float {
        return (this * PI / 180f).toFloat()
    }

    fun Float.radToDegree(): Float {
        return (this * 180f / PI).toFloat()
    }

    fun Float.toUnsignedDegree(): Float {
        // Adds one full turn to negative values. Example: -90 becomes 270, but -400 stays
        // negative.
        return if (this >= 0f) this else this + 360
    }

    fun Float.toUnsignedRad(): Float {
        return if (this >= 0f) this else this + 2 * PI.toFloat()
    }
}
