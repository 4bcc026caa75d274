/*
 * Extension helpers on Android RectF and Rect for layout geometry: measuring, comparing, aligning,
 * clamping, scaling, tiling and subtracting rectangles. Many of them mutate the receiver in place
 * through offsetTo or direct edge assignment, and return Unit, a Boolean saying whether anything
 * moved, or the scale factor used. Others, such as copy, offsetToNew, positiveRectF, floorRectF
 * and concatTransform, work on a new RectF. Composite helpers chain simpler ones: limitAnd*If
 * clamps with limit and then centers with the align*If functions. The scaleTo* functions pick a
 * factor and pass it to scaleToRect, which resizes and centers. findNonIntersectsAreas repeatedly
 * applies splitRectByRect and then filters with isRectInside and intersectsAny.
 */
package com.vallezo.android.sdk.geometry.extension

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size
import com.vallezo.android.sdk.base.lite.utils.MathUtils
import com.vallezo.android.sdk.data.note.line.Line
import com.vallezo.android.sdk.extension.floor
import com.vallezo.android.sdk.extension.ifEmpty
import com.vallezo.android.sdk.extension.isNullOrEmpty
import com.vallezo.android.sdk.extension.roundHeight
import com.vallezo.android.sdk.extension.roundWidth
import com.vallezo.android.sdk.extension.toRectF
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * An empty rect reports 1 instead of dividing by a zero or negative height; a 200x100 rect gives
 * 2.
 */
val RectF.aspectRatio: Float
    get() = if (isEmpty) 1f else width() / height()

fun RectF.isValidRect(): Boolean = width() > 0 && height() > 0

/**
 * Unlike isEmptyRectF, the comparison is strict and the default threshold is 0.1. A rect 0.1 wide
 * is therefore not empty here, and a negative width or height always counts as empty.
 */
fun RectF.isEmptyInDocument(ignoreRectSizeThresholdInDocument: Float = 0.1f): Boolean {
    val startFloat = left
    val endFloat = right
    val topFloat = top
    val bottomFloat = bottom
    return (endFloat - startFloat) < ignoreRectSizeThresholdInDocument ||
            (bottomFloat - topFloat) < ignoreRectSizeThresholdInDocument
}

fun RectF.isEmptyRectF(threshold: Float = 0f): Boolean {
    return right - left <= threshold || bottom - top <= threshold
}

/**
 * The limit widens only this rect's right edge. For this 0..10, b 12..20 and limit 3, the check 12
 * < 13 passes, so the rects count as overlapping.
 */
fun RectF.hasHorizontalOverlapWith(b: RectF, limit: Float = 0f): Boolean {
    return left < b.right && b.left < right + limit
}

fun RectF.hasVerticalOverlapWith(b: RectF, limit: Float = 0f): Boolean {
    return top < b.bottom && b.top < bottom + limit
}

fun RectF.hasHorizontalOverlapWith(x: Float, limit: Float = 0f): Boolean {
    return left < x && x < right + limit
}

fun RectF.hasVerticalOverlapWith(y: Float, limit: Float = 0f): Boolean {
    return top < y && y < bottom + limit
}

fun RectF.ifEmpty(defaultValue: () -> RectF): RectF = ifEmpty({ it.isNullOrEmpty() }, defaultValue)

/**
 * Works on a copy and translates rather than clips, so the size is kept: left -5, right 20 becomes
 * 0..25.
 */
fun RectF.positiveRectF(): RectF {
    val limitedRectF = RectF(this)
    if (left < 0) {
        limitedRectF.right += abs(left)
        limitedRectF.left = 0f
    }
    if (top < 0) {
        limitedRectF.bottom += abs(top)
        limitedRectF.top = 0f
    }
    return limitedRectF
}

/**
 * Puts this rect's right edge X units before lastRect.left, keeping its own top and size.
 */
fun RectF.moveToLeft(lastRect: RectF, X: Float = 0f) {
    offsetTo(lastRect.left - width() - X, top)
}

fun RectF.moveToRight(lastRect: RectF, X: Float = 0f) {
    offsetTo(lastRect.right + X, top)
}

fun RectF.moveToBelow(lastRect: RectF, Y: Float = 0f) {
    offsetTo(left, lastRect.bottom + Y)
}

fun RectF?.ensureRectF(): RectF = this ?: RectF()

fun RectF.offsetToLeftTopFloor() {
    offsetTo(left.floor(), top.floor())
}

/**
 * When the receiver is non-null and non-empty it is grown in place and returned. Otherwise a fresh
 * copy of dst is returned, so dst is never aliased.
 */
fun RectF?.unionOrCopy(dst: RectF): RectF {
    return if (this == null || this.isEmpty) {
        dst.copy()
    } else {
        this.union(dst)
        this
    }
}

fun RectF.moveToEnd(lastRect: RectF, left: Boolean, X: Float = 0f) {
    if (left) {
        moveToLeft(lastRect, X)
    } else {
        moveToRight(lastRect, X)
    }
}

// 按宽高比决定水平居中还是垂直居中
fun RectF.alignCenter(referenceRect: RectF) {
    // Compares shapes: if this rect is relatively wider than the reference, only x is centered,
    // otherwise only y. A 200x50 rect in a 100x100 reference compares ratio 4 with 1, so it is
    // centered horizontally.
    if (aspectRatio > referenceRect.aspectRatio) {
        alignCenterHorizontal(referenceRect)
    } else {
        alignCenterVertical(referenceRect)
    }
}

fun RectF.alignCenterHorizontal(referenceRect: RectF) {
    // w is negative when this rect is wider than the reference, so the rect overhangs both sides
    // equally.
    val w = referenceRect.width() - width()
    offsetTo(referenceRect.left + w / 2f, top)
}

fun RectF.alignCenterVertical(referenceRect: RectF) {
    val h = referenceRect.height() - height()
    offsetTo(left, referenceRect.top + h / 2f)
}

fun RectF.centerAlign(referenceRect: RectF) {
    val w = referenceRect.width() - width()
    val h = referenceRect.height() - height()
    offsetTo(referenceRect.left + w / 2, referenceRect.top + h / 2)
}

fun RectF.alignOrigin(referenceRect: RectF) {
    offsetTo(referenceRect.left, referenceRect.top)
}

/**
 * Keeps left and top fixed and scales only the size, unlike scaleRect, which scales every
 * coordinate about the origin.
 */
fun RectF.scale(scale: Number) {
    right = left + scale.toFloat() * width()
    bottom = top + scale.toFloat() * height()
}

fun RectF.expand(dx: Float) {
    expand(dx, dx)
}

/**
 * Negative values shrink the rect on every side.
 */
fun RectF.expand(dx: Float, dy: Float) {
    set(left - dx, top - dy, right + dx, bottom + dy)
}

/**
 * postConcat applies the matrices in argument order, and a null entry acts as identity. The result
 * is the mapped bounding box of a copy, so the receiver is unchanged.
 */
fun RectF.concatTransform(vararg matrixs: Matrix?): RectF {
    val newMatrix = Matrix()
    matrixs.forEach {
        newMatrix.postConcat(it ?: Matrix())
    }
    return copy().apply {
        newMatrix.mapRect(this@apply)
    }
}

fun RectF.copy(): RectF = RectF(this)

fun Rect.copy(): Rect = Rect(this)

/**
 * A null list yields a new empty list. Every element is copied, so the caller may mutate the
 * result freely.
 */
fun List<RectF>?.copyRectFList(): List<RectF> {
    if (this == null) {
        return ArrayList()
    }
    return asSequence().map { it.copy() }.toList()
}

fun List<Rect>.copyRectList(): List<Rect> = asSequence().map { it.copy() }.toList()

fun RectF.createRectWithIntSize(): RectF {
    val withRealSizeRect = copy()
    // toInt truncates, so a width of 10.7 becomes 10 while left and top stay put.
    withRealSizeRect.right = withRealSizeRect.left + withRealSizeRect.width().toInt()
    withRealSizeRect.bottom = withRealSizeRect.top + withRealSizeRect.height().toInt()
    return withRealSizeRect
}

/**
 * Each axis is handled on its own. A rect narrower than the parent slides just far enough to sit
 * inside it. One at least as wide is centered, which can leave it overhanging: width 120 in a
 * parent 0..100 gets left -10. That branch always reports true, even if the rect was already
 * centered.
 */
fun RectF.rebound(parent: RectF): Boolean {
    var needsUpdateRect = false
    when {
        width() < parent.width() -> {
            if (left < parent.left) {
                offsetTo(parent.left, top)
                needsUpdateRect = true
            }
            if (right > parent.right) {
                offsetTo(parent.right - width(), top)
                needsUpdateRect = true
            }
        }
        else -> {
            val startPositionX: Float = parent.left + (parent.width() - width()) / 2f
            offsetTo(startPositionX, top)
            needsUpdateRect = true
        }
    }
    when {
        height() < parent.height() -> {
            if (top < parent.top) {
                offsetTo(left, parent.top)
                needsUpdateRect = true
            }
            if (bottom > parent.bottom) {
                offsetTo(left, parent.bottom - height())
                needsUpdateRect = true
            }
        }
        else -> {
            val startPositionY: Float = parent.top + (parent.height() - height()) / 2f
            offsetTo(left, startPositionY)
            needsUpdateRect = true
        }
    }
    return needsUpdateRect
}

fun RectF.scaleRect(scale: Float) {
    // Every edge is multiplied, so the rect also moves away from or toward the origin.
    left *= scale
    top *= scale
    right *= scale
    bottom *= scale
}

fun RectF.scaleRect(scaleX: Float, scaleY: Float) {
    left *= scaleX
    top *= scaleY
    right *= scaleX
    bottom *= scaleY
}

/**
 * Each rect is replaced in place by the bounding box of its mapped corners; a null matrix leaves
 * the list untouched.
 */
fun List<RectF>.mapRect(matrix: Matrix?) {
    matrix ?: return
    for (rectF in this) {
        matrix.mapRect(rectF)
    }
}

fun RectF.toSize(): com.vallezo.android.sdk.data.Size =
    com.vallezo.android.sdk.data.Size(width().toInt(), height().toInt())

fun RectF.toBitmapSize(): Size {
    // Truncates, then forces each side to at least 1. A 0.6x20 rect becomes 1x20, a size that a
    // bitmap can be created with.
    return Size(MathUtils.atLeast(width().toInt(), 1), MathUtils.atLeast(height().toInt(), 1))
}

fun Rect.toRectF(): RectF = RectF(this)

fun RectF.topAlign(referenceRect: RectF) {
    offsetTo(left, referenceRect.top)
}

fun RectF.bottomAlign(referenceRect: RectF) {
    // offset by the difference, so the rect keeps its size while its bottom edge meets the
    // reference's bottom.
    offset(0f, referenceRect.bottom - bottom)
}

fun RectF.leftAlign(referenceRect: RectF) {
    offsetTo(referenceRect.left, top)
}

fun RectF.rightAlign(referenceRect: RectF) {
    offset(referenceRect.right - right, 0f)
}

fun RectF.alignCenterHorizontalIf(referenceRect: RectF) {
    // Sides are compared after rounding. Only a rect at least as wide as the reference is
    // centered; a narrower one keeps its position.
    if (roundWidth() >= referenceRect.roundWidth()) {
        alignCenterHorizontal(referenceRect)
    }
}

fun RectF.alignCenterIf(referenceRect: RectF) {
    if (roundWidth() >= referenceRect.roundWidth()) {
        alignCenterHorizontal(referenceRect)
    }
    if (roundHeight() >= referenceRect.roundHeight()) {
        alignCenterVertical(referenceRect)
    }
}

fun RectF.alignCenterVerticalIf(referenceRect: RectF) {
    if (roundHeight() >= referenceRect.roundHeight()) {
        alignCenterVertical(referenceRect)
    }
}

/**
 * Clips each overflowing edge to the limit, shrinking the rect. The result is true if any edge was
 * clipped.
 */
fun RectF.limitAndResize(limitRectF: RectF): Boolean {
    var isOverFlow = false
    if (left < limitRectF.left) {
        left = limitRectF.left
        isOverFlow = true
    }
    if (right > limitRectF.right) {
        right = limitRectF.right
        isOverFlow = true
    }
    if (top < limitRectF.top) {
        top = limitRectF.top
        isOverFlow = true
    }
    if (bottom > limitRectF.bottom) {
        bottom = limitRectF.bottom
        isOverFlow = true
    }
    return isOverFlow
}

/**
 * Moves without resizing. Right and bottom are checked before left and top, so the left/top edges
 * win when the rect is larger than the limit. With limit 0..100 and rect 50..170, the rect first
 * moves to -20..100 and then to 0..120.
 */
fun RectF.limit(limitRect: RectF): Boolean {
    var isOverFlow = false
    if (right > limitRect.right) {
        offsetTo(limitRect.right - width(), top)
        isOverFlow = true
    }
    if (bottom > limitRect.bottom) {
        offsetTo(left, limitRect.bottom - height())
        isOverFlow = true
    }
    if (left < limitRect.left) {
        offsetTo(limitRect.left, top)
        isOverFlow = true
    }
    if (top < limitRect.top) {
        offsetTo(left, limitRect.top)
        isOverFlow = true
    }
    return isOverFlow
}

fun RectF.limitAndCenterHorizontalIf(limitRectF: RectF, boundingRectF: RectF) {
    // The clamp runs first, so for a rect at least as wide as boundingRectF, the centering
    // afterwards decides its final x.
    limit(limitRectF)
    alignCenterHorizontalIf(boundingRectF)
}

fun RectF.limitAndCenterIf(limitRectF: RectF, boundingRectF: RectF) {
    limit(limitRectF)
    alignCenterIf(boundingRectF)
}

fun RectF.limitAndCenterVerticalIf(limitRectF: RectF, boundingRectF: RectF) {
    limit(limitRectF)
    alignCenterVerticalIf(boundingRectF)
}

fun RectF.resize(size: com.vallezo.android.sdk.data.Size) {
    this.right = left + size.width
    this.bottom = top + size.height
}

/**
 * Mutates and returns the receiver, expressing it in the parent's local coordinates.
 */
fun RectF.translateCoordinates(parent: RectF): RectF {
    offset(-parent.left, -parent.top)
    return this
}

fun RectF.split(sliceMaxSize: com.vallezo.android.sdk.data.Size): List<RectF> {
    val subRectFList: MutableList<RectF> = mutableListOf()
    val sliceWidth = sliceMaxSize.width.toFloat()
    val sliceHeight = sliceMaxSize.height.toFloat()

    // Tiles start at this rect's own left/top, and the last column and row hold the remainder. A
    // width of 250 with a slice width of 100 gives 3 columns of 100, 100 and 50. A remainder below
    // one unit is skipped instead of producing a sliver tile.
    val cols = kotlin.math.ceil(width() / sliceWidth).toInt()
    val rows = kotlin.math.ceil(height() / sliceHeight).toInt()

    var currentY = 0f

    for (row in 0 until rows) {
        val rowHeight = min(sliceHeight, height() - row * sliceHeight)
        if (rowHeight < 1f) continue
        var currentX = 0f

        for (col in 0 until cols) {
            val colWidth = min(sliceWidth, width() - col * sliceWidth)
            if (colWidth < 1f) continue

            val rectF = this.copy()
            rectF.offset(currentX, currentY)
            rectF.right = rectF.left + colWidth
            rectF.bottom = rectF.top + rowHeight

            subRectFList.add(rectF)

            currentX += colWidth
        }

        currentY += rowHeight
    }

    return subRectFList
}

/**
 * Takes the larger ratio, so the rect covers the parent and may overflow one axis. The result is
 * centered by scaleToRect.
 */
fun RectF.scaleToFill(parent: RectF): Float {
    val drawScale: Float = maxOf(parent.width() / width(), parent.height() / height())
    return scaleToRect(drawScale, parent)
}

fun RectF.scaleToHeight(parent: RectF): Float = scaleToRect(parent.height() / height(), parent)

/**
 * Takes the smaller ratio so the whole rect fits. A 200x100 rect in a 100x100 parent scales by 0.5
 * to 100x50, centered at top 25.
 */
fun RectF.scaleToPage(parent: RectF): Float {
    val widthScale = parent.width() / width()
    val heightScale = parent.height() / height()
    return scaleToRect(if (widthScale > heightScale) heightScale else widthScale, parent)
}

fun RectF.scaleToWidth(parent: RectF): Float = scaleToRect(parent.width() / width(), parent)

/**
 * ratio is width/height. A very narrow rect, such as 100x1000 with ratio 0.1, is fitted by width,
 * and a very flat one by height. Anything in between is fitted whole with scaleToPage.
 */
fun RectF.scaleToPageWithAspectScaleCheck(parent: RectF, minScale: Float = 0.2f): Float {
    val ratio = width() / height()
    return when {
        ratio <= minScale -> scaleToWidth(parent)
        1 / ratio <= minScale -> scaleToHeight(parent)
        else -> scaleToPage(parent)
    }
}

/**
 * Replaces all four edges so the scaled rect is centered on parentRect's center, and returns the
 * factor used.
 */
private fun RectF.scaleToRect(scaleFactor: Float, parentRect: RectF) : Float{
    val reducedWidth = width() * scaleFactor
    val reducedHeight = height() * scaleFactor
    val newLeft = parentRect.left + (parentRect.width() - reducedWidth) / 2
    val newTop = parentRect.top + (parentRect.height() - reducedHeight) / 2
    val newRight = newLeft + reducedWidth
    val newBottom = newTop + reducedHeight
    left = newLeft
    top = newTop
    right = newRight
    bottom = newBottom
    return scaleFactor
}

// 缩放到 size 范围内，已在范围内时不缩放
fun RectF.fitSafeRect(size: Size): Float {
    // A rect that already fits is left untouched, and 1 is returned.
    if (width() <= size.width && height() <= size.height) {
        return 1f
    }
    val widthScale = size.width / width()
    // Uses whichever of the two axis scales is smaller. A 400x200 rect with size 200x200 has
    // scales 0.5 and 1, so it goes through scaleToWidth and becomes 200x100.
    return if (size.height / height() > widthScale) {
        scaleToWidth(size.toRectF())
    } else {
        scaleToHeight(size.toRectF())
    }
}

/**
 * Each edge is floored on its own, so the width or height can change by up to one unit.
 */
fun RectF.floorRectF(): RectF {
    val floorRectF = copy()
    floorRectF.left = kotlin.math.floor(left)
    floorRectF.top = kotlin.math.floor(top)
    floorRectF.right = kotlin.math.floor(right)
    floorRectF.bottom = kotlin.math.floor(bottom)
    return floorRectF
}

fun RectF.offsetToNew(dx: Float = 0f, dy: Float = 0f): RectF {
    val newRectF = RectF(this)
    newRectF.offset(dx, dy)
    return newRectF
}

// 相交后的宽高都不小于 minSize 时才算相交
fun RectF.intersect(other: RectF, minSize: Float): Boolean {
    // RectF.intersect clips the receiver to the overlap whenever it returns true. The receiver is
    // therefore already changed even when the size check below returns false.
    if (!intersect(other)) {
        return false
    }
    return width() >= minSize && height() >= minSize
}

/**
 * Uses a minimum of 1, so an overlap thinner than one pixel counts as no intersection.
 */
fun RectF.intersectBitmapRectF(other: RectF): Boolean = intersect(other, 1f)

fun RectF?.isEqual(other: RectF?): Boolean {
    if (this == null && other == null) {
        return true
    }
    if (this != null && other != null) {
        // Exact float comparison; use approximatelyEqualsTo for tolerance.
        return left == other.left && top == other.top && right == other.right && bottom == other.bottom
    }
    return false
}

// 宽高比例近似为 1，且左上角偏移相对尺寸小于 tolerance
fun RectF?.approximatelyEqualsTo(other: RectF?, tolerance: Float = 0.01f): Boolean {
    if (this == null && other == null) {
        return true
    }
    // Two values that are both null or empty count as equal.
    if (this.isNullOrEmpty() && other.isNullOrEmpty()) {
        return true
    }
    if (this == null || other == null) {
        return false
    }
    // A width ratio that rounds to 1 lies in [0.5, 1.5): widths 100 and 140 give 0.71 and pass.
    // The origin offsets are measured relative to the smaller side, so a left difference of 0.5 on
    // width 100 gives 0.005 and passes the default tolerance.
    return (width() / other.width()).roundToInt() == 1 &&
            (height() / other.height()).roundToInt() == 1 &&
            abs(left - other.left) / min(width(), other.width()) < tolerance &&
            abs(top - other.top) / min(height(), other.height()) < tolerance
}

/**
 * Each side's line is kept only if the strip between that edge and boundingRectF exceeds
 * threshold. Edges lying on the bounding box are therefore dropped. The lines come back in top,
 * right, bottom, left order.
 */
fun RectF.boundaryLines(boundingRectF: RectF, threshold: Float = 0f): List<Line> {
    val lines = mutableListOf<Line>()
    if (!RectF(boundingRectF.left, boundingRectF.top, right, top).isEmptyRectF(threshold)) {
        lines.add(Line(left, top, right, top))
    }
    if (!RectF(right, top, boundingRectF.right, boundingRectF.bottom).isEmptyRectF(threshold)) {
        lines.add(Line(right, top, right, bottom))
    }
    if (!RectF(left, bottom, boundingRectF.right, boundingRectF.bottom).isEmptyRectF(threshold)) {
        lines.add(Line(left, bottom, right, bottom))
    }
    if (!RectF(boundingRectF.left, boundingRectF.top, left, bottom).isEmptyRectF(threshold)) {
        lines.add(Line(left, top, left, bottom))
    }
    return lines
}

/**
 * The left and right pieces span the full height, while the top and bottom pieces are limited to
 * the obstacle's x-span, so the pieces do not overlap. For 0..100 squared minus 40..60 squared,
 * they are x 0..40, x 60..100, and two 20-wide bands above and below the obstacle.
 */
fun RectF.splitRectByRect(obstacle: RectF): List<RectF> {
    val subRectFList = mutableListOf<RectF>()

    // 设定函数矩形各分块坐标
    val left = RectF(this.left, this.top, obstacle.left, this.bottom)
    val right = RectF(obstacle.right, this.top, this.right, this.bottom)
    val top = RectF(max(this.left, obstacle.left), this.top, min(this.right, obstacle.right), obstacle.top)
    val bottom = RectF(max(this.left, obstacle.left), obstacle.bottom, min(this.right, obstacle.right), this.bottom)

    // 确保各个分块均合法
    if (left.isValidRect()) subRectFList.add(left)
    if (right.isValidRect()) subRectFList.add(right)
    if (top.isValidRect()) subRectFList.add(top)
    if (bottom.isValidRect()) subRectFList.add(bottom)

    return subRectFList
}

/**
 * 判断 RectF 是否被另一个 RectF 完全包含
 */
fun RectF.isRectInside(container: RectF): Boolean {
    // 判断当前 RectF 是否在 'container' 内部
    return this.left >= container.left && this.top >= container.top &&
            this.right <= container.right && this.bottom <= container.bottom
}

fun RectF.findNonIntersectsAreas(visibleRectList: List<RectF>): List<RectF> {
    // 结果列表：用于存储所有符合条件的非交集区域
    val nonIntersectedRects = ArrayList<RectF>()

    // 初始时，待处理的矩形列表中仅包含当前矩形
    val pendingRects = mutableListOf(this)

    // 遍历可见矩形列表中的每个矩形，检查是否与待处理矩形相交
    for (currentRect in visibleRectList) {
        // 临时列表用于存放经过切割后的矩形
        val tempList = mutableListOf<RectF>()

        // 遍历待处理的矩形
        for (toAddRect in pendingRects) {
            // RectF.intersects is strict, so rects that only touch along an edge are kept whole.
            if (!RectF.intersects(toAddRect, currentRect)) {
                // 如果没有相交，直接将其加入临时列表，它完全在非交区域内
                tempList.add(toAddRect)
                continue
            }
            // 如果有相交，调用 splitRectByRect 将其拆分成多个矩形，并加入临时列表
            tempList.addAll(toAddRect.splitRectByRect(currentRect))
        }

        // 将处理后的临时列表复制到待处理列表，继续与下一个矩形进行比较
        pendingRects.clear()
        pendingRects.addAll(tempList)
    }

    // 最终遍历处理过的矩形，检查它们是否完全在当前矩形内部并且不与任何可见矩形相交
    for (resultRect in pendingRects) {
        // The pending list starts with the receiver itself. If nothing intersects it, the result
        // holds the receiver instance, not a copy.
        if (resultRect.isRectInside(this) && !resultRect.intersectsAny(visibleRectList)) {
            nonIntersectedRects.add(resultRect)
        }
    }

    // 返回非交集的矩形列表
    return nonIntersectedRects
}

/**
 * 判断指定的 RectF 是否与传入的 RectF 列表中的任何一个相交
 *
 * @param rectList 检查相交的RectF列表
 * @return 如果有交集返回 true，否则返回 false
 */
fun RectF.intersectsAny(rectList: List<RectF>): Boolean {
    // Uses the strict RectF.intersects test. An empty list returns false.
    rectList.forEach { rect ->
        if (RectF.intersects(this, rect)) {
            // 如果当前 RectF 与列表中的任何一个 RectF 相交，则返回 true
            return true
        }
    }
    // 如果没有任何相交，则返回 false
    return false
}

/**
 * 返回列表中所有矩形的并集。
 *
 * @return 返回所有矩形的并集 RectF。
 */
fun List<RectF>.boundingRectF(): RectF {
    // Starts empty, so the first rect is copied by unionOrCopy and later ones are unioned into
    // that copy. The input rects are not modified.
    var mergedRect = RectF()
    forEach { rect ->
        mergedRect = mergedRect.unionOrCopy(rect)
    }
    return mergedRect
}

fun List<RectF>?.boundingRect(): RectF {
    if (isNullOrEmpty()) {
        return RectF()
    }
    // Each step unions into a fresh copy of the accumulator, so the first element is never
    // mutated.
    return this!!.reduce { acc, rectF -> RectF(acc).apply { union(rectF) } }
}
