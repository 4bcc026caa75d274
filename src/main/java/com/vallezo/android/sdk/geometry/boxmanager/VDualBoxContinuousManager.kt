/*
 * Lays out pages two per row, stacks the rows top to bottom, and keeps a scrollable, scalable
 * viewport over them. A scale change re-lays out every row from y = 0 with a scaled gap. It then
 * rebuilds the bounding rect, places each row's pages in the left and right halves, and rebuilds
 * the viewport limit rect. Scrolling, resizing and scaling all clamp the viewport to that limit
 * rect, centre it horizontally unless free movement is on, and then search the rows again for
 * firstVisibleIndex and viewport.id. visibleBoxes walks rows from that index to build the visible
 * page list, choose currentBoxId and recompute currentMinScale, which the display-scale and
 * gesture conversions divide and multiply by. Page data must be set and a scale applied before
 * scrolling has any layout to clamp against.
 */
package com.vallezo.android.sdk.geometry.boxmanager

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF

import com.vallezo.android.sdk.base.utils.Debug
import com.vallezo.android.sdk.data.Size
import com.vallezo.android.sdk.extension.toSimpleNameString
import com.vallezo.android.sdk.extension.getMatrixValue
import com.vallezo.android.sdk.extension.getMatrixTransX
import com.vallezo.android.sdk.extension.getMatrixTransY
import com.vallezo.android.sdk.extension.getMatrixScaleX
import com.vallezo.android.sdk.extension.getMatrixScaleY
import com.vallezo.android.sdk.extension.getScaleX
import com.vallezo.android.sdk.extension.mapSelfPoint
import com.vallezo.android.sdk.extension.verCheck
import com.vallezo.android.sdk.geometry.data.BoxFlingArgs
import com.vallezo.android.sdk.geometry.data.BoxInfo
import com.vallezo.android.sdk.geometry.data.BoxLayoutDirection
import com.vallezo.android.sdk.geometry.data.BoxManagerViewArgs
import com.vallezo.android.sdk.geometry.data.PageFlowDirection
import com.vallezo.android.sdk.geometry.data.PagePerScreen
import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.extension.unionOrCopy
import com.vallezo.android.sdk.geometry.extension.limit
import com.vallezo.android.sdk.geometry.extension.alignCenterHorizontalIf
import com.vallezo.android.sdk.geometry.extension.scaleToPageWithAspectScaleCheck
import com.vallezo.android.sdk.geometry.extension.moveToEnd
import com.vallezo.android.sdk.geometry.extension.topAlign
import com.vallezo.android.sdk.geometry.extension.resize
import com.vallezo.android.sdk.geometry.extension.scaleRect
import com.vallezo.android.sdk.geometry.extension.alignOrigin
import com.vallezo.android.sdk.geometry.extension.centerAlign
import com.vallezo.android.sdk.geometry.extension.rightAlign
import com.vallezo.android.sdk.geometry.extension.leftAlign
import com.vallezo.android.sdk.geometry.extension.alignCenterVertical
import com.vallezo.android.sdk.geometry.navigation.ViewportNavigationKind
import com.vallezo.android.sdk.geometry.navigation.ViewportNavigationSnapshot
import com.vallezo.android.sdk.geometry.navigation.withIntraPageNavigationFields
import com.vallezo.android.sdk.geometry.navigation.ViewportScrollAxis
import com.vallezo.android.sdk.rx.RxScrollerArgs
import com.vallezo.android.sdk.utils.MathUtils

import range.DisplayScaleRange

import kotlin.math.abs
import kotlin.math.max

/**
 * Continuous vertical layout showing two pages per row.
 */
class VDualBoxContinuousManager : BoxManager() {

    /**
     * Every row loop steps by this value: index i is the left page and i + 1 the right one, which
     * is absent in the last row when the page count is odd.
     */
    private val columnCount = 2

    override val pageFlowDirection: PageFlowDirection = PageFlowDirection.VERTICAL

    override fun pagePerScreen(): PagePerScreen = PagePerScreen.DOUBLE

    /**
     * The scale is applied before the scroll because setScale re-lays out the pages and the limit
     * rect that scrollTo clamps against.
     */
    override fun applyMatrix(gestureDeltaMatrix: Matrix, displayScaleRange: DisplayScaleRange) {
        val boxManagerViewArgs = toBoxManagerViewArgs(gestureDeltaMatrix, displayScaleRange)
        setScale(boxManagerViewArgs.scale)
        scrollTo(boxManagerViewArgs.viewportLeft, boxManagerViewArgs.viewportTop)
    }

    /**
     * Projects the viewport origin through the matrix and scales copies of the limit and bounding
     * rects by the same factor. It clamps and optionally centres the projected viewport, then adds
     * the opposite of that correction to the matrix. For example, if nextTop is -50 and the limit
     * top is 0, the clamp moves the top to 0 and postTranslate adds -50 on y.
     */
    override fun loadReboundMatrix(matrix: Matrix): Matrix {
        val newLimitRect = viewportLimitRect.copy()
        val newViewportRect = viewport.box.copy()
        val newBoundingRect = boundingRect.copy()
        val values = FloatArray(9)
        matrix.getValues(values)
        val scale = values[Matrix.MSCALE_X]
        val translateX = -values[Matrix.MTRANS_X]
        val translateY = -values[Matrix.MTRANS_Y]
        val nextLeft = newViewportRect.left * scale + translateX
        val nextTop = newViewportRect.top * scale + translateY
        newViewportRect.offsetTo(nextLeft, nextTop)
        newLimitRect.scaleRect(scale)
        newBoundingRect.scaleRect(scale)
        newViewportRect.limit(newLimitRect)
        if (!enableFreeMovePaper) {
            newViewportRect.alignCenterHorizontalIf(newBoundingRect)
        }
        val newMatrix = Matrix(matrix)
        newMatrix.postTranslate(-(newViewportRect.left - nextLeft), -(newViewportRect.top - nextTop))
        return newMatrix
    }

    override fun indexOf(id: String): Int {
        return boxIdIndexedList.indexOfId(id)
    }

    /**
     * The axis with the larger absolute velocity gets friction 1, and the other axis gets
     * Float.MAX_VALUE. The cross axis starts from the saved scroll-begin value when
     * isRestoreScrollBegin is set. For velocityX 300 and velocityY -1200 the vertical branch runs;
     * equal magnitudes also take the vertical branch.
     */
    override fun createRxScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        val rxScrollerArgs = RxScrollerArgs()
        rxScrollerArgs.velocityX = args.velocityX
        rxScrollerArgs.velocityY = args.velocityY
        rxScrollerArgs.limitRect = viewportLimitRect.copy()
        if (abs(args.velocityX) > abs(args.velocityY)) {
            rxScrollerArgs.startX = viewport.box.left
            rxScrollerArgs.startY = if (args.isRestoreScrollBegin) args.scrollBeginY else viewport.box.top
            rxScrollerArgs.frictionX = 1f
            rxScrollerArgs.frictionY = Float.MAX_VALUE
        } else {
            rxScrollerArgs.startX = if (args.isRestoreScrollBegin) args.scrollBeginX else viewport.box.left
            rxScrollerArgs.startY = viewport.box.top
            rxScrollerArgs.frictionX = Float.MAX_VALUE
            rxScrollerArgs.frictionY = 1f
        }
        return rxScrollerArgs
    }

    override fun isEnabledContinuousScroll(): Boolean = true

    override fun pageCount(): Int {
        return boxIdIndexedList.size
    }

    /**
     * Updates each box in place against the current viewport and returns the same list instance.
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
     * Replaces the pages without re-layout; a scale must be applied afterwards, as
     * updateDataAndApplyScale does.
     */
    override fun setData(boxList: List<BoxInfo>) {
        boxIdIndexedList.clear()
        boxIdIndexedList.addAll(boxList)
    }

    /**
     * Sets the box directly, with no clamping or visible-row search.
     */
    override fun setViewport(viewport: RectF): BoxManager {
        this.viewport.box.set(viewport)
        return this
    }

    /**
     * An unchanged scale returns early and skips the re-layout, while initScale below always
     * re-lays out.
     */
    override fun setScale(scale: Float) {
        if (viewport.actualScale == scale) return
        viewport.actualScale = scale
        onScaleChanged(scale)
    }

    override fun initScale(scale: Float) {
        viewport.actualScale = scale
        onScaleChanged(scale)
    }

    /**
     * Moves only the viewport; the private alignCenter overload is the one that positions pages.
     */
    override fun alignCenter() {
        limitAndCenterHorizontal()
    }

    /**
     * Temporarily moves the viewport to the requested origin and scales it by actualScale /
     * viewArgs.scale; for example, 2 / 4 gives 0.5. The pages are not re-laid out. The finally
     * block restores the viewport, firstVisibleIndex, currentMinScale and currentBoxId even when
     * an error is thrown. Errors are only printed, leaving an empty or partial list. The last
     * conversion runs after the restore, so visible rects are measured against the restored
     * viewport.
     */
    override fun collectVisibleBoxList(viewArgs: BoxManagerViewArgs): List<BoxInfo> {
        val originViewport = viewport.copy()
        val oldFirstVisibleIndex = firstVisibleIndex
        val oldCurrentBoxId = currentBoxId
        val oldCurrentMinScale = currentMinScale
        val resultList = ArrayList<BoxInfo>()
        try {
            val scale = originViewport.actualScale / viewArgs.scale
            viewport.box.offsetTo(viewArgs.viewportLeft, viewArgs.viewportTop)
            viewport.box.scaleRect(scale)
            updateFirstVisiblePage()
            resultList.addAll(visibleBoxes())
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            viewport = originViewport
            firstVisibleIndex = oldFirstVisibleIndex
            currentMinScale = oldCurrentMinScale
            currentBoxId = oldCurrentBoxId
        }
        return convertToVisibleBoxList(resultList)
    }

    /**
     * A linear scan finds the first page that touches the rect, and the walk goes on from there in
     * steps of two. An empty list means no page intersects.
     */
    override fun collectIntersectsVisibleBoxList(documentRectF: RectF): MutableList<BoxInfo> {
        val resultList = ArrayList<BoxInfo>()
        val minIndex = boxIdIndexedList.indexOfFirst { box: BoxInfo -> RectF.intersects(documentRectF, box.box) }
        if (minIndex < 0) return resultList
        // Stop at the first row that no longer intersects the target rect.
        for (index in minIndex until boxIdIndexedList.size step columnCount) {
            val leftBox: BoxInfo = boxIdIndexedList[index]
            val rightBox: BoxInfo? = boxIdIndexedList.getOrNull(index + 1)
            var add: Boolean = addIntersectBoxInfo(documentRectF, leftBox, resultList)
            if (rightBox != null && addIntersectBoxInfo(documentRectF, rightBox, resultList)) {
                add = true
            }
            if (!add) {
                break
            }
        }
        return resultList
    }

    /**
     * The target is the viewport shifted up by exactly one viewport height.
     */
    override fun collectPrevViewportVisibleBoxList(): List<BoxInfo> {
        val targetRect: RectF = viewport.box.copy()
        targetRect.offset(0f, -targetRect.height())
        return collectIntersectsVisibleBoxList(targetRect)
    }

    /**
     * The target is the viewport shifted down by exactly one viewport height.
     */
    override fun collectNextViewportVisibleBoxList(): List<BoxInfo> {
        val targetRect: RectF = viewport.box.copy()
        targetRect.offset(0f, targetRect.height())
        return collectIntersectsVisibleBoxList(targetRect)
    }

    /**
     * Returns false for an unknown id. Otherwise the viewport origin snaps to the page and x, y
     * are applied relative to it, and scrollBy then clamps and searches again, which may overwrite
     * firstVisibleIndex and viewport.id.
     */
    override fun scrollTo(boxId: String, x: Float, y: Float): Boolean {
        val targetPair = boxIdIndexedList.getIndexElementPairWithId(boxId) ?: return false
        firstVisibleIndex = targetPair.first
        viewport.id = boxId
        viewport.box.alignOrigin(targetPair.second.box)
        scrollBy(x, y)
        return true
    }

    /**
     * NaN boxes are logged and left out of the union, and only the first one logs its trace. An
     * empty or all-NaN list leaves boundingRect empty. alignCenter then widens boundingRect and
     * moves the pages, so the limit rect is built from the widened rect.
     */
    override fun updatePagesBoundingRect() {
        boundingRect.setEmpty()
        var debugFirst = true
        boxIdIndexedList.forEachIndexed { index, box: BoxInfo ->
            if (box.isNaNBox()) {
                Debug.w(toSimpleNameString(), "updatePagesBoundingRect, find NANBox, index = $index, ${box.debugString}")
                if (debugFirst) {
                    debugFirst = false
                    box.logNaNTrace()
                }
            } else if (boundingRect.isEmpty) {
                boundingRect.set(box.box)
            } else {
                boundingRect.union(box.box)
            }
        }
        alignCenter(boxIdIndexedList, boundingRect)
        updateLimitRect()
    }

    /**
     * Each scroll clamps, optionally centres, and then searches the rows again.
     */
    override fun scrollTo(x: Float, y: Float): BoxManager {
        viewport.offsetTo(x, y)
        updateFirstVisiblePage()
        return this
    }

    override fun scrollBy(dx: Float, dy: Float): BoxManager {
        viewport.offset(dx, dy)
        updateFirstVisiblePage()
        return this
    }

    override fun updateDataAndApplyScale(boxList: List<BoxInfo>) {
        setData(boxList)
        applyScalePreservingDisplayScale()
        updateFirstVisiblePage()
    }

    /**
     * The limit rect is rebuilt here because in free-move mode it grows by the viewport size.
     */
    override fun updateViewportSize(size: Size, force: Boolean) {
        viewport.box.resize(size)
        updateLimitRect()
        updateFirstVisiblePage()
    }

    override fun buildViewportNavigationSnapshot(): ViewportNavigationSnapshot {
        return this.withIntraPageNavigationFields(
                ViewportNavigationSnapshot(
                        ViewportNavigationKind.CONTINUOUS_VERTICAL,
                        copyBoxList(),
                        viewport.box.copy(),
                        viewportLimitRect.copy(),
                        currentBoxId,
                        ViewportScrollAxis.VERTICAL,
                        1,
                        0f,
                        true
                )
        )
    }

    /**
     * Allows 1 unit of slack; a page 801 tall fits a viewport 800 tall.
     */
    override fun isViewportFitsCurrentPage(pageBounds: RectF): Boolean {
        return pageBounds.height() <= viewport.height() + 1f
    }

    /**
     * For example, actualScale 3 with currentMinScale 1.5 gives a display scale of 2.
     */
    override fun currentDisplayScale(): Float {
        return viewport.actualScale / currentMinScale
    }

    /**
     * The translation is negated because the viewport origin moves opposite to the content. The
     * display scale is clamped to the range and converted back to an actual scale. For example,
     * display 2 times delta 1.5 is 3, clamped to an upper bound of 2.5, and times currentMinScale
     * 0.4 gives 1.0. The origin (100, 200) with scale 1.5 and MTRANS -10 maps to (160, 310).
     */
    override fun toBoxManagerViewArgs(gestureDeltaMatrix: Matrix, displayScaleRange: DisplayScaleRange): BoxManagerViewArgs {
        val values = gestureDeltaMatrix.getMatrixValue()
        val transX = -values.getMatrixTransX()
        val transY = -values.getMatrixTransY()
        val matrix = Matrix()
        matrix.setScale(values.getMatrixScaleX(), values.getMatrixScaleY())
        matrix.postTranslate(transX, transY)
        val deltaScale = matrix.getScaleX()
        val displayScale = MathUtils.clamp(
                currentDisplayScale() * deltaScale,
                displayScaleRange.lower,
                displayScaleRange.upper
        ) as Float
        val scale = currentMinScale * displayScale
        val point = viewport.box.copy().let { PointF(it.left, it.top) }
        matrix.mapSelfPoint(point)
        return BoxManagerViewArgs(scale, point.x, point.y)
    }

    /**
     * Falls back to the first page when the id is unknown, and does nothing when there are no
     * pages. The fitting scale is computed on the result of copy().
     */
    override fun updateCurrentMinScale(pageId: String) {
        val targetBox: BoxInfo? = boxIdIndexedList.getWithId(pageId)
                ?: boxIdIndexedList.firstOrNull()
        if (targetBox == null) {
            return
        }
        val scaleBox: BoxInfo = targetBox.copy().also {
            it.scaleToViewportWithAspectScaleCheck(effectiveLayoutViewport())
        }
        currentMinScale = scaleBox.actualScale
        currentBoxId = scaleBox.id
    }

    override fun updateToVisibleBox(box: BoxInfo) {
        box.updateVisibleRect(viewport.box)
    }

    /**
     * Starts at the row from search and stops at the first row whose verCheck against the viewport
     * is not 0. Each visited row adds its pages that touch the viewport and one min-scale
     * candidate, and may become current. currentMinScale becomes the smallest candidate, or 1 if
     * no row was visited. A negative index returns early and leaves currentMinScale as it was.
     */
    override fun visibleBoxes(): List<BoxInfo> {
        val resultList = ArrayList<BoxInfo>()
        if (firstVisibleIndex < 0) return resultList
        val rowGap = gapWithScale()
        val currentRowMaxSpaceRect = RectF()
        val minScaleList = ArrayList<Float>()
        for (index in firstVisibleIndex until boxIdIndexedList.size step columnCount) {
            val pair = boxIdIndexedList[index]
            val rightPair = boxIdIndexedList.getOrNull(index + 1)
            if (getRowDisplayRectF(pair, rightPair).verCheck(this.viewport.box, rowGap) != 0) {
                break
            }
            val currentPageList = ArrayList<BoxInfo>()
            addVisibleBox(pair, currentPageList)
            if (rightPair != null) {
                addVisibleBox(rightPair, currentPageList)
            }
            minScaleList.add(computeCurrentMinScale(pair, rightPair))
            updateCurrentBoxInfo(currentPageList, currentRowMaxSpaceRect)
            resultList.addAll(currentPageList)
        }
        currentMinScale = minScaleList.minOrNull() ?: 1f
        return resultList
    }

    /**
     * Clamping comes first so that centring works on the clamped position.
     */
    private fun limitAndCenterHorizontal() {
        viewport.box.limit(viewportLimitRect)
        if (enableFreeMovePaper) return
        viewport.box.alignCenterHorizontalIf(boundingRect)
    }

    /**
     * The viewport is settled before search so that search sees its final position.
     */
    private fun updateFirstVisiblePage() {
        limitAndCenterHorizontal()
        search()
    }

    /**
     * Without free movement the viewport may travel only over the bounding rect. With it, the rect
     * grows by one viewport size per side and then shrinks by 300. A width of 0..1000 with a
     * viewport 400 wide becomes -400..1400 and then -100..1100.
     */
    private fun updateLimitRect() {
        viewportLimitRect = RectF(boundingRect)
        if (!enableFreeMovePaper) return
        viewportLimitRect.inset(-viewport.box.width(), -viewport.box.height())
        viewportLimitRect.inset(300f, 300f)
    }

    /**
     * The visible rect is set on the copy, but whether to add it is decided by the original page's
     * intersection with the viewport.
     */
    private fun addVisibleBox(page: BoxInfo, resultList: MutableList<BoxInfo>) {
        val visibleBox = page.copy()
        visibleBox.updateVisibleRect(viewport.box)
        if (page.intersect(viewport)) {
            resultList.add(visibleBox)
        }
    }

    /**
     * intersect shrinks rowDisplayRect to its overlap with the viewport at zero origin. A row
     * becomes current only when its overlap is strictly taller than the best so far, so on a tie
     * the earlier row keeps currentBoxId.
     */
    private fun updateCurrentBoxInfo(pageList: List<BoxInfo>, currentRowMaxSpaceRect: RectF) {
        if (pageList.isEmpty()) return
        val leftPage = pageList.first()
        val rightPage = pageList.getOrNull(1)
        val rowDisplayRect = getRowVisibleRectF(leftPage, rightPage)
        if (!rowDisplayRect.intersect(viewport.toZeroOriginRoundRectF())) {
            return
        }
        if (rowDisplayRect.height() > currentRowMaxSpaceRect.height()) {
            currentBoxId = computeCurrentBox(leftPage, rightPage).id
            currentRowMaxSpaceRect.set(rowDisplayRect)
        }
    }

    /**
     * Uses unscaled origin rects and the unscaled gap. A 600x800 left page and a 500x900 right
     * page with gap 20 make a 1120x900 row, which is then fitted to the layout viewport.
     */
    private fun computeCurrentMinScale(page: BoxInfo, rightPage: BoxInfo?): Float {
        val newBoxRectF = page.originRectFWithMargin.copy()
        if (rightPage != null) {
            newBoxRectF.right += gap
            newBoxRectF.right += rightPage.originRectFWithMargin.width()
            newBoxRectF.bottom = newBoxRectF.top + max(newBoxRectF.height(), rightPage.originRectFWithMargin.height())
        }
        return newBoxRectF.scaleToPageWithAspectScaleCheck(effectiveLayoutViewport())
    }

    private fun gapWithScale() = gap * viewport.actualScale

    /**
     * Resets the index to -1 and takes the first row, from the top, whose verCheck returns 0. If
     * none does, a viewport above the first page snaps to row 0 and a viewport below the last row
     * has its bottom moved to that row's bottom. Otherwise the index stays -1, as it does for an
     * empty list.
     */
    private fun search() {
        firstVisibleIndex = -1
        if (boxIdIndexedList.size <= 0) return
        val rowGap = gapWithScale()
        for (index in 0 until boxIdIndexedList.size step columnCount) {
            val pair = boxIdIndexedList[index]
            val rightPair = boxIdIndexedList.getOrNull(index + 1)
            if (getRowDisplayRectF(pair, rightPair).verCheck(this.viewport.box, rowGap) == 0) {
                firstVisibleIndex = index
                viewport.id = pair.id
                return
            }
        }
        val firstPage = boxIdIndexedList.first()
        if (viewport.bottom() < firstPage.top()) {
            firstVisibleIndex = 0
            viewport.id = firstPage.id
            viewport.box.topAlign(firstPage.box)
            return
        }
        // under visible rectF: start index of the last row
        val underPageIndex = (boxIdIndexedList.size - 1) / columnCount * columnCount
        // With 5 pages the start index is 4 / 2 * 2 = 4, a row holding only index 4; with 6 pages
        // it is 5 / 2 * 2 = 4, the row of indices 4 and 5.
        val underPageContainer = boxIdIndexedList[underPageIndex]
        val underPageRectF = getRowDisplayRectF(underPageContainer, boxIdIndexedList.getOrNull(underPageIndex + 1))
        if (viewport.bottom() > underPageRectF.bottom) {
            firstVisibleIndex = underPageIndex
            viewport.id = underPageContainer.id
            viewport.moveToBottom(underPageRectF.bottom)
        }
    }

    /**
     * A single page is centred in the whole rect. Otherwise each row's pages are centred
     * vertically within their union, and their child display rects are refreshed after they move.
     */
    private fun alignCenter(pageList: List<BoxInfo>, maxRectF: RectF) {
        if (pageList.size == 1) {
            val onlyBox = pageList.first()
            onlyBox.box.centerAlign(maxRectF)
            onlyBox.updateChildrenDisplayRectF()
            return
        }
        expandBoundingRectF(pageList, maxRectF)
        val startSpaceRect = maxRectF.copy()
        // The halves are each reduced by half the gap. For example, a bounding rect of 0..1000
        // with gap 20 gives a start half of 0..490 and an end half of 510..1000. In left-to-right
        // layout, left pages are right-aligned to the start half, and right pages are left-aligned
        // to the end half. Right-to-left layout swaps the halves.
        startSpaceRect.right = startSpaceRect.left + startSpaceRect.width() / 2f - gapWithScale() / 2f
        val endSpaceRect = maxRectF.copy()
        endSpaceRect.left += endSpaceRect.width() / 2f + gapWithScale() / 2f
        val horizontalBounds = RectF()
        for (i in 0 until pageList.size step columnCount) {
            val leftPage = pageList[i]
            if (layoutDirection == BoxLayoutDirection.RTL) leftPage.box.leftAlign(endSpaceRect) else leftPage.box.rightAlign(startSpaceRect)
            horizontalBounds.set(leftPage.box)
            val rightPage = pageList.getOrNull(i + 1)
            if (rightPage != null) {
                if (layoutDirection == BoxLayoutDirection.RTL) rightPage.box.rightAlign(startSpaceRect) else rightPage.box.leftAlign(endSpaceRect)
                horizontalBounds.union(rightPage.box)
                rightPage.box.alignCenterVertical(horizontalBounds)
                rightPage.updateChildrenDisplayRectF()
            }
            leftPage.box.alignCenterVertical(horizontalBounds)
            leftPage.updateChildrenDisplayRectF()
        }
    }

    /**
     * Sets right to left + twice the widest page + the scaled gap; with left 0, widest 500, gap 10
     * and scale 2, right is 1020. The rect's left edge is unchanged.
     */
    private fun expandBoundingRectF(boxList: List<BoxInfo>, rect: RectF) {
        var maxScaleWidth = 0f
        boxList.forEach { maxScaleWidth = max(maxScaleWidth, it.box.width()) }
        val totalWidth = maxScaleWidth * 2 + rect.left + gapWithScale()
        rect.right = totalWidth
    }

    /**
     * Rows are stacked from y = 0, with the scaled gap added before every row except the first.
     * The left page sets the row top, and the right page is placed beside it and top-aligned. The
     * cursor advances by the height of the union of the row's boxes; a 450-tall first row and a
     * scaled gap of 20 put the second row's top at 470. Horizontal placement of left pages is left
     * to updatePagesBoundingRect.
     */
    private fun onScaleChanged(scale: Float) {
        var currentHeight = 0.0
        val rowGap = gapWithScale().toDouble()
        for (index in 0 until boxIdIndexedList.size step columnCount) {
            val pair = boxIdIndexedList[index]
            pair.setScale(scale)
            val rightPair = boxIdIndexedList.getOrNull(index + 1)
            rightPair?.setScale(scale)
            val rowRectF = getRowDisplayRectF(pair, rightPair)
            val rowDisplayHeight = rowRectF.height().toDouble()
            val currentDisplayHeight = pair.height().toDouble()
            if (index > 0) {
                currentHeight += rowGap
            }
            val top = currentHeight
            val bottom = currentHeight + currentDisplayHeight
            pair.box.top = top.toFloat()
            pair.box.bottom = bottom.toFloat()
            if (rightPair != null) {
                val end = layoutDirection == BoxLayoutDirection.RTL
                rightPair.box.moveToEnd(pair.box, end, gapWithScale())
                rightPair.box.topAlign(pair.box)
            }
            currentHeight += rowDisplayHeight
        }
        updatePagesBoundingRect()
    }

    /**
     * The union of both page boxes, or the left box alone for a single-page row.
     */
    private fun getRowDisplayRectF(leftPair: BoxInfo, rightPair: BoxInfo?): RectF {
        val rowRectF = leftPair.box.copy()
        return rightPair?.box?.let { rowRectF.unionOrCopy(it) } ?: rowRectF
    }

    /**
     * The same union, built from the visible rects used to rank rows.
     */
    private fun getRowVisibleRectF(leftPage: BoxInfo, rightPage: BoxInfo?): RectF {
        val rowRectF = leftPage.visibleRect.copy()
        return rightPage?.visibleRect?.let { rowRectF.unionOrCopy(it) } ?: rowRectF
    }

    /**
     * Picks the right page only when the left page has no overlap with the viewport or the right
     * page's overlap is strictly wider; ties go to the left page.
     */
    private fun computeCurrentBox(leftPage: BoxInfo, rightPage: BoxInfo?): BoxInfo {
        if (rightPage == null) {
            return leftPage
        }
        val viewportZeroOriginRect = viewport.toZeroOriginRoundRectF()
        val rightVisibleRect = rightPage.visibleRect.copy()
        if (!rightVisibleRect.intersect(viewportZeroOriginRect)) {
            return leftPage
        }
        val leftVisibleRect = leftPage.visibleRect.copy()
        if (!leftVisibleRect.intersect(viewportZeroOriginRect)) {
            return rightPage
        }
        if (rightVisibleRect.width() > leftVisibleRect.width()) {
            return rightPage
        }
        return leftPage
    }

    /**
     * The stored copy gets its visible rect against the current viewport; the boolean lets callers
     * end a row walk.
     */
    private fun addIntersectBoxInfo(rect: RectF, box: BoxInfo, resultList: MutableList<BoxInfo>): Boolean {
        if (RectF.intersects(rect, box.box)) {
            val localBox = box.copy()
            updateToVisibleBox(localBox)
            resultList.add(localBox)
            return true
        }
        return false
    }

}
