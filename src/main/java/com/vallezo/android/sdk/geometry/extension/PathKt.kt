/*
 * Turns TouchPoint lists into android.graphics.Path objects (straight lines or smoothed quadratic
 * and cubic curves) and answers geometric questions about paths: hit tests, area, closure,
 * sampling and splitting. Hit testing and splitting share one pipeline: a path is inflated to its
 * stroke outline with getFillStrokePath, rasterised into a Region by createRegion, and then
 * compared with Region.op or Region.contains. Sampling walks each contour with PathMeasure;
 * resample feeds splitByRegion, which sorts the samples into kept and erased runs. No state is
 * shared between calls, but the drawing helpers, addArrow and area change the receiver path in
 * place.
 */
package com.vallezo.android.sdk.geometry.extension

import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.graphics.RegionIterator

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.extension.toRect
import com.vallezo.android.sdk.extension.toRectNonNull
import com.vallezo.android.sdk.geometry.data.PathMeasurePointResult
import com.vallezo.android.sdk.geometry.data.SplitResult
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.distanceTo
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findPointByDistance
import com.vallezo.android.sdk.utils.Dimens
import com.vallezo.android.sdk.utils.MathUtilsKt.atLeast
import com.vallezo.android.sdk.utils.MathUtilsKt.atMost

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * 创建路径
 */
fun asPath(touchPoints: List<TouchPoint>?, close: Boolean = false): Path {
    val path = Path()
    if (touchPoints.isNullOrEmpty()) {
        return path
    }
    // lineTo below receives the whole list, first point included, so the path opens with a
    // zero-length segment back to that first point.
    touchPoints.first().let { path.moveTo(it.x, it.y) }
    path.lineTo(touchPoints)
    if (close) {
        path.close()
    }
    return path
}

/**
 * 延长path
 */
fun Path.lineTo(points: List<TouchPoint>) {
    for (point in points) {
        lineTo(point.x, point.y)
    }
}

/**
 * 三次贝塞尔曲线
 */
inline fun Path.cubicTo(points: List<TouchPoint>) {
    // Each curve uses points[index + 1] and points[index + 2] as control points, and point index
    // itself is never read, so the path's current point stands in for it.
    if (points.size < 5) {
        return
    }
    // The end of each curve is the midpoint of the second control point and points[index + 4], or
    // points[index + 3] if there is none. With five points p0..p4, index 0 draws one curve with
    // controls p1 and p2 ending at mid(p2, p4); index 4 fails the bounds check.
    for (index in 0..points.size step 4) {
        if (index + 3 < points.size) {
            val secondPoint = points[index + 1]
            val thirdPoint = points[index + 2]
            var fourthPoint = points[index + 3]
            val nextPoint = points.getOrNull(index + 4)
            if (nextPoint != null) {
                fourthPoint = nextPoint
            }
            cubicTo(
                secondPoint.x, secondPoint.y,
                thirdPoint.x, thirdPoint.y,
                (thirdPoint.x + fourthPoint.x) / 2,
                (thirdPoint.y + fourthPoint.y) / 2
            )
        }
    }
}

/**
 * 二次贝塞尔曲线(真实二次贝塞尔曲线,两两连接)
 */
fun Path.realQuadTo(points: List<TouchPoint>, step: Int = 2) {
    if (points.isEmpty()) {
        return
    }
    val lastIndex = points.size

    // Example with four points and step 2: index 0 uses p1 as control and ends at mid(p1, p3),
    // then index 2 breaks because 4 >= size.
    for (index in 0..lastIndex step step) {
        if (index + 2 >= points.size) {
            break
        }
        val current = points[index + 1]
        var nextTarget = points[index + 2]
        val afterTarget = points.getOrNull(index + 3)
        if (afterTarget != null) {
            nextTarget = afterTarget
        }
        quadTo(
            current.x,
            current.y,
            (current.x + nextTarget.x) / 2,
            (current.y + nextTarget.y) / 2
        )
    }
}

/**
 * 二次贝塞尔曲线(平均法伪贝塞尔曲线)
 */
fun Path.averageQuadTo(points: List<TouchPoint>) {
    val iterator = points.iterator()
    // An empty list throws NoSuchElementException here, and a single point adds nothing; each
    // later point adds one curve from the previous point.
    var current = iterator.next()

    while (iterator.hasNext()) {
        val nextTarget = iterator.next()
        averageQuadTo(current, nextTarget)
        current = nextTarget
    }
}

/**
 * 二次贝塞尔曲线(平均法伪贝塞尔曲线)
 */
fun Path.averageQuadTo(current: TouchPoint, next: TouchPoint) {
    averageQuadTo(current.x, current.y, next.x, next.y)
}

/**
 * 二次贝塞尔曲线(平均法伪贝塞尔曲线)
 */
fun Path.averageQuadTo(curX: Float, curY: Float, nextX: Float, nextY: Float) {
    quadTo(
        curX, curY,
        getQuadToEndPos(curX, nextX),
        getQuadToEndPos(curY, nextY)
    )
}

/**
 * 获取贝塞尔曲线的终点坐标
 * @param factor 中点和curXY的比例
 */
fun getQuadToEndPos(curXY: Float, centerXY: Float, factor: Float = 0.7f): Float {
    // The result lies factor of the way from curXY to centerXY, e.g. curXY 10, centerXY 20 and
    // factor 0.7 give 17, so each averaged curve stops short of the next point.
    return curXY + ((centerXY - curXY) * factor)
}

/**
 * 获取填充和描边之后的Path
 */
fun Path.getFillStrokePath(
        strokeWidth: Number = 0f,
        includeFill: Boolean = false
): Path {
    val paint = Paint().apply {
        // 设置 Paint 样式为填充和描边或仅描边
        style = if (includeFill) {
            Paint.Style.FILL_AND_STROKE
        } else {
            Paint.Style.STROKE
        }
        // 设置描边宽度
        this.strokeWidth = strokeWidth.toFloat()
    }
    val newPath = Path()
    // getFillPath writes the outline the paint would draw into newPath, so the stroke width
    // becomes real geometry that Region code can rasterise.
    paint.getFillPath(this, newPath)
    return newPath
}

/**
 * copy path
 */
fun Path.copy(): Path {
    val path = Path()
    // Adding the receiver to a fresh Path keeps later transforms on the result from touching the
    // original.
    path.addPath(this)
    return path
}

/**
 * 连接多个path
 */
fun concat(vararg paths: Path?): Path {
    val result = Path()
    paths.forEach {
        // A null entry adds an empty Path, so it contributes nothing to the result.
        result.addPath(it ?: Path())
    }
    return result
}

/**
 * 连接和变换Path
 */
fun Path.concatTransform(vararg matrixs: Matrix?): Path {
    val result = this.copy()
    // Matrices are applied one after another in argument order and nulls are skipped; only the
    // copy is transformed.
    matrixs.forEach {
        if (it != null) {
            result.transform(it)
        }
    }
    return result
}

fun createPathFrom(points: List<TouchPoint>): Path {
    val path = Path()
    // first() throws NoSuchElementException on an empty list; unlike asPath, the first point is
    // not repeated as a line target.
    points.first().let {
        path.moveTo(it.x, it.y)
    }
    for (index in 1 until points.size) {
        val p = points[index]
        path.lineTo(p.x, p.y)
    }
    return path
}

/**
 * 判断两个Path是否相交
 */
fun Path.hitTestPath(other: Path): Boolean {
    val pathRegion = this.createRegion()
    val targetPathRegion = other.createRegion()
    // Region.op returns true when the intersection is non-empty; it overwrites pathRegion, which
    // is local here. Because createRegion falls back to the bounding box for an empty region, a
    // path with no filled area is tested by its bounds.
    return pathRegion.op(targetPathRegion, Region.Op.INTERSECT)
}

/**
 * 判断两个Path是否相交
 */
fun Path.hitTestPath(
        points: List<TouchPoint>,
        hitTestRadius: Number = 1f,
        strokeWidth: Number = 0f,
        useFillMode: Boolean = true
): Boolean {
    val targetPath = this.getFillStrokePath(strokeWidth, useFillMode)
    // The receiver is widened by strokeWidth and the touch points by hitTestRadius, so a hit means
    // the two outlines overlap in at least one pixel.
    val hitTestPaths = points.createHitTestPath(hitTestRadius)
    return targetPath.hitTestPath(hitTestPaths)
}

/**
 * 创建命中测试的Path
 */
fun List<TouchPoint>.createHitTestPath(
        hotspotRadius: Number = 1f,
        useFillMode: Boolean = true
): Path {
    if (this.isEmpty()) return Path()
    if (this.size == 1) {
        // A lone point gives a circle of hotspotRadius; useFillMode does not apply to it.
        return this.first().createHitTestPath(hotspotRadius)
    }
    // The stroke width is twice the radius, so the outline reaches hotspotRadius on each side of
    // the polyline.
    return createPathFrom(this).getFillStrokePath(hotspotRadius.toFloat() * 2, useFillMode)
}

/**
 * 创建命中测试的Path
 */
fun TouchPoint.createHitTestPath(hotspotRadius: Number = 1f): Path {
    val path = Path()
    path.addCircle(this.x, this.y, hotspotRadius.toFloat(), Path.Direction.CW)
    return path
}

fun Path.computeBounds(exact: Boolean = true): RectF {
    val bounds = RectF()
    computeBounds(bounds, exact)
    return bounds
}

/**
 * 创建Path的Region
 */
fun Path.createRegion(rectF: RectF = RectF(), forceReplaceBounds: Boolean = false): Region {
    // A caller-supplied non-empty rect is used as the clip as is; an empty one, including the
    // default, is filled with the path's exact bounds, which writes into the passed object.
    if (rectF.isEmpty) {
        computeBounds(rectF, true)
    }
    val region = Region()
    val boundsRegion = Region(rectF.toRect()!!)
    // setPath clips the path's rasterised interior to the integer bounds rectangle.
    region.setPath(this, boundsRegion)
    if (forceReplaceBounds) {
        // When forced, or when the path rasterises to nothing, the region becomes the whole bounds
        // rectangle.
        region.set(boundsRegion)
    } else if (region.isEmpty) {
        region.set(boundsRegion)
    }
    return region
}

/**
 * 第一个PathSegment
 */
fun Path.firstSegment(): Path {
    return getSegmentByIndex(0)
}

/**
 * 获取指定index的连续Path
 */
fun Path.getSegmentByIndex(index: Int): Path {
    val result = Path()
    val pathMeasure = PathMeasure(this, false)
    var i = 0
    // Each nextContour call moves one contour forward; running out before index returns an empty
    // Path.
    while (i < index) {
        if (pathMeasure.nextContour().not()) {
            return result
        }
        i++
    }
    if (pathMeasure.length <= 0) {
        return result
    }
    // startWithMoveTo true copies the whole chosen contour as a new path that begins with its own
    // moveTo.
    pathMeasure.getSegment(0f, pathMeasure.length, result, true)
    return result
}

/**
 * 按步长遍历Path上的点
 * @param step 采样步长
 */
inline fun Path.forEachPoint(
        step: Number = Dimens.dp2PxFloat(1f),
        consumer: PathMeasurePointResult.() -> Unit
) {
    val pm = PathMeasure(this, false)
    var currentLength = 0.0f
    var totalLength = 0.0f
    // This PathMeasure starts on the first contour and is used up by nextContour(), so a second
    // one walks the contours below.
    do {
        totalLength += pm.length
    } while (pm.nextContour())
    val itPM = PathMeasure(this, false)
    val pos = FloatArray(2)
    val tan = FloatArray(2)
    var segmentIndex = 0
    do {
        // Samples run from 0 to length + step and are clamped to the contour end. With length 10
        // and step 1, i = 10 and i = 11 both map to distance 10, so the end point is emitted
        // twice. A fractional step is truncated for the stride, and anything under 1 becomes 1.
        val lastDistance = (itPM.length + step.toFloat()).toInt()
        for (i in 0..lastDistance step atLeast(step.toInt(), 1)) {
            val distance = atMost(i.toFloat(), itPM.length)
            if (itPM.getPosTan(distance, pos, tan)) {
                // A new result object is created for every sample, so the consumer may keep it.
                // direction is the tangent angle in radians.
                val pathMeasurePointResult = PathMeasurePointResult()
                pathMeasurePointResult.point = com.vallezo.android.sdk.base.data.TouchPoint(pos[0], pos[1])
                pathMeasurePointResult.direction =
                    atan2(tan[1].toDouble(), tan[0].toDouble()).toFloat()
                pathMeasurePointResult.currentLength = currentLength + distance
                pathMeasurePointResult.totalLength = totalLength
                pathMeasurePointResult.segmentIndex = segmentIndex
                consumer(pathMeasurePointResult)
            }
        }
        // currentLength holds the length of the contours before the next one.
        currentLength += itPM.length
        segmentIndex++
    } while (itPM.nextContour())
}

/**
 * 按步长重新采样Path上的点
 * @param step 采样步长
 */
fun Path.resample(
        step: Number = Dimens.dp2PxFloat(2f)
): List<TouchPoint> {
    val result = ArrayList<TouchPoint>()
    val pm = PathMeasure(this, false)
    var currentLength = 0.0f
    var totalLength = 0.0f
    while (pm.nextContour()) {
        totalLength += pm.length
    }
    // Only the x and y of each sample end up in the returned list.
    val itPM = PathMeasure(this, false)
    val pos = FloatArray(2)
    val tan = FloatArray(2)
    var segmentIndex = 0
    do {
        val lastDistance = (itPM.length + step.toFloat()).toInt()
        for (i in 0..lastDistance step atLeast(step.toInt(), 1)) {
            val distance = atMost(i.toFloat(), itPM.length)
            // currentLength here is a running total of every clamped distance, including those of
            // earlier samples.
            currentLength += distance
            if (itPM.getPosTan(distance, pos, tan)) {
                val pathMeasurePointResult = PathMeasurePointResult()
                pathMeasurePointResult.point = com.vallezo.android.sdk.base.data.TouchPoint(pos[0], pos[1])
                pathMeasurePointResult.direction =
                        atan2(tan[1].toDouble(), tan[0].toDouble()).toFloat()
                pathMeasurePointResult.currentLength = currentLength
                pathMeasurePointResult.totalLength = totalLength
                pathMeasurePointResult.segmentIndex = segmentIndex
                result.add(TouchPoint(pathMeasurePointResult.point.x, pathMeasurePointResult.point.y))
            }
        }
        segmentIndex++
    } while (itPM.nextContour())
    return result
}

/**
 * 在Path的起点和/或终点添加箭头
 */
fun Path.addArrow(
        start: Boolean = false,
        end: Boolean = false,
        arrowSize: Number = Dimens.dp2PxFloat(14f),
        arrowStyle: Int = 0
) {
    // fetch start point and end point
    val path = this@addArrow
    // This measure is on the first contour, so the end arrow below uses that contour's length.
    val pathMeasure = PathMeasure(path, false)
    val movePointPosArray = FloatArray(2)
    val movePointTanArray = FloatArray(2)
    if (start) {
        pathMeasure.getPosTan(0F, movePointPosArray, movePointTanArray);
        val startPoint = TouchPoint(movePointPosArray[0], movePointPosArray[1])
        // The tangent from getPosTan is a vector, and its angle from the origin gives the
        // direction value.
        val startPoint2 = TouchPoint(movePointTanArray[0], movePointTanArray[1])
        val direction = TouchPointPair(TouchPoint(0f, 0f), startPoint2).direction()
        // The base point moves arrowSize·sin(60°) along the direction, and each barb point moves
        // arrowSize·cos(60°) at ±π/2 from it. An arrowSize of 14 gives about 12.12 and 7.
        val directionPoint = startPoint.findPointByDistance(arrowSize.toFloat() * sin(
                (Math.PI / 3).toFloat()
                                                                                                  ),
                direction
                                                              )
        val leftPoint = directionPoint.findPointByDistance(arrowSize.toFloat() * cos(
                (Math.PI / 3).toFloat()
                                                              ),
                direction - (Math.PI / 2F).toFloat()
                                                         )
        val rightPoint = directionPoint.findPointByDistance(arrowSize.toFloat() * cos(
                (Math.PI / 3).toFloat()
                                                               ),
                direction + (Math.PI / 2F).toFloat()
                                                          )
        // left
        path.moveTo(startPoint.x, startPoint.y)
        path.lineTo(leftPoint.x, leftPoint.y)
        // right
        path.moveTo(startPoint.x, startPoint.y)
        path.lineTo(rightPoint.x, rightPoint.y)
    }
    // draw end arrow
    if (end) {
        pathMeasure.getPosTan(pathMeasure.length, movePointPosArray, movePointTanArray);
        val endPoint = TouchPoint(movePointPosArray[0], movePointPosArray[1])
        val endPoint2 = TouchPoint(movePointTanArray[0], movePointTanArray[1])
        val direction = TouchPointPair(TouchPoint(0f, 0f), endPoint2).direction()
        // The distance is negated here so that the base point lies back along the path, before its
        // end.
        val directionPoint = endPoint.findPointByDistance(-arrowSize.toFloat() * sin(
                (Math.PI / 3).toFloat()
                                                         ),
                direction
                                                              )
        val leftPoint = directionPoint.findPointByDistance(arrowSize.toFloat() * cos(
                (Math.PI / 3).toFloat()
                                                              ),
                direction - (Math.PI / 2F).toFloat()
                                                         )
        val rightPoint = directionPoint.findPointByDistance(arrowSize.toFloat() * cos(
                (Math.PI / 3).toFloat()
                                                               ),
                direction + (Math.PI / 2F).toFloat()
                                                          )
        // left
        path.moveTo(endPoint.x, endPoint.y)
        path.lineTo(leftPoint.x, leftPoint.y)
        // right
        path.moveTo(endPoint.x, endPoint.y)
        path.lineTo(rightPoint.x, rightPoint.y)
    }
}

/**
 * area
 *    returns: Int
 */
fun Path.area(): Int {
    // close() changes the receiver so that the region treats the outline as a filled shape.
    close()

    val bounds: RectF = computeBounds(true)
    val region = Region()
    region.setPath(this, Region(bounds.toRectNonNull()))
    val rect = Rect()
    // RegionIterator yields the region's rectangles without overlap, so their pixel areas add up
    // to the shape's area. A 10 by 10 square at integer coordinates gives 100.
    val totalRectArea = RegionIterator(region).run {
        var totalArea = 0
        while (this.next(rect)) {
            totalArea += rect.width() * rect.height()
        }
        totalArea
    }
    return totalRectArea
}

/**
 * Like createPathFrom, this throws on an empty list.
 */
inline fun List<TouchPoint>.area() = createPathFrom(this).area()

/**
 * 判断Path是否闭合
 */
fun Path.isPathClosed(
        step: Number = Dimens.dp2PxFloat(2F),
        threshold: Number = Dimens.dp2PxFloat(5F)
): Boolean {
    val firstPoint = getFirstPoint() ?: return false
    val pathMeasure = PathMeasure(this, false)
    val pos = FloatArray(2)
    // Samples run backward from just past the end of the first contour to its middle. With length
    // 100 and step 2 they are 101, 99, … 51, and 101 is clamped to 100.
    val tps: IntProgression = IntProgression.fromClosedRange(
            rangeStart = (pathMeasure.length + 1F).toInt(),
            rangeEnd = (pathMeasure.length / 2).toInt(),
            step = -1
    ).step(
            atLeast(step.toInt(), 1)
    )
    for (tp in tps) {
        val length = atMost(tp, pathMeasure.length.toInt()).toFloat()
        if (pathMeasure.getPosTan(length, pos, null).not()) {
            continue
        }
        val point = TouchPoint(pos[0], pos[1])
        // Any sample in the second half of the contour that comes within threshold of the start
        // counts as closed, not only the final point.
        if (firstPoint.distanceTo(point) < threshold.toFloat()) {
            return true
        }
    }
    return false
}

/**
 * 获取第一个点
 */
fun Path.getFirstPoint(): TouchPoint? {
    if (this.isEmpty) {
        return null
    }
    val pathMeasure = PathMeasure(this, false)
    val pos = FloatArray(2)
    // getPosTan at distance 0 reports the start of the first contour.
    if (pathMeasure.getPosTan(0f, pos, null).not()) {
        return null
    }
    return TouchPoint(pos[0], pos[1])
}

/**
 * 切割path
 */
fun Path.splitByPath(
        erasePath: Path,
        strokeWidth: Float = 1f,
        useFillMode: Boolean = true
): SplitResult {
    // The eraser stroke is turned into a filled outline strokeWidth wide before it is rasterised,
    // so a thin eraser line still covers pixels.
    val eraserPathInflate = erasePath.getFillStrokePath(strokeWidth, useFillMode)
    val region = eraserPathInflate.createRegion()
    return splitByRegion(region)
}

/**
 * 切割region
 */
fun Path.splitByRegion(
        region: Region,
        sampleDistance: Int = 2,
        minOutputSize: Int = 2
): SplitResult {
    val splitResult = SplitResult()
    val pointList = resample(sampleDistance)
    if (pointList.isEmpty()) {
        return splitResult
    }
    val firstPoint = pointList.first()
    var insertArray = ArrayList<TouchPoint>()
    // isBreak is true for points outside the region, i.e. points that survive the erase.
    var isBreak = !region.contains(firstPoint.x.toInt(), firstPoint.y.toInt())
    pointList.forEach { point ->
        val currentIsBreak = !region.contains(point.x.toInt(), point.y.toInt())
        // Consecutive points with the same inside or outside state build one run.
        if (currentIsBreak == isBreak) {
            insertArray.add(point)
            return@forEach
        }
        // remove too small
        if (insertArray.size >= minOutputSize) {
            if (isBreak) {
                // break -> not break
                splitResult.addSplitSegment(insertArray)
            } else {
                // not break -> break
                splitResult.addRemoveSegment(insertArray)
            }
        }
        // init
        insertArray = ArrayList()
        isBreak = currentIsBreak
    }
    // remove too small
    if (insertArray.size >= minOutputSize) {
        if (isBreak) {
            // break -> not break
            splitResult.addSplitSegment(insertArray)
        } else {
            // not break -> break
            splitResult.addRemoveSegment(insertArray)
        }
    }
    return splitResult
}
