/*
 * Lays out page boxes as one vertical column and tracks which of them fall inside a movable,
 * zoomable viewport. A scale change goes through setScale or initScale into onScaleChanged, which
 * rescales every box, restacks the boxes top to bottom with a scaled gap, then rebuilds the
 * bounding rect and the viewport limit rect. Scrolling and resizing clamp the viewport with
 * limitAndCenterHorizontalIf and then run search to find firstVisibleIndex. visibleBoxes walks
 * forward from that index, and as a side effect makes the page with the tallest visible part the
 * current box and recomputes currentMinScale for it. Gesture matrices become a scale plus a
 * viewport origin in toBoxManagerViewArgs, and applyMatrix applies them.
 */
package com.vallezo.android.sdk.geometry.boxmanager

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import com.vallezo.android.sdk.base.utils.Debug
import com.vallezo.android.sdk.data.Size
import com.vallezo.android.sdk.extension.getMatrixScaleX
import com.vallezo.android.sdk.extension.getMatrixScaleY
import com.vallezo.android.sdk.extension.getMatrixTransX
import com.vallezo.android.sdk.extension.getMatrixTransY
import com.vallezo.android.sdk.extension.getMatrixValue
import com.vallezo.android.sdk.extension.getScaleX
import com.vallezo.android.sdk.extension.mapSelfPoint
import com.vallezo.android.sdk.extension.toSimpleNameString
import com.vallezo.android.sdk.geometry.data.BoxFlingArgs
import com.vallezo.android.sdk.geometry.data.BoxInfo
import com.vallezo.android.sdk.geometry.data.BoxInfoScaleArgs
import com.vallezo.android.sdk.geometry.data.BoxManagerViewArgs
import com.vallezo.android.sdk.geometry.data.ContentPageScaleType
import com.vallezo.android.sdk.geometry.data.PageBoundMode
import com.vallezo.android.sdk.geometry.data.PageFlowDirection
import com.vallezo.android.sdk.geometry.data.ScaleMode
import com.vallezo.android.sdk.geometry.extension.alignCenterHorizontal
import com.vallezo.android.sdk.geometry.extension.alignCenterHorizontalIf
import com.vallezo.android.sdk.geometry.extension.alignOrigin
import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.extension.limit
import com.vallezo.android.sdk.geometry.extension.resize
import com.vallezo.android.sdk.geometry.extension.scaleRect
import com.vallezo.android.sdk.geometry.extension.topAlign
import com.vallezo.android.sdk.geometry.navigation.ViewportNavigationKind
import com.vallezo.android.sdk.geometry.navigation.ViewportNavigationSnapshot
import com.vallezo.android.sdk.geometry.navigation.withIntraPageNavigationFields
import com.vallezo.android.sdk.geometry.navigation.ViewportScrollAxis
import com.vallezo.android.sdk.rx.RxScrollerArgs
import range.DisplayScaleRange
import com.vallezo.android.sdk.utils.MathUtils

open class VBoxContinuousManager : BoxManager() {

    override val pageFlowDirection: PageFlowDirection = PageFlowDirection.VERTICAL

    /**
     * Ratio of actual scale to currentMinScale, stored by onScaleChanged; the width-fitting scale
     * modes report this value.
     */
    private var currentDisplayScale = 1f
    /**
     * Computed on each read rather than stored, so it follows later changes to currentMinScale;
     * for example, actualScale 2 and currentMinScale 0.5 give 4.
     */
    private val currentPageDisplayScale: Float
        get() = viewport.actualScale / currentMinScale
    /**
     * Page gap in layout units at the current zoom; for example, gap 10 at scale 1.5 gives 15.
     */
    private val gapWithScale: Float
        get() = gap * viewport.actualScale

    override fun alignCenter() {
        viewport.box.alignCenterHorizontal(boundingRect)
    }

    /**
     * The scale is set before scrolling, so the boxes and the limit rect are already rebuilt for
     * the new scale when scrollTo clamps the viewport.
     */
    override fun applyMatrix(gestureDeltaMatrix: Matrix, displayScaleRange: DisplayScaleRange) {
        toBoxManagerViewArgs(gestureDeltaMatrix, displayScaleRange).let {
            setScale(it.scale)
            scrollTo(it.viewportLeft, it.viewportTop)
        }
    }

    override fun buildViewportNavigationSnapshot(): ViewportNavigationSnapshot {
        return withIntraPageNavigationFields(
            ViewportNavigationSnapshot(
                kind = ViewportNavigationKind.CONTINUOUS_VERTICAL,
                boxes = copyBoxList(),
                viewportRect = viewport.box.copy(),
                viewportLimitRect = viewportLimitRect.copy(),
                currentBoxId = currentBoxId,
                scrollAxis = ViewportScrollAxis.VERTICAL,
                columnCount = 1,
                rowHorizontalOffsetFromVisible = 0f,
                verticalDualLayout = true,
            )
        )
    }

    /**
     * This relies on the boxes being stacked in top-to-bottom order, as onScaleChanged lays them
     * out. After the first intersecting box it collects the contiguous run and stops at the first
     * box that misses. Visible rects are computed against the real viewport, not against
     * documentRectF.
     */
    override fun collectIntersectsVisibleBoxList(documentRectF: RectF): List<BoxInfo> {
        val resultList = mutableListOf<BoxInfo>()
        val firstVisibleIndex = boxIdIndexedList.indexOfFirst {
            RectF.intersects(documentRectF, it.box)
        }
        if (firstVisibleIndex < 0) {
            return resultList
        }
        for (index in firstVisibleIndex until boxIdIndexedList.size) {
            val origin = boxIdIndexedList[index]
            if (RectF.intersects(documentRectF, origin.box)) {
                val duplicate = origin.copy()
                updateToVisibleBox(duplicate)
                resultList.add(duplicate)
            } else {
                break
            }
        }
        return resultList
    }

    /**
     * Probes the area one viewport height below the current one; the previous-page variant below
     * shifts upward instead.
     */
    override fun collectNextViewportVisibleBoxList(): List<BoxInfo> {
        val motion = viewport.box.copy()
        motion.offset(0f, motion.height())
        return collectIntersectsVisibleBoxList(motion)
    }

    override fun collectPrevViewportVisibleBoxList(): List<BoxInfo> {
        val motion = viewport.box.copy()
        motion.offset(0f, -motion.height())
        return collectIntersectsVisibleBoxList(motion)
    }

    /**
     * Moves the viewport to the requested origin and scale, collects boxes there, and restores
     * everything in finally. visibleBoxes overwrites currentBoxId and currentMinScale, which is
     * why those are saved too. For example, actualScale 2 and viewArgs.scale 4 give scaleD 0.5. An
     * exception is printed and swallowed, returning whatever was collected. Visible rects are
     * filled in after the restore, so they refer to the restored viewport.
     */
    override fun collectVisibleBoxList(viewArgs: BoxManagerViewArgs): List<BoxInfo> {
        val fromViewport = viewport.copy()
        val fromFirstVisibleIndex = firstVisibleIndex
        val fromBoxId = currentBoxId
        val fromMinScale = currentMinScale

        val visibleBoxList = mutableListOf<BoxInfo>()
        try {
            val scaleD = fromViewport.actualScale / viewArgs.scale
            viewport.box.offsetTo(viewArgs.viewportLeft, viewArgs.viewportTop)
            viewport.box.scaleRect(scaleD)
            updateFirstVisiblePage()
            visibleBoxList.addAll(visibleBoxes())
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            viewport = fromViewport
            firstVisibleIndex = fromFirstVisibleIndex
            currentMinScale = fromMinScale
            currentBoxId = fromBoxId
        }
        return convertToVisibleBoxList(visibleBoxList)
    }

    /**
     * Mutates the given boxes in place and returns the same list.
     */
    override fun convertToVisibleBoxList(list: List<BoxInfo>): List<BoxInfo> {
        list.forEach {
            updateToVisibleBox(it)
        }
        return list
    }

    override fun copyBoxList(): List<BoxInfo> {
        return boxIdIndexedList.map { it.copy() }.toList()
    }

    /**
     * The limit rect is shrunk by the viewport size because start coordinates are the viewport's
     * top-left corner, which can only travel limit minus viewport size. The faster axis gets
     * friction 1 and the other Float.MAX_VALUE. Equal velocities fall to the vertical branch. The
     * cross-axis start can be restored to the scroll-begin position.
     */
    override fun createRxScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        val scrollerArgs = RxScrollerArgs()
        scrollerArgs.velocityX = args.velocityX
        scrollerArgs.velocityY = args.velocityY
        scrollerArgs.limitRect = viewportLimitRect.copy()

        // @formatter:off
        scrollerArgs.limitRect.right -= viewport.box.width()
        scrollerArgs.limitRect.bottom -= viewport.box.height()
        // @formatter:on

        if (Math.abs(args.velocityX) > Math.abs(args.velocityY)) {
            scrollerArgs.startX = viewport.box.left
            scrollerArgs.startY = if (args.isRestoreScrollBegin) args.scrollBeginY else viewport.box.top
            scrollerArgs.frictionX = 1f
            scrollerArgs.frictionY = Float.MAX_VALUE
            scrollerArgs.flingActionType = if (args.velocityX > 0) RxScrollerArgs.FlingActionType.CONTINUOUS_SCROLL_TO_RIGHT else RxScrollerArgs.FlingActionType.CONTINUOUS_SCROLL_TO_LEFT
        } else {
            scrollerArgs.startX = if (args.isRestoreScrollBegin) args.scrollBeginX else viewport.box.left
            scrollerArgs.startY = viewport.box.top
            scrollerArgs.frictionX = Float.MAX_VALUE
            scrollerArgs.frictionY = 1f
            scrollerArgs.flingActionType = if (args.velocityY > 0) RxScrollerArgs.FlingActionType.CONTINUOUS_SCROLL_TO_BOTTOM else RxScrollerArgs.FlingActionType.CONTINUOUS_SCROLL_TO_TOP
        }
        return scrollerArgs
    }

    /**
     * ACTUAL_SCALE reads the live ratio; both fit modes return the value stored at the last scale
     * change.
     */
    override fun currentDisplayScale(): Float {
        return when (viewport.scaleMode) {
            ScaleMode.ACTUAL_SCALE -> currentPageDisplayScale
            ScaleMode.SCALE_TO_VIEWPORT_WIDTH -> this.currentDisplayScale
            ScaleMode.SCALE_TO_VIEWPORT -> this.currentDisplayScale
        }
    }

    override fun indexOf(id: String): Int {
        return boxIdIndexedList.indexOfId(id)
    }

    override fun initScale(scale: Float) {
        viewport.actualScale = scale
        onScaleChanged(scale)
    }

    /**
     * One unit of slack lets a page whose height matches the viewport after float rounding still
     * count as fitting.
     */
    override fun isViewportFitsCurrentPage(pageBounds: RectF): Boolean {
        return pageBounds.height() <= viewport.height() + 1f
    }

    /**
     * Maps the viewport origin through the matrix, scales the limit and bounding rects by scaleX,
     * clamps and optionally recenters, then appends a translation so the matrix lands on the
     * clamped position. The vertical axis is mapped with scaleX as well, so uniform scaling is
     * assumed.
     */
    override fun loadReboundMatrix(matrix: Matrix): Matrix {
        val reboundViewportLimitRect = viewportLimitRect.copy()
        val rectF = viewport.box.copy()
        val reboundBoundingRect = boundingRect.copy()
        val matrixValues = FloatArray(9)
        matrix.getValues(matrixValues)

        val scaleX = matrixValues[Matrix.MSCALE_X]
        val transX = -matrixValues[Matrix.MTRANS_X]
        val transY = -matrixValues[Matrix.MTRANS_Y]

        val mappedLeft = rectF.left * scaleX + transX
        val mappedTop = rectF.top * scaleX + transY
        rectF.offsetTo(mappedLeft, mappedTop)
        reboundViewportLimitRect.scaleRect(scaleX)
        reboundBoundingRect.scaleRect(scaleX)
        rectF.limit(reboundViewportLimitRect)
        if (!enableFreeMovePaper) {
            rectF.alignCenterHorizontalIf(reboundBoundingRect)
        }

        val rebuildMatrix = Matrix(matrix)
        // For example, with mappedTop at -50 clamped to 0 this adds -50 to the matrix's y
        // translation. Because translations were negated on read, the new mapped top becomes -50 +
        // 50 = 0.
        rebuildMatrix.postTranslate(-(rectF.left - mappedLeft), -(rectF.top - mappedTop))
        return rebuildMatrix
    }

    override fun pageCount(): Int {
        return boxIdIndexedList.size
    }

    /**
     * Any offset is clamped to the limit rect before the first visible page is searched again.
     */
    override fun scrollBy(dx: Float, dy: Float): BoxManager {
        viewport.offset(dx, dy)
        updateFirstVisiblePage()
        return this
    }

    /**
     * An unknown id returns false and leaves the state untouched. Otherwise the viewport origin
     * snaps to the box, and the offset is applied through scrollBy so it is clamped.
     */
    override fun scrollTo(boxId: String, dx: Float, dy: Float): Boolean {
        return boxIdIndexedList.getIndexElementPairWithId(boxId)?.let { (index, box) ->
            firstVisibleIndex = index
            viewport.id = boxId
            viewport.box.alignOrigin(box.box)
            scrollBy(dx, dy)
            true
        } ?: false
    }

    override fun setData(boxList: List<BoxInfo>) {
        boxIdIndexedList.clear()
        boxIdIndexedList.addAll(boxList)
    }

    /**
     * An unchanged scale returns early and skips the full restack of every box.
     */
    override fun setScale(scale: Float) {
        if (viewport.actualScale == scale) {
            return
        }
        viewport.actualScale = scale
        onScaleChanged(scale)
    }

    /**
     * Only sets the rect; it neither clamps the viewport nor updates the first visible page.
     */
    override fun setViewport(viewport: RectF): BoxManager {
        this.viewport.box.set(viewport)
        return this
    }

    /**
     * The gesture scale multiplies the current display scale, is clamped to the range, and is
     * converted back to an actual scale through currentMinScale. For example, display 1.5 with
     * gesture 2 gives 3; the range [1, 2.5] clamps it to 2.5; currentMinScale 0.4 yields 1.0. The
     * viewport's top-left corner is mapped through the same scale and negated translation.
     */
    override fun toBoxManagerViewArgs(gestureDeltaMatrix: Matrix, displayScaleRange: DisplayScaleRange): BoxManagerViewArgs {
        val matrixValues = gestureDeltaMatrix.getMatrixValue()
        val transX = -matrixValues.getMatrixTransX()
        val transY = -matrixValues.getMatrixTransY()
        val scaledMatrix = Matrix()
        scaledMatrix.setScale(matrixValues.getMatrixScaleX(), matrixValues.getMatrixScaleY())
        scaledMatrix.postTranslate(transX, transY)

        val scaleX = scaledMatrix.getScaleX()
        val contentScale = currentDisplayScale() * scaleX
        val clampedDisplayScale = MathUtils.clamp(contentScale, displayScaleRange.lower, displayScaleRange.upper)
        val finalScale = currentMinScale * clampedDisplayScale
        val viewportRect = viewport.box.copy()
        val pointF = PointF(viewportRect.left, viewportRect.top)
        scaledMatrix.mapSelfPoint(pointF)
        return BoxManagerViewArgs(finalScale, pointF.x, pointF.y)
    }

    /**
     * An unknown id falls back to the first page; an empty list leaves everything unchanged. The
     * fit scale is computed on a copy, so the stored box keeps its own scale.
     */
    override fun updateCurrentMinScale(pageId: String) {
        val targetPageId = boxIdIndexedList.getWithId(pageId) ?: boxIdIndexedList.firstOrNull()
        if (targetPageId != null) {
            val boxDuplicate = targetPageId.copy()
            boxDuplicate.scaleMode = viewport.scaleMode
            boxDuplicate.scaleToViewportWithScaleMode(effectiveLayoutViewport())
            currentMinScale = boxDuplicate.actualScale
            this.currentBoxId = boxDuplicate.id
        }
    }

    /**
     * The order matters: the new boxes must be laid out at the preserved scale before the viewport
     * is clamped against the new limits and searched.
     */
    override fun updateDataAndApplyScale(boxList: List<BoxInfo>) {
        setData(boxList)
        applyScalePreservingDisplayScale()
        updateFirstVisiblePage()
    }

    /**
     * NaN boxes are left out of the union but still get centered below. The first valid box seeds
     * the rect, and later ones are unioned in.
     */
    override fun updatePagesBoundingRect() {
        boundingRect.setEmpty()
        // Only the first NaN box dumps its trace
        var traceReported = false
        for ((index, box) in boxIdIndexedList.withIndex()) {
            if (box.isNaNBox()) {
                Debug.w(toSimpleNameString(), "updatePagesBoundingRect, find NANBox, index = $index, ${box.debugString}")
                if (!traceReported) {
                    traceReported = true
                    box.logNaNTrace()
                }
            } else if (boundingRect.isEmpty) {
                boundingRect.set(box.box)
            } else {
                boundingRect.union(box.box)
            }
        }
        // Every box is centered horizontally on the combined bounds, so narrower pages sit in the
        // middle of the column.
        boxIdIndexedList.alignCenter(boundingRect)
        updateLimitRect()
    }

    /**
     * Both fitting types map to the same width-fit mode. In SUB_PAGE bound mode the page margins
     * are left as they are.
     */
    override fun updateScaleType(contentPageScaleType: ContentPageScaleType) {
        viewport.scaleMode = when (contentPageScaleType) {
            ContentPageScaleType.ORIGIN -> ScaleMode.ACTUAL_SCALE
            ContentPageScaleType.SCALE_CONTENT_TO_PAGE -> ScaleMode.SCALE_TO_VIEWPORT_WIDTH
            ContentPageScaleType.SCALE_CONTENT_TO_WIDTH -> ScaleMode.SCALE_TO_VIEWPORT_WIDTH
        }

        if (pageBoundMode == PageBoundMode.SUB_PAGE) {
            return
        }

        updatePageMarginWithScaleMode(viewport.scaleMode)
    }

    override fun updateToVisibleBox(box: BoxInfo) {
        box.updateVisibleRect(this.viewport.box)
    }

    /**
     * The limit rect is rebuilt because in free-move mode it depends on the viewport size; the
     * viewport is then clamped and searched.
     */
    override fun updateViewportSize(size: Size, flag: Boolean) {
        viewport.box.resize(size)
        updateLimitRect()
        updateFirstVisiblePage()
    }

    /**
     * Starts from the index found by search; -1 yields an empty list. A nonzero verCheck ends the
     * walk. Only boxes that truly intersect the viewport are added. maxTallerBox starts empty, so
     * the first intersecting box with positive visible height becomes current, and later ones
     * replace it only if taller.
     */
    override fun visibleBoxes(): List<BoxInfo> {
        val visibleList = mutableListOf<BoxInfo>()
        if (firstVisibleIndex < 0) {
            return visibleList
        }

        val gapWithScale = this.gapWithScale
        val maxTallerBox = RectF()
        for (i in firstVisibleIndex until boxIdIndexedList.size) {
            val cur = boxIdIndexedList[i]
            if (cur.verCheck(viewport, gapWithScale) != 0) {
                break
            }
            val curBox = cur.copy()
            curBox.updateVisibleRect(this.viewport.box)
            if (cur.intersect(viewport)) {
                visibleList.add(curBox)
                updateCurrentBoxInfo(curBox, maxTallerBox) { current, last ->
                    current.height() > last.height()
                }
            }
        }
        return visibleList
    }

    override fun scrollTo(x: Float, y: Float): BoxManager {
        viewport.offsetTo(x, y)
        updateFirstVisiblePage()
        return this
    }

    override fun isEnabledContinuousScroll(): Boolean {
        return true
    }

    /**
     * After recentering, each box's child display rects are refreshed so they follow the moved
     * box.
     */
    private fun List<BoxInfo>.alignCenter(boundingRect: RectF) {
        for (box in this) {
            box.box.alignCenterHorizontal(boundingRect)
            box.updateChildrenDisplayRectF()
        }
    }

    /**
     * Clamping runs first, so when free movement is off, horizontal centering has the final say on
     * the x position.
     */
    private fun limitAndCenterHorizontalIf() {
        viewport.box.limit(viewportLimitRect)
        if (!enableFreeMovePaper) {
            viewport.box.alignCenterHorizontalIf(boundingRect)
        }
    }

    /**
     * The display scale is updated first because BoxInfoScaleArgs reads currentDisplayScale().
     * Positions accumulate in doubles to limit drift over many pages. For example, heights 100 and
     * 200 with a scaled gap of 10 give tops 0 and 110 and bottoms 100 and 310.
     */
    private fun onScaleChanged(scale: Float) {
        currentDisplayScale = scale / currentMinScale
        val gapWithScale = gapWithScale.toDouble()
        val onceScaleArgs = BoxInfoScaleArgs(
            viewport.scaleMode,
            scale,
            viewportSizeRect,
            currentDisplayScale()
        )
        // Stack the pages vertically, separated by the scaled gap
        var tempTop = 0.0
        for ((index, box) in boxIdIndexedList.withIndex()) {
            box.setScale(onceScaleArgs)
            val height = box.height().toDouble()
            if (index > 0) {
                tempTop += gapWithScale
            }
            val tempBottom = height + tempTop
            box.box.top = tempTop.toFloat()
            box.box.bottom = tempBottom.toFloat()
            tempTop = tempBottom
        }
        updatePagesBoundingRect()
    }

    /**
     * Resets to -1 and takes the first box whose verCheck is 0. If none matches and the viewport
     * lies wholly above the first page, its top snaps to that page. If instead its bottom passes
     * the last page, it is moved to end there. Otherwise the index stays -1.
     */
    private fun search() {
        firstVisibleIndex = -1
        if (boxIdIndexedList.size <= 0) {
            return
        }
        val gapWithScale = this.gapWithScale
        for (i in boxIdIndexedList.indices) {
            val cur = boxIdIndexedList[i]
            if (cur.verCheck(viewport, gapWithScale) == 0) {
                firstVisibleIndex = i
                viewport.id = cur.id
                return
            }
        }
        boxIdIndexedList.first().let {
            if (viewport.bottom() < it.top()) {
                firstVisibleIndex = 0
                viewport.id = it.id
                viewport.box.topAlign(it.box)
                return
            }
        }
        boxIdIndexedList.last().let {
            if (viewport.bottom() > it.bottom()) {
                firstVisibleIndex = boxIdIndexedList.size - 1
                viewport.id = it.id
                viewport.moveToBottom(it.bottom())
            }
        }
    }

    /**
     * The box's visible rect is intersected with the viewport at zero origin; no overlap means no
     * change. When the predicate prefers this box, it becomes current, and currentMinScale becomes
     * the fit scale of a copy of it.
     */
    private fun updateCurrentBoxInfo(cur: BoxInfo, maxTallerBox: RectF, predicate: (RectF, RectF) -> Boolean) {
        val copyRect = cur.visibleRect.copy()
        if (!copyRect.intersect(viewport.toZeroOriginRoundRectF())) {
            return
        }
        if (predicate(copyRect, maxTallerBox)) {
            this.currentBoxId = cur.id
            val copyCur = cur.copy()
            copyCur.scaleMode = viewport.scaleMode
            copyCur.scaleToViewportWithScaleMode(effectiveLayoutViewport())
            this.currentMinScale = copyCur.actualScale
            maxTallerBox.set(copyRect)
        }
    }

    /**
     * Clamping must come before the search so the search sees the final viewport position.
     */
    private fun updateFirstVisiblePage() {
        limitAndCenterHorizontalIf()
        search()
    }

    /**
     * Without free movement the viewport is confined to the page bounds. With free movement the
     * bounds grow by one viewport size on each side, then shrink by 300. For example, bounds
     * 0..1000 with an 800-wide viewport become -800..1800, then -500..1500.
     */
    private fun updateLimitRect() {
        viewportLimitRect = RectF(boundingRect)
        if (!enableFreeMovePaper) {
            return
        }
        viewportLimitRect.inset(-viewport.box.width(), -viewport.box.height())
        viewportLimitRect.inset(300f, 300f)
    }

    companion object {
        // the page with the taller visible part wins
        @JvmStatic
        fun compareRects(current: RectF, last: RectF): Boolean = current.height() > last.height()
    }
}
