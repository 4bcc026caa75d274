/*
 * Lays reading pages out two per row along one horizontal strip, and moves a viewport across that
 * strip for scrolling, zooming, flinging and page turns. Each scale change rebuilds
 * containerIdIndexedList, with one container per page pair so that container k covers pages 2k and
 * 2k+1, and rescales and repositions the stored pages inside those containers. Scroll calls move
 * viewport.box and clamp it, either to the current row or only vertically while a discrete
 * transition is set. They then run search, which sets firstVisibleIndex and viewport.id.
 * visibleBoxes builds on that result to choose currentBoxId and its fitting scale, and initScale,
 * the rebound matrix and the fling scroller builders read those values.
 */
package com.vallezo.android.sdk.geometry.boxmanager

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF

import com.vallezo.android.sdk.common.collections.StringIndexedArrayList
import com.vallezo.android.sdk.data.Size
import com.vallezo.android.sdk.extension.getMatrixScaleX
import com.vallezo.android.sdk.extension.getMatrixScaleY
import com.vallezo.android.sdk.extension.getMatrixTransX
import com.vallezo.android.sdk.extension.getMatrixTransY
import com.vallezo.android.sdk.extension.getMatrixValue
import com.vallezo.android.sdk.extension.getScaleX
import com.vallezo.android.sdk.extension.isLastElement
import com.vallezo.android.sdk.extension.mapSelfPoint
import com.vallezo.android.sdk.geometry.data.BoxFlingArgs
import com.vallezo.android.sdk.geometry.data.BoxInfo
import com.vallezo.android.sdk.geometry.data.BoxLayoutDirection
import com.vallezo.android.sdk.geometry.data.BoxManagerViewArgs
import com.vallezo.android.sdk.geometry.data.DiscretePageTurnTransition
import com.vallezo.android.sdk.geometry.data.HorizontalPageTurnAdvance
import com.vallezo.android.sdk.geometry.data.PageFlowDirection
import com.vallezo.android.sdk.geometry.data.PagePerScreen
import com.vallezo.android.sdk.geometry.extension.alignCenterHorizontal
import com.vallezo.android.sdk.geometry.extension.alignOrigin
import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.extension.leftAlign
import com.vallezo.android.sdk.geometry.extension.limitAndCenterIf
import com.vallezo.android.sdk.geometry.extension.limitAndCenterVerticalIf
import com.vallezo.android.sdk.geometry.extension.moveToEnd
import com.vallezo.android.sdk.geometry.extension.resize
import com.vallezo.android.sdk.geometry.extension.rightAlign
import com.vallezo.android.sdk.geometry.extension.scaleRect
import com.vallezo.android.sdk.geometry.extension.unionOrCopy
import com.vallezo.android.sdk.geometry.navigation.ViewportNavigationKind
import com.vallezo.android.sdk.geometry.navigation.ViewportNavigationSnapshot
import com.vallezo.android.sdk.geometry.navigation.withIntraPageNavigationFields
import com.vallezo.android.sdk.rx.RxScrollerArgs
import com.vallezo.android.sdk.utils.MathUtils

import range.DisplayScaleRange

/**
 * Two columns, one container BoxInfo represents two content boxInfo
 * */
class HDualBoxManager : BoxManager() {

    // two boxInfo per container, no more
    private val columnCount: Int = 2
    /**
     * Gap between containers in scaled layout units. updateGapWithScale resets it to 0 on every
     * scale change, so the horCheck scans in visibleBoxes, visibleContainerBoxes and search all
     * receive 0.
     */
    private var gapWithScale: Float = 0f
    /**
     * Which x direction counts as reading forward. It sets the sign of the pre-render viewport
     * offset and the row delta used by the next and prev screen builders. It also decides whether
     * a positive or a negative horizontal fling velocity means next.
     */
    var horizontalPageTurnAdvance: HorizontalPageTurnAdvance =
        HorizontalPageTurnAdvance.TOWARD_POSITIVE_X
    /**
     * Zoom relative to currentMinScale, the scale at which the current page just fits its slot.
     * The absolute scale equals currentMinScale times this value, and initScale keeps it at or
     * above minDisplayScale.
     */
    private var currentDisplayScale: Float = 1.0f
    /**
     * One container per page pair, looked up by id and rebuilt from scratch in onScaleChanged.
     * Container index k spans pages 2k and 2k+1, and its id is the index of its first page written
     * as text.
     */
    private val containerIdIndexedList: StringIndexedArrayList<BoxInfo> = StringIndexedArrayList({ it.id })
    override val pageFlowDirection: PageFlowDirection = PageFlowDirection.HORIZONTAL

    /**
     * Converts an absolute scale into a display scale and rebuilds the layout. The current page's
     * fitting scale is computed first because the ratio depends on it. With currentMinScale 0.5,
     * scale 0.25 gives display scale 0.5; that is below 1.0, so it becomes 1.0 and
     * viewport.actualScale becomes 0.5. Scale 1.0 gives display scale 2.0 and is stored as given.
     * onScaleChanged must come last, because the layout is built from currentDisplayScale and not
     * from its argument.
     */
    override fun initScale(scale: Float) {
        updateCurrentMinScale(currentBoxId)
        currentDisplayScale = scale / currentMinScale
        val minDisplayScale = minDisplayScale()
        if (currentDisplayScale < minDisplayScale) {
            currentDisplayScale = minDisplayScale
            viewport.actualScale = currentMinScale * minDisplayScale
        } else {
            viewport.actualScale = scale
        }
        updateGapWithScale()
        onScaleChanged(scale)
    }

    /**
     * Index within the page list, not the container list; the row of a page is this index divided
     * by 2.
     */
    override fun indexOf(id: String): Int {
        return boxIdIndexedList.indexOfId(id)
    }

    /**
     * Replaces only the page list. Containers, bounds and scale stay as they were until initScale
     * or applyScalePreservingDisplayScale runs, as it does in updateDataAndApplyScale.
     */
    override fun setData(boxList: List<BoxInfo>) {
        boxIdIndexedList.clear()
        boxIdIndexedList.addAll(boxList)
    }

    /**
     * Copies the rectangle into the existing viewport box without clamping or searching, so
     * firstVisibleIndex keeps its old value until the next scroll or scale call.
     */
    override fun setViewport(viewport: RectF): BoxManager {
        this.viewport.box.set(viewport)
        return this@HDualBoxManager
    }

    override fun currentDisplayScale(): Float {
        return currentDisplayScale
    }

    override fun pagePerScreen(): PagePerScreen {
        return PagePerScreen.DOUBLE
    }

    /**
     * Computes which pages would be visible for the viewport origin and scale in viewArgs without
     * keeping any change. The viewport is moved to the given origin and scaled by actualScale /
     * viewArgs.scale; for example, 2.0 / 4.0 gives 0.5. It is then clamped and searched the same
     * way a live scroll would be.
     */
    override fun collectVisibleBoxList(viewArgs: BoxManagerViewArgs): List<BoxInfo> {
        val tmpViewport = viewport.copy()
        val tmpFirstVisibleIndex = firstVisibleIndex
        val tmpCurrentBox = currentBoxId
        val tmpMinScale = currentMinScale
        val boxInfoList = mutableListOf<BoxInfo>()
        try {
            val applyScaleRatio: Float = tmpViewport.actualScale / viewArgs.scale
            viewport.box
                .offsetTo(viewArgs.viewportLeft, viewArgs.viewportTop)
            viewport.box.scaleRect(applyScaleRatio)
            updateFirstVisiblePage()
            boxInfoList.addAll(visibleBoxes())
        } catch (e: Throwable) {
            // A caught exception is only printed, and the list stays empty. The finally block
            // still puts back the saved viewport, firstVisibleIndex, currentMinScale and
            // currentBoxId.
            e.printStackTrace()
        } finally {
            viewport = tmpViewport
            firstVisibleIndex = tmpFirstVisibleIndex
            currentMinScale = tmpMinScale
            currentBoxId = tmpCurrentBox
        }
        // Visible rects are recomputed after the restore, so they are measured against the live
        // viewport rather than the probed one.
        return convertToVisibleBoxList(boxInfoList)
    }

    /**
     * Pages to pre-render for the following screen. When the index-based check passes, the next
     * page pair is picked from currentBoxId. Otherwise a copy of the viewport is shifted one
     * page-turn step in the reading direction, and every page intersecting that copy is returned;
     * the real viewport does not move.
     */
    override fun collectNextViewportVisibleBoxList(): List<BoxInfo> {
        if (shouldCollectAdjacentContainerByIndexForPreRender()) {
            return collectAdjacentContainerViewportVisibleBoxList(towardNext = true)
        }
        val tmpViewportRect = viewport.box.copy()
        tmpViewportRect.offset(
            viewportStepXForPageTurn(horizontalPageTurnAdvance, tmpViewportRect.width()),
            0f
        )
        return collectIntersectsVisibleBoxList(tmpViewportRect)
    }

    /**
     * Mirror of the next-screen collection: the same index-based path with towardNext false, or
     * the viewport copy shifted by the negated step.
     */
    override fun collectPrevViewportVisibleBoxList(): List<BoxInfo> {
        if (shouldCollectAdjacentContainerByIndexForPreRender()) {
            return collectAdjacentContainerViewportVisibleBoxList(towardNext = false)
        }
        val tmpViewportRect = viewport.box.copy()
        tmpViewportRect.offset(
            -viewportStepXForPageTurn(horizontalPageTurnAdvance, tmpViewportRect.width()),
            0f
        )
        return collectIntersectsVisibleBoxList(tmpViewportRect)
    }

    /**
     * Absolute move of the viewport origin, followed by clamping and search, so the final position
     * can differ from (x, y).
     */
    override fun scrollTo(x: Float, y: Float): BoxManager {
        viewport.box.offsetTo(x, y)
        updateFirstVisiblePage()
        return this@HDualBoxManager
    }

    /**
     * Relative move; like scrollTo, it clamps and then refreshes firstVisibleIndex and
     * viewport.id.
     */
    override fun scrollBy(deltaX: Float, deltaY: Float): BoxManager {
        viewport.offset(deltaX, deltaY)
        updateFirstVisiblePage()
        return this@HDualBoxManager
    }

    /**
     * Places the viewport on the row that holds boxId, and returns false when the id or its row is
     * unknown. The row index is the page index divided by 2, so page 5 lands on row 2 with pages 4
     * and 5. A row no wider than the viewport is centered horizontally, and only y is applied. For
     * a wider row with x and y both 0, the start edge is shown. Otherwise the viewport origin goes
     * to the row origin, is moved by (x, y), and is pulled back if more than one container ends up
     * visible.
     */
    override fun scrollTo(boxId: String, x: Float, y: Float): Boolean {
        val nearestVisibleBoxInfo = boxIdIndexedList.getIndexElementPairWithId(boxId)
            ?: return false
        // Set before any geometry work so that clamping and search start from the target row.
        firstVisibleIndex = nearestVisibleBoxInfo.first
        viewport.id = boxId
        currentBoxId = boxId
        val targetRowIndex = firstVisibleIndex / columnCount
        val targetRowDisplayRectF = getRowDisplayRectF(targetRowIndex) ?: return false
        val targetDisplayRectF = getTargetDisplayRectF(targetRowDisplayRectF)
        // getTargetDisplayRectF spans the viewport width and the row height, so aligning it and
        // then moving the viewport origin onto it fixes both axes in one step.
        if (targetRowDisplayRectF.width() <= viewport.width()) {
            targetDisplayRectF.alignCenterHorizontal(targetRowDisplayRectF)
            viewport.box.alignOrigin(targetDisplayRectF)
            scrollBy(0f, y)
            return true
        }
        // Both zero means no offset inside the page was asked for, so the start edge of the row is
        // shown: left for LTR geometry, right for RTL.
        if (x == 0f && y == 0f) {
            if (geometryRtlFlag()) {
                targetDisplayRectF.rightAlign(targetRowDisplayRectF)
            } else {
                targetDisplayRectF.leftAlign(targetRowDisplayRectF)
            }
            viewport.box.alignOrigin(targetDisplayRectF)
            updateFirstVisiblePage()
        } else {
            viewport.box.alignOrigin(targetRowDisplayRectF)
            scrollBy(x, y)
            reboundViewportEnsureSingleDisplayContainerAfterScroll(targetRowDisplayRectF)
        }
        return true
    }

    /**
     * With no discrete transition, the viewport is clamped and centered on the current row on both
     * axes. With any transition, only the vertical axis is limited, and the horizontal position is
     * left to the transition.
     */
    override fun alignCenter() {
        if (discretePageTurnTransition == DiscretePageTurnTransition.NONE) {
            limitAndCenterCurrentDisplayRectF()
            return
        }
        limitAndCenterVerticalIf()
    }

    /**
     * Applies a gesture delta matrix while keeping the same page under the same spot on screen.
     * The first visible page is captured before rescaling, with its visible rect mapped through
     * the matrix. The new scale then rebuilds the layout, and the viewport is moved back onto that
     * page at the negated mapped left and top. With no visible page, the mapped viewport origin is
     * used instead.
     */
    override fun applyMatrix(gestureDeltaMatrix: Matrix, displayScaleRange: DisplayScaleRange) {
        val tmpViewportFirstVisibleBoxInfo = getFirstVisibleBoxInfoWithMatrix(gestureDeltaMatrix)
        val viewArgs = toBoxManagerViewArgs(gestureDeltaMatrix, displayScaleRange)
        setScale(viewArgs.scale)
        if (tmpViewportFirstVisibleBoxInfo == null) {
            scrollTo(viewArgs.viewportLeft, viewArgs.viewportTop)
        } else {
            // restore viewport first visible boxInfo
            scrollTo(
                tmpViewportFirstVisibleBoxInfo.id,
                -tmpViewportFirstVisibleBoxInfo.visibleRect.left,
                -tmpViewportFirstVisibleBoxInfo.visibleRect.top
            )
        }
        // visibleBoxes runs again here so that currentBoxId names the page now most visible before
        // the clamp picks its row.
        updateCurrentBoxId()
        limitAndCenterCurrentDisplayRectF()
        updateFirstVisiblePage()
    }

    /**
     * Returns a copy of matrix, translated so that the viewport it implies stays inside the
     * current row scaled by the matrix's x scale. The implied origin is the negated translation
     * plus the viewport origin times that scale. With scale 2, x translation -100 and viewport
     * left 50, left is 100 + 100 = 200. If limitAndCenterIf moves it to 180, the copy gets
     * postTranslate(20, 0). The input is returned unchanged when there is no current row.
     */
    override fun loadReboundMatrix(matrix: Matrix): Matrix {
        val targetDisplayRectF = getCurrentRowDisplayRectF() ?: return matrix
        val boundingRect = targetDisplayRectF.copy()
        val viewportRect = viewport.box.copy()
        val targetRect = targetDisplayRectF.copy()
        val values = FloatArray(9)
        matrix.getValues(values)

        val displayRateX = values[Matrix.MSCALE_X]

        val tx = -values[Matrix.MTRANS_X]
        val ty = -values[Matrix.MTRANS_Y]

        val left = tx + viewportRect.left * displayRateX
        val top = ty + viewportRect.top * displayRateX

        viewportRect.offsetTo(left, top)
        // Both the bounding rectangle and the target rectangle are the current row, so the
        // viewport is limited to that row alone.
        boundingRect.scaleRect(displayRateX)
        targetRect.scaleRect(displayRateX)
        viewportRect.limitAndCenterIf(boundingRect, targetRect)
        val reboundMatrix = Matrix(matrix)
        reboundMatrix.postTranslate(-(viewportRect.left - left), -(viewportRect.top - top))
        return reboundMatrix
    }

    /**
     * Every scale goes through initScale, so it is clamped to minDisplayScale and always triggers
     * a full relayout.
     */
    override fun setScale(scale: Float) {
        initScale(scale)
    }

    /**
     * Order matters here. The new pages must be in place before the scale pass lays them out, and
     * the visible-page search needs the rebuilt containers.
     */
    override fun updateDataAndApplyScale(boxList: List<BoxInfo>) {
        setData(boxList)
        applyScalePreservingDisplayScale()
        updateFirstVisiblePage()
    }

    /**
     * Turns a gesture matrix into a target scale and viewport origin. The matrix's scales are kept
     * and its translation is negated. The display scale times the x scale is clamped to the range.
     * For example, 1.5 times 2 gives 3, which clamps into [1, 2.5] as 2.5, and with
     * currentMinScale 0.4 the final scale is 1.0. The viewport's top-left is mapped with the
     * unclamped gesture scale.
     */
    override fun toBoxManagerViewArgs(gestureDeltaMatrix: Matrix, displayScaleRange: DisplayScaleRange): BoxManagerViewArgs {
        val matrixValue = gestureDeltaMatrix.getMatrixValue()
        val currentMatrixTranX = -matrixValue.getMatrixTransX()
        val currentMatrixTranY = -matrixValue.getMatrixTransY()
        val currentMatrix = Matrix()
        currentMatrix.setScale(matrixValue.getMatrixScaleX(), matrixValue.getMatrixScaleY())
        currentMatrix.postTranslate(currentMatrixTranX, currentMatrixTranY)
        val displayRate = currentDisplayScale() * currentMatrix.getScaleX()
        val realRate = MathUtils.clamp(
            displayRate,
            displayScaleRange.lower,
            displayScaleRange.upper
        )
        val finalScale = currentMinScale * realRate
        val originViewportRectF = viewport.box.copy()
        val leftTopPoint = PointF(originViewportRectF.left, originViewportRectF.top)
        currentMatrix.mapSelfPoint(leftTopPoint)
        return BoxManagerViewArgs(finalScale, leftTopPoint.x, leftTopPoint.y)
    }

    /**
     * Without preservation, the viewport is only resized and clamped, keeping its origin and
     * scale. With preservation, the first visible page's id, absolute scale and offset inside the
     * viewport are recorded before resizing. initScale then recomputes the fitting scale for the
     * new size and relayouts, and scrollTo puts that page back at the same offset. With nothing
     * visible, the current page id, the viewport scale and a zero offset are used.
     */
    override fun updateViewportSize(size: Size, preserveVisibleContent: Boolean) {
        if (preserveVisibleContent == false) {
            viewport.box.resize(size)
            updateLimitRect()
            updateFirstVisiblePage()
        } else {
            // visible boxInfo may be updated .
            // scale, first visible box id, x , y offset
            var targetScale = viewport.actualScale
            var targetId = currentBoxId
            var offsetX = 0f
            var offsetY = 0f
            val firstVisibleBox = visibleBoxes().firstOrNull()
            if (firstVisibleBox != null) {
                targetId = firstVisibleBox.id
                targetScale = firstVisibleBox.actualScale
                offsetX = -firstVisibleBox.visibleRect.left
                offsetY = -firstVisibleBox.visibleRect.top
            }
            viewport.box.resize(size)
            // restore scale, id, x, y
            initScale(targetScale)
            scrollTo(targetId, offsetX, offsetY)
        }
    }

    /**
     * Returns copies of the pages in containers that overlap the viewport, each with its visible
     * rect set against the viewport. It also changes state along the way: currentBoxId becomes the
     * page of the row with the widest visible part, and currentMinScale and viewport.actualScale
     * follow that page. Returns empty when search found no visible row.
     */
    override fun visibleBoxes(): List<BoxInfo> {
        val tmpVisibleBoxList: MutableList<BoxInfo> = mutableListOf()
        if (firstVisibleIndex < 0) {
            return tmpVisibleBoxList
        }
        val gap = gapWithScale()
        // Widest visible row found so far in this pass, shared across rows, so a later row wins
        // only if it is strictly wider.
        val tmpBoxFlatRectF = RectF()
        // The scan starts at the container of the first visible page; page 6 gives container 3. A
        // non-zero horCheck ends it, while a container that passes horCheck but does not overlap
        // the viewport width is skipped.
        for (index in firstVisibleIndex / columnCount until containerIdIndexedList.size) {
            val containerBoxInfo = containerIdIndexedList[index]
            if (containerBoxInfo.horCheck(viewport, gap) != 0) {
                break
            }
            // 不和宽压
            if (containerBoxInfo.isVisibleIntersectWidth(viewport).not()) {
                log("not visible width")
                continue
            }
            val singleRowVisibleBoxList = mutableListOf<BoxInfo>()
            // left BoxInfo
            val leftBoxInfo = boxIdIndexedList[columnCount * index]
            addVisibleBox(leftBoxInfo, singleRowVisibleBoxList)
            // right boxInfo
            val rightBoxInfo: BoxInfo? = boxIdIndexedList.getOrNull(
                columnCount * index + 1
            )
            if (rightBoxInfo != null) {
                addVisibleBox(rightBoxInfo, singleRowVisibleBoxList)
            }
            // Every row may claim currentBoxId, and the shared accumulator keeps the page of the
            // widest row.
            updateCurrentBoxInfo(singleRowVisibleBoxList, tmpBoxFlatRectF)
            tmpVisibleBoxList += singleRowVisibleBoxList
        }
        // Runs after the loop because currentBoxId may have changed inside it.
        updateCurrentMinScale(currentBoxId)
        updateViewportActualScale()
        if (DEBUG_LOG) {
            log("visibleBoxInfo size = ${tmpVisibleBoxList.size}")
        }
        return tmpVisibleBoxList
    }

    /**
     * Copies of the pages that intersect documentRectF, with visible rects updated against the
     * live viewport rather than documentRectF. The first intersecting page is found by a full
     * scan. From there, pages are checked two at a time, so when that page is the second of a row
     * the pairs straddle rows. The walk stops at the first pair with no intersection. Returns
     * empty when nothing intersects.
     */
    override fun collectIntersectsVisibleBoxList(documentRectF: RectF): List<BoxInfo> {
        val intersectsBoxList = mutableListOf<BoxInfo>()
        val firstVisibleBoxIndex = boxIdIndexedList.indexOfFirst { item ->
            RectF.intersects(documentRectF, item.box)
        }
        if (firstVisibleBoxIndex < 0) {
            return intersectsBoxList
        }
        val downTo = firstVisibleBoxIndex until boxIdIndexedList.size step columnCount
        for (index in downTo) {
            val leftBoxInfo: BoxInfo = boxIdIndexedList[index]
            val rightBoxInfo: BoxInfo? = boxIdIndexedList.getOrNull(index + 1)
            var actualIntersect = addIntersectBoxInfo(documentRectF, leftBoxInfo, intersectsBoxList)
            // 判断右侧的BoxInfo是否和vp相交
            if (rightBoxInfo != null) {
                val rightIntersect = addIntersectBoxInfo(documentRectF, rightBoxInfo, intersectsBoxList)
                actualIntersect = actualIntersect || rightIntersect
            }
            if (actualIntersect.not()) {
                break
            }
        }
        return intersectsBoxList
    }

    /**
     * Counts pages, not rows: five pages give 5, while only 3 containers exist.
     */
    override fun pageCount(): Int {
        return boxIdIndexedList.size
    }

    /**
     * Computes the scale at which a page fits its slot by scaling a copy, so the stored page is
     * not moved. An unknown id falls back to the first page, and an empty list leaves everything
     * unchanged. An even index that is also the last page, such as index 4 of 5 pages, fits the
     * whole layout viewport. Other even indexes fit the left half in LTR or the right half in RTL,
     * and odd indexes take the other half. currentBoxId is rewritten, so an unknown id becomes the
     * first page's id.
     */
    override fun updateCurrentMinScale(pageId: String) {
        var currentBoxInfo: BoxInfo? = boxIdIndexedList.getWithId(pageId)
        if (currentBoxInfo == null) {
            currentBoxInfo = boxIdIndexedList.firstOrNull()
        }
        if (currentBoxInfo == null) {
            return
        }
        val currentBoxIndex = boxIdIndexedList.indexOfId(currentBoxInfo.id)
        // An even index means the page opens a row; the name refers to a row that may hold only
        // this page.
        val isSinglePage = currentBoxIndex % columnCount == 0
        val isLeft = if (layoutDirection == BoxLayoutDirection.LTR) {
            isSinglePage
        } else {
            // RTL: the first box of a row sits in the right viewport
            isSinglePage.not()
        }
        if (isSinglePage && boxIdIndexedList.isLastElement(currentBoxIndex)) {
            val baseViewport = effectiveLayoutViewport()
            val currentBoxInfoWithoutMapRect = currentBoxInfo.copy()
            currentBoxInfoWithoutMapRect.scaleToViewportWithAspectScaleCheck(baseViewport)
            currentMinScale = currentBoxInfoWithoutMapRect.actualScale
        } else if (isLeft) {
            val leftViewportRectF = getLeftViewportRectF()
            val currentBoxInfoWithoutMapRect = currentBoxInfo.copy()
            currentBoxInfoWithoutMapRect.scaleToViewportWithAspectScaleCheck(leftViewportRectF)
            currentMinScale = currentBoxInfoWithoutMapRect.actualScale
        } else {
            val rightViewportRectF = getRightViewportRectF()
            val currentBoxInfoWithoutMapRect = currentBoxInfo.copy()
            currentBoxInfoWithoutMapRect.scaleToViewportWithAspectScaleCheck(rightViewportRectF)
            currentMinScale = currentBoxInfoWithoutMapRect.actualScale
        }
        currentBoxId = currentBoxInfo.id
    }

    /**
     * Each page is copied so callers can keep the list across relayouts, which rescale and move
     * the stored pages.
     */
    override fun copyBoxList(): List<BoxInfo> {
        val tmpBoxList = mutableListOf<BoxInfo>()
        boxIdIndexedList.forEach {
            tmpBoxList.add(it.copy())
        }
        return tmpBoxList.toList()
    }

    /**
     * The bounding rect is the union of the containers, not of the pages, so it includes any width
     * a container adds beyond its pages. The viewport limit is then reset to it.
     */
    override fun updatePagesBoundingRect() {
        boundingRect.setEmpty()
        containerIdIndexedList.forEachIndexed { _, boxInfo ->
            if (boundingRect.isEmpty) {
                boundingRect.set(boxInfo.box)
            } else {
                boundingRect.union(boxInfo.box)
            }
        }
        updateLimitRect()
    }

    /**
     * Changes box in place, so callers pass copies when the stored page must stay as it is.
     */
    override fun updateToVisibleBox(box: BoxInfo) {
        box.updateVisibleRect(viewport.box)
    }

    /**
     * Updates the given items in place and returns the same list object.
     */
    override fun convertToVisibleBoxList(list: List<BoxInfo>): List<BoxInfo> {
        list.forEach { updateToVisibleBox(it) }
        return list
    }

    /**
     * Snapshot with copied pages, viewport and limit rect. The column count of 2 lets consumers
     * group the pages into rows.
     */
    override fun buildViewportNavigationSnapshot(): ViewportNavigationSnapshot {
        return withIntraPageNavigationFields(
            ViewportNavigationSnapshot(
                ViewportNavigationKind.DUAL_COLUMN_HORIZONTAL_LAYOUT,
                copyBoxList(),
                viewport.box.copy(),
                viewportLimitRect.copy(),
                currentBoxId,
                null,
                columnCount,
                0f,
                false,
            )
        )
    }

    /**
     * Always false, and assignments are ignored.
     */
    override var enableFreeMovePaper: Boolean
        get() = false
        // prevent setting
        set(_) {
        }

    /**
     * Reports no continuous scroll; pages are reached row by row.
     */
    override fun isEnabledContinuousScroll(): Boolean {
        return false
    }

    /**
     * Lower bound for currentDisplayScale, so zoom stays at or above the fit of the current page.
     */
    fun minDisplayScale(): Float {
        return 1.0f
    }

    /**
     * Decides whether pre-render neighbors are picked by row index. Any of these selects the index
     * path: a missing or empty current row, a row no wider than the viewport plus 1, or a row
     * wider than the viewport.
     */
    private fun shouldCollectAdjacentContainerByIndexForPreRender(): Boolean {
        val currentPageBounds = currentPageScrollBounds() ?: return true
        if (currentPageBounds.isEmpty) return true
        val fitsViewport = isViewportFitsCurrentPage(currentPageBounds)
        val scrollbarRequiredByContentOverflow = currentPageBounds.width() > viewport.width()
        return fitsViewport || scrollbarRequiredByContentOverflow
    }

    /**
     * The gap is not scaled; it is set back to 0 on each initScale.
     */
    private fun updateGapWithScale() {
        gapWithScale = 0f
    }

    private fun gapWithScale(): Float {
        return gapWithScale
    }

    /**
     * Left half of the layout viewport, with the gap taken off its right side. For a 1000-wide
     * viewport at left 0 and gap 10, the slot runs 0 to 490 and the right slot runs 510 to 1000,
     * so the halves are 2 × gap apart.
     */
    private fun getLeftViewportRectF(): RectF {
        val baseViewport = effectiveLayoutViewport()
        return RectF(
            baseViewport.left,
            baseViewport.top,
            baseViewport.left + baseViewport.width() / 2 - gap,
            baseViewport.bottom
        )
    }

    private fun getRightViewportRectF(): RectF {
        val baseViewport = effectiveLayoutViewport()
        return RectF(
            baseViewport.left + baseViewport.width() / 2 + gap,
            baseViewport.top,
            baseViewport.right,
            baseViewport.bottom
        )
    }

    /**
     * 内容整体缩放, 处理GAP
     * */
    private fun onScaleChanged(scale: Float) {
        // Containers are rebuilt from scratch, and the stored pages are rescaled and moved in
        // place, so any earlier page rectangle no longer matches.
        containerIdIndexedList.clear()
        // The layout uses the display scale rather than the absolute scale passed in, and the
        // base, left and right slots are all scaled by it.
        val vpActualScale = currentDisplayScale()

        val baseViewportRectF = effectiveLayoutViewport()
        baseViewportRectF.scaleRect(vpActualScale)
        val leftViewportRectF = getLeftViewportRectF()
        leftViewportRectF.scaleRect(vpActualScale)
        val rightViewportRectF = getRightViewportRectF()
        rightViewportRectF.scaleRect(vpActualScale)
        // Running x at which the next container starts, kept as a double and converted for each
        // use.
        var offsetXOfVirtualPage = 0.0
        // One pass per row, where i is the index of the row's first page.
        for (i in 0 until boxIdIndexedList.size step columnCount) {
            // 内容左右拼接
            val leftBoxInfo = BoxInfo(i.toString(), baseViewportRectF.copy())
            // 理论上VP的宽度
            leftBoxInfo.actualScale = vpActualScale
            // Container width starts at the scaled viewport width and grows only if the pages
            // together are wider.
            var actualLeftBoxWidth = leftBoxInfo.box.width().toDouble()
            // This is the stored page entry, so the scaling and offsets below change
            // boxIdIndexedList directly.
            val copyRealBoxInfo = boxIdIndexedList[i]
            // Gap右侧第一个BoxInfo, 左边适配方式
            val rightBoxInfo = boxIdIndexedList.getOrNull(i + 1)
            val leftBoxInscribeRect = RectF()
            val isLeftToRightLayout = layoutDirection == BoxLayoutDirection.LTR
            // 左侧需要适配左侧
            if (rightBoxInfo != null) {
                // With two pages, LTR puts the first page in the left slot pressed against the
                // middle, and the second in the right slot pressed against the middle. RTL swaps
                // the slots, so the first page sits on the right.
                if (isLeftToRightLayout) {
                    // 左侧BoxInfo缩放到rectF
                    copyRealBoxInfo.scaleToViewportWithAspectScaleCheck(leftViewportRectF, false)
                    // 右侧对齐
                    copyRealBoxInfo.box.rightAlign(leftViewportRectF)
                } else {
                    copyRealBoxInfo.scaleToViewportWithAspectScaleCheck(rightViewportRectF, false)
                    copyRealBoxInfo.box.leftAlign(rightViewportRectF)
                }
            } else {
                // 左侧填充
                copyRealBoxInfo.scaleToViewportWithAspectScaleCheck(baseViewportRectF, false)
            }
            // A lone last page fills the whole scaled base slot instead. Every page is then
            // shifted by the container's start x.
            copyRealBoxInfo.box.offset(offsetXOfVirtualPage.toFloat(), 0f)
            // Called after the offset so that it sees the page's final box.
            copyRealBoxInfo.updateChildrenDisplayRectF()
            leftBoxInscribeRect.set(copyRealBoxInfo.box)

            rightBoxInfo?.let { notNullRightBoxInfo ->
                if (isLeftToRightLayout) {
                    notNullRightBoxInfo.scaleToViewportWithAspectScaleCheck(rightViewportRectF, false)
                    notNullRightBoxInfo.box.leftAlign(rightViewportRectF)
                } else {
                    notNullRightBoxInfo.scaleToViewportWithAspectScaleCheck(leftViewportRectF, false)
                    notNullRightBoxInfo.box.rightAlign(leftViewportRectF)
                }
                notNullRightBoxInfo.box.offset(offsetXOfVirtualPage.toFloat(), 0f)
                notNullRightBoxInfo.updateChildrenDisplayRectF()

                // The union of both pages gives the row's content extent.
                leftBoxInscribeRect.unionOrCopy(notNullRightBoxInfo.box)
            }

            val boxWidth = leftBoxInscribeRect.width().toDouble()
            // Widths are compared after rounding to whole units. A union of 1000.4 against a slot
            // of 1000 keeps 1000, while 1000.6 rounds to 1001 and widens the container to 1000.6.
            if (Math.rint(boxWidth) > Math.rint(actualLeftBoxWidth)) {
                leftBoxInfo.box.right = boxWidth.toFloat()
                actualLeftBoxWidth = boxWidth
            }
            // The container spans from the running x to the running x plus its width, with the
            // vertical extent of the pages' union. The next row starts where this one ends, so
            // widths 1000 and 1200 give containers 0 to 1000 and 1000 to 2200.
            leftBoxInfo.box.left = offsetXOfVirtualPage.toFloat()
            leftBoxInfo.box.top = leftBoxInscribeRect.top
            offsetXOfVirtualPage += actualLeftBoxWidth
            leftBoxInfo.box.right = offsetXOfVirtualPage.toFloat()
            leftBoxInfo.box.bottom = leftBoxInscribeRect.bottom
            containerIdIndexedList.add(leftBoxInfo)
        }
        // Bounds and the viewport limit are recomputed from the new containers.
        updatePagesBoundingRect()
    }

    private fun geometryRtlFlag(): Boolean = isBoxGeometryRtl(layoutDirection)

    /**
     * The stored page is copied before its visible rect is set, so visibleBoxes never edits page
     * entries.
     */
    private fun addVisibleBox(boxInfo: BoxInfo, singleRowVisibleBoxList: MutableList<BoxInfo>) {
        val copyBoxInfo = boxInfo.copy()
        copyBoxInfo.updateVisibleRect(viewport.box)
        singleRowVisibleBoxList.add(copyBoxInfo)
    }

    /**
     * Returns whether the page intersects, so the caller can stop at the first pair with no hit.
     */
    private fun addIntersectBoxInfo(vpRectF: RectF, boxInfo: BoxInfo, intersectsBoxList: MutableList<BoxInfo>): Boolean {
        val isIntersect = RectF.intersects(vpRectF, boxInfo.box)
        if (isIntersect) {
            val copyBoxInfo = boxInfo.copy()
            updateToVisibleBox(copyBoxInfo)
            intersectsBoxList.add(copyBoxInfo)
        }
        return isIntersect
    }

    /**
     * Zero-origin copy of the viewport, shrunk by half the gap on every side. The current-page
     * choice intersects visible rects with this rectangle.
     */
    private fun getViewportRectWithPadding(): RectF {
        val viewportRectF = viewport.toZeroOriginRoundRectF()
        viewportRectF.inset(gap / 2.0f, gap / 2.0f)
        return viewportRectF
    }

    /**
     * Makes this row's page the current one only if two things hold. The row's visible part must
     * overlap the padded viewport, and it must be strictly wider than the best row seen so far in
     * this pass; tmpBoxFlatRectF then records it. With rows of visible width 300 and then 500, the
     * second row wins; equal widths keep the earlier row.
     */
    private fun updateCurrentBoxInfo(singlePageVisibleBoxList: MutableList<BoxInfo>, tmpBoxFlatRectF: RectF) {
        if (singlePageVisibleBoxList.isEmpty()) {
            return
        }
        val leftBoxInfo = singlePageVisibleBoxList.first()
        val rightBoxInfo = singlePageVisibleBoxList.getOrNull(1)
        val flatRowVisibleRectF = getRowVisibleRectF(leftBoxInfo, rightBoxInfo)
        // 当前屏不相交, 预加载内容
        val viewportRectWithPadding = getViewportRectWithPadding()
        // intersect also trims the row rect to the overlap, so the width compared below is the
        // width actually on screen.
        if (flatRowVisibleRectF.intersect(viewportRectWithPadding).not()) {
            return
        }
        if (flatRowVisibleRectF.width() > tmpBoxFlatRectF.width()) {
            val currentBoxInfo = computeCurrentBox(leftBoxInfo, rightBoxInfo)
            currentBoxId = currentBoxInfo.id
            tmpBoxFlatRectF.set(flatRowVisibleRectF)
        }
    }

    private fun getRowVisibleRectF(leftBoxInfo: BoxInfo, rightBoxInfo: BoxInfo?): RectF {
        val flatRowVisibleRectF = leftBoxInfo.visibleRect.copy()
        if (rightBoxInfo != null) {
            return flatRowVisibleRectF.unionOrCopy(rightBoxInfo.visibleRect)
        }
        return flatRowVisibleRectF
    }

    /**
     * Chooses between the two pages of one row by their widths after trimming to the padded
     * viewport. A page that does not overlap at all loses. When both overlap, the second page wins
     * only if it is strictly wider, so 250 against 250 keeps the first.
     */
    private fun computeCurrentBox(leftBoxInfo: BoxInfo, rightBoxInfo: BoxInfo?): BoxInfo {
        if (rightBoxInfo == null) {
            return leftBoxInfo
        }
        // 视图范围
        val viewportRectWithPadding = getViewportRectWithPadding()
        val copyRightVisibleRect = rightBoxInfo.visibleRect.copy()
        // 相交
        val realIntersect = copyRightVisibleRect.intersect(viewportRectWithPadding)
        if (realIntersect.not()) {
            return leftBoxInfo
        }
        val copyLeftVisibleRect = leftBoxInfo.visibleRect.copy()
        val leftIntersect = copyLeftVisibleRect.intersect(viewportRectWithPadding)
        if (leftIntersect.not()) {
            return rightBoxInfo
        }
        if (copyRightVisibleRect.width() > copyLeftVisibleRect.width()) {
            return rightBoxInfo
        }
        return leftBoxInfo
    }

    /**
     * Calls visibleBoxes, so currentBoxId and the minimum scale refresh as a side effect. The
     * copy's visible rect is mapped in place through matrix, giving the page's offset as it will
     * be after the gesture.
     */
    private fun getFirstVisibleBoxInfoWithMatrix(matrix: Matrix): BoxInfo? {
        val boxInfo: BoxInfo? = visibleBoxes().firstOrNull()
        boxInfo?.run {
            matrix.mapRect(this.visibleRect)
        }
        return boxInfo
    }

    /**
     * visibleBoxes runs only for its effect on currentBoxId, and the list is dropped.
     */
    private fun updateCurrentBoxId() {
        visibleBoxes()
    }

    /**
     * Null when the row's first page index is out of range, including for negative rows; the
     * second page is optional.
     */
    private fun getRowDisplayRectF(rowIndex: Int): RectF? {
        var displayContainerRectF: RectF? = null
        boxIdIndexedList.getOrNull(rowIndex * columnCount)?.let { leftBoxInfo ->
            val rightBoxInfo = boxIdIndexedList.getOrNull(rowIndex * columnCount + 1)
            displayContainerRectF = getRowDisplayRectF(leftBoxInfo, rightBoxInfo)
        }
        return displayContainerRectF
    }

    /**
     * Union of the row's page boxes, or just the page's own box for a lone last page.
     */
    private fun getRowDisplayRectF(leftBoxInfo: BoxInfo, rightBoxInfo: BoxInfo?): RectF {
        var displayContainerRectF: RectF
        displayContainerRectF = leftBoxInfo.box.copy()
        rightBoxInfo?.run {
            displayContainerRectF = displayContainerRectF.unionOrCopy(this.box)
        }
        return displayContainerRectF
    }

    /**
     * The viewport's horizontal span combined with the row's vertical span. Callers align it
     * horizontally and then move the viewport origin onto it.
     */
    private fun getTargetDisplayRectF(targetRowDisplayRectF: RectF): RectF {
        return RectF(
            viewport.left(),
            targetRowDisplayRectF.top,
            viewport.right(),
            targetRowDisplayRectF.bottom
        )
    }

    /**
     * Row of the current page, or of the first page when currentOrFirstBoxInfo falls back; index 7
     * gives row 3.
     */
    private fun getCurrentRowDisplayRectF(): RectF? {
        val currentBoxInfo = currentOrFirstBoxInfo ?: return null
        val currentIndex = boxIdIndexedList.indexOfId(currentBoxInfo.id)
        // 当前视图可能显示了两个BoxInfo, 默认处理第一个
        // 当前BoxInfo可能仅显示左边的BoxInfo的内容, 可以通过查找当前BoxInfo索引之后的BoxInfo
        val currentRowIndex = currentIndex / columnCount
        return getRowDisplayRectF(currentRowIndex)
    }

    // 当前BoxInfo当前屏的面容器可能就是当前BoxInfo
    private fun getCurrentOrFirstContainer(): BoxInfo? {
        // Container at the current page's row index, or null when that index is out of range.
        val currentBoxInfo = currentOrFirstBoxInfo ?: return null
        val currentIndex = boxIdIndexedList.indexOfId(currentBoxInfo.id)
        val verticalContainerIndex = currentIndex / columnCount
        return containerIdIndexedList.getOrNull(verticalContainerIndex)
    }

    /**
     * Limits the viewport to the current row on both axes, using the row as both the bound and the
     * centering target.
     */
    private fun limitAndCenterCurrentDisplayRectF() {
        val targetRowDisplayRectF = getCurrentRowDisplayRectF() ?: return
        viewport.box.limitAndCenterIf(targetRowDisplayRectF, targetRowDisplayRectF)
    }

    /**
     * Vertical limit to the current row only. Copies of the document-wide limit and bounding rects
     * take the row's top and bottom, so the horizontal limits stay document-wide. With no row, the
     * full rects are used as they are.
     */
    private fun limitAndCenterVerticalIf() {
        val targetRowDisplayRectF = getCurrentRowDisplayRectF()
        if (targetRowDisplayRectF == null) {
            viewport.box.limitAndCenterVerticalIf(viewportLimitRect, boundingRect)
            return
        }
        val targetBoundingRect = viewportLimitRect.copy()
        targetBoundingRect.top = targetRowDisplayRectF.top
        targetBoundingRect.bottom = targetRowDisplayRectF.bottom

        val pageBoundingRect = boundingRect.copy()
        pageBoundingRect.top = targetRowDisplayRectF.top
        pageBoundingRect.bottom = targetRowDisplayRectF.bottom
        viewport.box.limitAndCenterVerticalIf(targetBoundingRect, pageBoundingRect)
    }

    /**
     * The viewport may range over the whole container strip. A new rect object replaces the old
     * one rather than the old one being edited.
     */
    private fun updateLimitRect() {
        viewportLimitRect = RectF(boundingRect)
    }

    /**
     * After a scroll by an offset, a viewport that shows parts of two or more containers is pulled
     * back into the target row and searched again. With one container, nothing changes.
     */
    private fun reboundViewportEnsureSingleDisplayContainerAfterScroll(targetDisplayRectF: RectF) {
        val display = visibleContainerBoxes()
        if (display.size > 1) {
            viewport.box.limitAndCenterIf(targetDisplayRectF, targetDisplayRectF)
            updateFirstVisiblePage()
        }
    }

    /**
     * Builds the animation back into the current row. In LTR, overshooting the row's right edge
     * rebounds with the right builder, and overshooting its left edge with the left builder. In
     * RTL, the same edges map to the opposite builders. When no edge is passed, LTR uses the left
     * builder and RTL the right one. Null when there is no current row.
     */
    private fun createReboundCurrentScreenScrollerArgs(): RxScrollerArgs? {
        val targetDisplayRectF = getCurrentReboundDisplayRectF() ?: return null
        val isRtl = geometryRtlFlag()
        var rxScrollerArgs: RxScrollerArgs
        if (!isRtl && viewport.box.right > targetDisplayRectF.right) {
            // right side content out bound
            log("rebound right, targetRectF = " + targetDisplayRectF + ", viewportRect = " + viewport.box)
            rxScrollerArgs = createReboundRightScrollArgs(targetDisplayRectF)
        } else if (!isRtl && viewport.box.left < targetDisplayRectF.left) {
            // left side content out bound
            log("rebound left, targetRectF = " + targetDisplayRectF + ", viewportRect = " + viewport.box)
            rxScrollerArgs = createReboundLeftScrollArgs(targetDisplayRectF)
        } else if (isRtl && viewport.box.left < targetDisplayRectF.left) {
            // rtl: left content out bound of display container, reverse align
            log("rebound rtl left overflow, targetRectF = " + targetDisplayRectF + ", viewportRect = " + viewport.box)
            rxScrollerArgs = createReboundRightScrollArgs(targetDisplayRectF)
        } else if (isRtl && viewport.box.right > targetDisplayRectF.right) {
            // rtl: right content out bound of display container, reverse align
            log("rebound rtl right overflow, targetRectF = " + targetDisplayRectF + ", viewportRect = " + viewport.box)
            rxScrollerArgs = createReboundLeftScrollArgs(targetDisplayRectF)
        } else {
            // content inside bounds
            log("else, rebound left, targetRectF = " + targetDisplayRectF + ", viewportRect = " + viewport.box)
            if (isRtl) {
                rxScrollerArgs = createReboundRightScrollArgs(targetDisplayRectF)
            } else {
                rxScrollerArgs = createReboundLeftScrollArgs(targetDisplayRectF)
            }
        }
        rxScrollerArgs.flingActionType = RxScrollerArgs.FlingActionType.REBOUND_CURRENT_SCREEN
        return rxScrollerArgs
    }

    /**
     * Scroll whose stop range ends at the target's right edge minus one viewport width, and the
     * target rectangle itself becomes limitRect and is edited. For right 1000 and viewport width
     * 400, the limit's left is 600. From startX 700 the distance is 100, and the velocity is the
     * negated auto-scroll value for 100. Vertical velocity is zero.
     */
    private fun createReboundRightScrollArgs(targetDisplayRectF: RectF): RxScrollerArgs {
        val rxScrollerArgs = RxScrollerArgs()
        rxScrollerArgs.startX = viewport.box.left
        rxScrollerArgs.startY = viewport.box.top
        rxScrollerArgs.velocityY = 0f
        rxScrollerArgs.limitRect = targetDisplayRectF
        rxScrollerArgs.limitRect.left = rxScrollerArgs.limitRect.right - viewport.width()
        var distance = rxScrollerArgs.startX - rxScrollerArgs.limitRect.left
        rxScrollerArgs.velocityX = -getAutoScrollToNewBoxVelocityValue(distance)
        rxScrollerArgs.frictionX =
            BoxManager.reboundToCurrentBoxInfoFriction
        return rxScrollerArgs
    }

    /**
     * limitRect is the target shifted left by its own width, so its right edge sits at the
     * target's old left: a target of 600 to 1000 gives a limit of 200 to 600. The distance runs
     * from startX to that edge, and the velocity is the positive auto-scroll value for it.
     */
    private fun createReboundLeftScrollArgs(targetDisplayRectF: RectF): RxScrollerArgs {
        val rxScrollerArgs = RxScrollerArgs()
        rxScrollerArgs.startX = viewport.box.left
        rxScrollerArgs.startY = viewport.box.top
        rxScrollerArgs.velocityY = 0f
        rxScrollerArgs.limitRect = targetDisplayRectF
        rxScrollerArgs.limitRect.offset(-rxScrollerArgs.limitRect.width(), 0f)
        val distance = rxScrollerArgs.startX - rxScrollerArgs.limitRect.right
        rxScrollerArgs.velocityX = getAutoScrollToNewBoxVelocityValue(distance)
        rxScrollerArgs.frictionX =
            BoxManager.reboundToCurrentBoxInfoFriction
        return rxScrollerArgs
    }

    /**
     * Picks where the viewport should rest inside the current row. A row no wider than the
     * viewport is centered. Otherwise the direction of the overshoot decides, with RTL reversing
     * the LTR pairing. A viewport already inside the row goes to the row's start edge, left in LTR
     * and right in RTL. Null when there is no current row.
     */
    private fun getCurrentReboundDisplayRectF(): RectF? {
        val currentDisplayRectF = getCurrentRowDisplayRectF() ?: return null
        val targetDisplayRectF = getTargetDisplayRectF(currentDisplayRectF)
        val isRtl = geometryRtlFlag()

        if (currentDisplayRectF.width() <= viewport.width()) {
            // content width <= viewport
            log("alignCenterHorizontal")
            targetDisplayRectF.alignCenterHorizontal(currentDisplayRectF)
        } else if (!isRtl && viewport.box.right > currentDisplayRectF.right) {
            // LTR content right overflow
            log("rightAlign")
            targetDisplayRectF.rightAlign(currentDisplayRectF)
        } else if (!isRtl && viewport.box.left < currentDisplayRectF.left) {
            // LTR content left overflow
            log("leftAlign")
            targetDisplayRectF.leftAlign(currentDisplayRectF)
        } else if (isRtl && viewport.box.left < currentDisplayRectF.left) {
            // RTL content left overflow → right align to compensate
            log("rtl rightAlign")
            targetDisplayRectF.rightAlign(currentDisplayRectF)
        } else if (isRtl && viewport.box.right > currentDisplayRectF.right) {
            // RTL content right overflow → left align to compensate
            log("rtl leftAlign")
            targetDisplayRectF.leftAlign(currentDisplayRectF)
        } else {
            // default align
            if (isRtl.not()) {
                log("default align, leftAlign")
                targetDisplayRectF.leftAlign(currentDisplayRectF)
            } else {
                log("default align, rightAlign")
                targetDisplayRectF.rightAlign(currentDisplayRectF)
            }
        }
        return targetDisplayRectF
    }

    /**
     * Free fling bounded by the document limit minus one viewport size, so limitRect bounds the
     * viewport origin. The axis with the larger speed gets friction 1 and the other gets
     * Float.MAX_VALUE; vx 800 with vy -300 makes it horizontal, and equal speeds choose vertical.
     * The losing axis can restart from where the scroll began when isRestoreScrollBegin is set.
     */
    private fun createContinuousFlingScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        val rxScrollerArgs = RxScrollerArgs()
        rxScrollerArgs.velocityX = args.velocityX
        rxScrollerArgs.velocityY = args.velocityY
        rxScrollerArgs.limitRect = viewportLimitRect.copy()
        rxScrollerArgs.limitRect.right -= viewport.box.width()
        rxScrollerArgs.limitRect.bottom -= viewport.box.height()
        if (Math.abs(args.velocityX) > Math.abs(args.velocityY)) {
            rxScrollerArgs.startX = viewport.box.left
            rxScrollerArgs.startY = if (args.isRestoreScrollBegin) args.scrollBeginY else viewport.box.top
            rxScrollerArgs.frictionX = 1f
            rxScrollerArgs.frictionY = Float.MAX_VALUE
        } else {
            rxScrollerArgs.startX = if (args.isRestoreScrollBegin) {
                args.scrollBeginX
            } else {
                viewport.box.left
            }
            rxScrollerArgs.startY = viewport.box.top
            rxScrollerArgs.frictionX = Float.MAX_VALUE
            rxScrollerArgs.frictionY = 1f
        }
        return rxScrollerArgs
    }

    /**
     * Fling up / bottom in current continuous display
     * continuous scroll
     * */
    private fun createContinuousScrollCurrentScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        // When a current row exists, the limit narrows to that row minus one viewport size and the
        // fling is tagged as staying on the current screen. Otherwise the document-wide limit and
        // the default type remain.
        log("create continuous fling in current display rect")
        val rxScrollerArgs = createContinuousFlingScrollerArgs(args)
        getCurrentRowDisplayRectF()?.let { rowDisplayRectF ->
            val displayRectF = rowDisplayRectF.copy()
            displayRectF.bottom -= viewport.height()
            displayRectF.right -= viewport.width()
            rxScrollerArgs.limitRect = displayRectF
            rxScrollerArgs.flingActionType = RxScrollerArgs.FlingActionType.CONTINUOUS_SCROLL_IN_CURRENT_SCREEN
        }
        return rxScrollerArgs
    }

    /**
     * Animated turn to the row deltaIndex rows away from the row where the scroll began. The
     * destination is the row centered when it fits, otherwise its right edge in RTL or its left
     * edge in LTR. limitRect is the destination shifted one viewport width left, with its left
     * clamped to startX. A destination at 1200 with the viewport at 900 to 1300 gives a limit of
     * 800 to 1200 and a distance of 300. The velocity is the larger of vx and the auto value.
     */
    private fun createNextScreenScrollerArgs(args: BoxFlingArgs): RxScrollerArgs? {
        // An unknown id gives index -1, which integer division truncates to row 0.
        val currentBoxIndex = boxIdIndexedList.indexOfId(args.scrollBeginBoxId)
        val deltaIndex = boxIndexDeltaForReadingAdvance(horizontalPageTurnAdvance)
        val nextDisplayRectF = getRowDisplayRectF(currentBoxIndex / columnCount + deltaIndex) ?: return null
        val targetDisplayRectF = getTargetDisplayRectF(nextDisplayRectF)
        if (nextDisplayRectF.width() <= viewport.width()) {
            // 双页显示
            targetDisplayRectF.alignCenterHorizontal(nextDisplayRectF)
        } else if (geometryRtlFlag()) {
            targetDisplayRectF.rightAlign(nextDisplayRectF)
        } else {
            targetDisplayRectF.leftAlign(nextDisplayRectF)
        }
        val rxScrollerArgs = RxScrollerArgs()
        rxScrollerArgs.startX = viewport.box.left
        rxScrollerArgs.startY = viewport.box.top
        rxScrollerArgs.velocityY = 0f
        targetDisplayRectF.offset(-viewport.width(), 0f)
        targetDisplayRectF.left = Math.min(rxScrollerArgs.startX, targetDisplayRectF.left)
        rxScrollerArgs.limitRect = targetDisplayRectF
        var velocity = args.velocityX
        val value = getAutoScrollToNewBoxVelocityValue(rxScrollerArgs.limitRect.right - viewport.box.left)
        velocity = Math.max(velocity, value)
        rxScrollerArgs.velocityX = velocity
        rxScrollerArgs.frictionX = BoxManager.autoScrollToNewBoxFriction
        rxScrollerArgs.flingActionType = RxScrollerArgs.FlingActionType.NEXT_SCREEN
        return rxScrollerArgs
    }

    /**
     * Animated turn to the row deltaIndex rows back, showing that row's far end: right edge in
     * LTR, left edge in RTL, or centered when it fits. limitRect keeps the destination's left and
     * extends right to at least startX. A destination of 400 to 800 from startX 1000 gives 400 to
     * 1000 and a distance of 600. The velocity is the negated larger of |vx| and the auto value.
     */
    private fun createPrevScreenScrollerArgs(args: BoxFlingArgs): RxScrollerArgs? {
        val currentBoxIndex = boxIdIndexedList.indexOfId(args.scrollBeginBoxId)
        val deltaIndex = boxIndexDeltaForReadingAdvance(horizontalPageTurnAdvance)
        val prevDisplayRectF = getRowDisplayRectF(currentBoxIndex / columnCount - deltaIndex) ?: return null
        val scrollTargetRect = getTargetDisplayRectF(prevDisplayRectF)
        if (prevDisplayRectF.width() <= viewport.width()) {
            // 双页显示
            scrollTargetRect.alignCenterHorizontal(prevDisplayRectF)
        } else if (geometryRtlFlag()) {
            scrollTargetRect.leftAlign(prevDisplayRectF)
        } else {
            scrollTargetRect.rightAlign(prevDisplayRectF)
        }
        val rxScrollerArgs = RxScrollerArgs()
        rxScrollerArgs.startX = viewport.box.left
        rxScrollerArgs.startY = viewport.box.top
        rxScrollerArgs.velocityY = 0f
        scrollTargetRect.right = Math.max(rxScrollerArgs.startX, scrollTargetRect.right)
        rxScrollerArgs.limitRect = scrollTargetRect
        val absVelocityX = Math.abs(args.velocityX)
        rxScrollerArgs.velocityX =
            -Math.max(
                absVelocityX,
                getAutoScrollToNewBoxVelocityValue(viewport.box.left - rxScrollerArgs.limitRect.left)
            )
        rxScrollerArgs.frictionX = BoxManager.autoScrollToNewBoxFriction
        rxScrollerArgs.flingActionType = RxScrollerArgs.FlingActionType.PREV_SCREEN
        return rxScrollerArgs
    }

    /**
     * Chooses the scroller for a finished fling, falling back to a continuous fling when there is
     * no current row. A helper turns velocity, scrolled distance and edge flags into a next or
     * prev intent. Next and prev build animated turns, and anything else rebounds. The result then
     * passes through resolvePageTurnTransitionScrollerArgs, with callbacks for an instant turn, a
     * rebound and a continuous fling.
     */
    override fun createRxScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        val visibleBoxes: MutableList<BoxInfo> = visibleContainerBoxes()
        val currentDisplayRectF = getCurrentRowDisplayRectF()
        if (currentDisplayRectF == null) {
            return createContinuousScrollCurrentScrollerArgs(args)
        }
        val vx = args.velocityX
        val userScrollX = Math.abs(viewport.left() - args.scrollBeginX)
        val userScrollY = Math.abs(viewport.top() - args.scrollBeginY)
        // TOWARD_NEGATIVE_X flips which sign of vx means next and swaps the edge flags. With the
        // default advance, atRight counts as the prev edge and atLeft as the next edge.
        val reverseX = horizontalPageTurnAdvance == HorizontalPageTurnAdvance.TOWARD_NEGATIVE_X
        val nextDirectionMatch = if (reverseX) vx < 0f else vx > 0f
        val prevDirectionMatch = if (reverseX) vx > 0f else vx < 0f
        val topHorizontalEdge = isAtHorizontalPageTurnEdge(currentDisplayRectF)
        val atPrevEdge = if (reverseX) topHorizontalEdge.atLeft else topHorizontalEdge.atRight
        val atNextEdge = if (reverseX) topHorizontalEdge.atRight else topHorizontalEdge.atLeft
        val intent = resolveHorizontalFlingPageTurnIntent(
            HorizontalFlingPageTurnIntentArgs(
                vx,
                args.velocityY,
                userScrollX,
                userScrollY,
                atPrevEdge,
                atNextEdge,
                nextDirectionMatch,
                prevDirectionMatch,
            ),
        )
        val nextFlag = intent.towardNext
        val prevFlag = intent.towardPrev
        // Staying in the row needs at most one visible container, real overflow, the viewport
        // lying wholly within the row, and no page turn at an edge. A viewport straddling two rows
        // therefore always turns or rebounds.
        val scrollInsideCurrentDisplayRect =
            visibleBoxes.size <= 1 &&
                hasMeaningfulScrollableOverflow(
                    currentDisplayRectF.width(),
                    viewport.width(),
                ) &&
                viewport.right() <= currentDisplayRectF.right &&
                viewport.left() >= currentDisplayRectF.left &&
                !shouldFlingPageTurnAtCurrentScreenEdge(
                    FlingPageTurnEdgeCheckArgs(
                        nextFlag,
                        prevFlag,
                        atPrevEdge,
                        atNextEdge,
                    ),
                )
        var rxScrollerArgs: RxScrollerArgs? = null
        // fling up / bottom inside current display rect
        when {
            scrollInsideCurrentDisplayRect -> {
                log("continuous fling in current display rect")
                return createContinuousScrollCurrentScrollerArgs(args)
            }

            nextFlag -> {
                // scroll to next screen
                log("next screen")
                rxScrollerArgs = createNextScreenScrollerArgs(args)
            }

            prevFlag -> {
                // scroll to prev screen
                log("prev screen")
                rxScrollerArgs = createPrevScreenScrollerArgs(args)
            }

            else -> {
                // rebound
                log("rebound screen")
                rxScrollerArgs = createReboundCurrentScreenScrollerArgs()
            }
        }
        // A null result from the next or prev builder, when the target row does not exist, is
        // handed to the resolver along with the fallbacks.
        rxScrollerArgs = resolvePageTurnTransitionScrollerArgs(
            PageTurnTransitionScrollerResolveArgs(
                rxScrollerArgs,
                { applyInstantPageTurnByIntent(args, intent) },
                { createReboundCurrentScreenScrollerArgs() },
                { createContinuousScrollCurrentScrollerArgs(args) },
            ),
        )
        if (DEBUG_LOG) {
            log(
                "userVelocity = ${vx}, " +
                    "minFlingVelocity = ${BoxManager.minFlingVelocity}, " +
                    "scrollArgs = ${rxScrollerArgs.debugString}"
            )
        }
        return rxScrollerArgs
    }

    /**
     * Instant turn for the resolver: next, prev, or false when the intent has neither.
     */
    private fun applyInstantPageTurnByIntent(
        args: BoxFlingArgs,
        intent: FlingPageTurnIntentResult,
    ): Boolean =
        if (intent.towardNext) applyInstantNextScreen(args) else if (intent.towardPrev) applyInstantPrevScreen(args) else false

    /**
     * Jumps to the first page of the row deltaIndex ahead through scrollTo by id. Returns false
     * for an unknown start id or a row past the end.
     */
    private fun applyInstantNextScreen(args: BoxFlingArgs): Boolean {
        val currentVisibleIndex = boxIdIndexedList.indexOfId(args.scrollBeginBoxId)
        if (currentVisibleIndex < 0) return false
        val deltaIndex = boxIndexDeltaForReadingAdvance(horizontalPageTurnAdvance)
        val targetContainerIndex = currentVisibleIndex / columnCount + deltaIndex
        val targetBoxInfo = boxIdIndexedList.getOrNull(targetContainerIndex * columnCount) ?: return false
        return scrollTo(targetBoxInfo.id)
    }

    /**
     * Jumps to the previous row and shows its far end, the same way the animated prev turn does.
     * State is set first so that the following clamp and search start from that row. Returns false
     * for an unknown start id, a negative row or a missing row.
     */
    private fun applyInstantPrevScreen(args: BoxFlingArgs): Boolean {
        val currentVisibleIndex = boxIdIndexedList.indexOfId(args.scrollBeginBoxId)
        if (currentVisibleIndex < 0) return false
        val deltaIndex = boxIndexDeltaForReadingAdvance(horizontalPageTurnAdvance)
        val targetContainerIndex = currentVisibleIndex / columnCount - deltaIndex
        if (targetContainerIndex < 0) return false
        val targetBoxInfo = boxIdIndexedList.getOrNull(targetContainerIndex * columnCount) ?: return false
        val targetDisplayRectF = getRowDisplayRectF(targetContainerIndex) ?: return false
        firstVisibleIndex = targetContainerIndex * columnCount
        viewport.id = targetBoxInfo.id
        currentBoxId = targetBoxInfo.id
        val scrollTargetRect = getTargetDisplayRectF(targetDisplayRectF)
        if (targetDisplayRectF.width() <= viewport.width()) {
            scrollTargetRect.alignCenterHorizontal(targetDisplayRectF)
        } else if (geometryRtlFlag()) {
            scrollTargetRect.leftAlign(targetDisplayRectF)
        } else {
            scrollTargetRect.rightAlign(targetDisplayRectF)
        }
        viewport.box.alignOrigin(scrollTargetRect)
        updateFirstVisiblePage()
        return true
    }

    /**
     * Pre-render neighbors chosen by row index around currentBoxId, each with its visible rect
     * updated against the live viewport.
     */
    private fun collectAdjacentContainerViewportVisibleBoxList(towardNext: Boolean): List<BoxInfo> =
        collectAdjacentContainerBoxesForDiscretePreRender(
            boxIdIndexedList,
            currentBoxId,
            columnCount,
            towardNext,
            ::updateToVisibleBox,
        )

    /**
     * Clamps first so that search sees the final position. With no discrete transition the clamp
     * is to the current row on both axes; otherwise it is vertical only.
     */
    private fun updateFirstVisiblePage() {
        if (discretePageTurnTransition == DiscretePageTurnTransition.NONE) {
            limitAndCenterCurrentDisplayRectF()
        } else {
            limitAndCenterVerticalIf()
        }
        search()
    }

    /**
     * The viewport scale follows the current page's stored scale, which onScaleChanged set.
     * Nothing changes when there are no pages.
     */
    private fun updateViewportActualScale() {
        val currentBoxInfo = currentOrFirstBoxInfo
        currentBoxInfo?.let {
            viewport.actualScale = it.actualScale
        }
    }

    /**
     * Same scan as visibleBoxes, but it returns the stored containers without copying them and
     * without touching currentBoxId. Callers only count the result.
     */
    private fun visibleContainerBoxes(): MutableList<BoxInfo> {
        val tmpVisibleBoxList: MutableList<BoxInfo> = mutableListOf()
        if (firstVisibleIndex < 0) {
            return tmpVisibleBoxList
        }
        val gap = gapWithScale()
        for (index in firstVisibleIndex / columnCount until containerIdIndexedList.size) {
            val containerBoxInfo = containerIdIndexedList[index]
            if (containerBoxInfo.horCheck(viewport, gap) != 0) {
                break
            }
            // 不和宽压
            if (containerBoxInfo.isVisibleIntersectWidth(viewport).not()) {
                log("not visible width")
                continue
            }
            tmpVisibleBoxList += containerBoxInfo
        }
        return tmpVisibleBoxList
    }

    /**
     * Finds the first container that passes horCheck and stores its first page index and id;
     * container 3 gives firstVisibleIndex 6. If none passes, a viewport wholly before the first
     * container snaps to its start edge, and one beyond the last container moves to its end, with
     * the edges swapped for RTL. Otherwise firstVisibleIndex stays -1 and visibleBoxes returns
     * empty.
     */
    private fun search() {
        firstVisibleIndex = -1
        if (containerIdIndexedList.size <= 0) {
            return
        }
        val gap = gapWithScale()
        for (index in 0 until containerIdIndexedList.size) {
            val containerBoxInfo: BoxInfo = containerIdIndexedList[index]
            if (containerBoxInfo.horCheck(viewport, gap) != 0) {
                continue
            }
            firstVisibleIndex = index * columnCount
            viewport.id = boxIdIndexedList[firstVisibleIndex].id
            return
        }
        val isRtl = geometryRtlFlag()
        val firstContainer = containerIdIndexedList.first()
        // viewport before the first container: snap to it
        if (isRtl.not() && viewport.right() < firstContainer.left()) {
            firstVisibleIndex = 0
            viewport.id = boxIdIndexedList.first().id
            viewport.box.leftAlign(firstContainer.box)
            return
        } else if (isRtl && viewport.left() > firstContainer.right()) {
            firstVisibleIndex = 0
            viewport.id = boxIdIndexedList.first().id
            viewport.box.rightAlign(firstContainer.box)
            return
        }
        val lastContainer = containerIdIndexedList.last()
        // viewport past the last container: move to its end
        if (isRtl.not() && viewport.right() > lastContainer.right()) {
            firstVisibleIndex = (containerIdIndexedList.size - 1) * columnCount
            viewport.id = boxIdIndexedList[firstVisibleIndex].id
            viewport.box.moveToEnd(lastContainer.box, false)
            return
        } else if (isRtl && viewport.left() < lastContainer.left()) {
            firstVisibleIndex = (containerIdIndexedList.size - 1) * columnCount
            viewport.id = boxIdIndexedList[firstVisibleIndex].id
            viewport.box.moveToEnd(lastContainer.box, true)
            return
        }
    }

    /**
     * The current row's extent as a fresh copy, which callers are free to edit.
     */
    override fun currentPageScrollBounds(): RectF? =
        getCurrentRowDisplayRectF()?.let { it.copy() }

    /**
     * Allows one unit of tolerance: an 800.5-wide row fits an 800-wide viewport, while an
     * 801.5-wide row does not.
     */
    override fun isViewportFitsCurrentPage(pageBounds: RectF): Boolean =
        pageBounds.width() <= viewport.width() + 1.0f

    /**
     * Static entry points for Java callers: a page's id key, plus the continuous-fling and rebound
     * builders that createRxScrollerArgs also uses.
     */
    companion object {
        /**
         * Returns the same id key the container list is indexed by.
         */
        @JvmStatic
        fun mapBoxInfo(boxInfo: BoxInfo): String = boxInfo.id

        // the fallback of createRxScrollerArgs
        @JvmStatic
        fun createScrollerArgs(manager: HDualBoxManager, args: BoxFlingArgs): RxScrollerArgs = manager.createContinuousScrollCurrentScrollerArgs(args)

        // the rebound of createRxScrollerArgs
        @JvmStatic
        fun createReboundScrollerArgs(manager: HDualBoxManager): RxScrollerArgs? = manager.createReboundCurrentScreenScrollerArgs()
    }
}
