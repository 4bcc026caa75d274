/*
 * Keeps exactly one page laid out at a time in a vertical, non-continuous page flow, and maps
 * zoom, pan and fling gestures onto that page. setData and scrollTo pick the current index.
 * layoutCurrentPage then scales that page to the effective layout viewport times the display scale
 * and parks every other page far off-screen, so boundingRect and viewportLimitRect match the
 * current page alone. Gestures enter through applyMatrix, which turns a delta matrix into an
 * absolute scale and viewport origin, lays the page out again and clamps the viewport to it.
 * createRxScrollerArgs sorts a fling into an in-page scroll, a slide to a neighbouring page, or a
 * rebound. firstVisibleIndex, currentBoxId, currentMinScale, currentDisplayScale and viewport are
 * shared by all paths, and most mutators finish with updateFirstVisiblePage to clamp the viewport
 * and resync the ids.
 */
package com.vallezo.android.sdk.geometry.boxmanager.discrete

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import com.vallezo.android.sdk.data.Size
import com.vallezo.android.sdk.extension.getMatrixScaleX
import com.vallezo.android.sdk.extension.getMatrixScaleY
import com.vallezo.android.sdk.extension.getMatrixTransX
import com.vallezo.android.sdk.extension.getMatrixTransY
import com.vallezo.android.sdk.extension.getMatrixValue
import com.vallezo.android.sdk.extension.getScaleX
import com.vallezo.android.sdk.extension.mapSelfPoint
import com.vallezo.android.sdk.geometry.boxmanager.BoxManager
import com.vallezo.android.sdk.geometry.boxmanager.FlingPageTurnEdgeCheckArgs
import com.vallezo.android.sdk.geometry.boxmanager.FlingPageTurnIntentResult
import com.vallezo.android.sdk.geometry.boxmanager.PageTurnTransitionScrollerResolveArgs
import com.vallezo.android.sdk.geometry.boxmanager.VerticalFlingPageTurnIntentArgs
import com.vallezo.android.sdk.geometry.boxmanager.hasMeaningfulScrollableOverflow
import com.vallezo.android.sdk.geometry.boxmanager.isAtVerticalPageTurnEdge
import com.vallezo.android.sdk.geometry.boxmanager.resolvePageTurnTransitionScrollerArgs
import com.vallezo.android.sdk.geometry.boxmanager.resolveVerticalFlingPageTurnIntent
import com.vallezo.android.sdk.geometry.boxmanager.shouldFlingPageTurnAtCurrentScreenEdge
import com.vallezo.android.sdk.geometry.boxmanager.shouldSuppressEdgePageTurnForZoomedContent
import com.vallezo.android.sdk.geometry.data.BoxFlingArgs
import com.vallezo.android.sdk.geometry.data.BoxInfo
import com.vallezo.android.sdk.geometry.data.BoxManagerViewArgs
import com.vallezo.android.sdk.geometry.data.PageFlowDirection
import com.vallezo.android.sdk.geometry.data.PagePerScreen
import com.vallezo.android.sdk.geometry.extension.alignCenterVertical
import com.vallezo.android.sdk.geometry.extension.alignOrigin
import com.vallezo.android.sdk.geometry.extension.bottomAlign
import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.extension.limitAndCenterIf
import com.vallezo.android.sdk.geometry.extension.resize
import com.vallezo.android.sdk.geometry.extension.scaleRect
import com.vallezo.android.sdk.geometry.extension.topAlign
import com.vallezo.android.sdk.geometry.navigation.ViewportNavigationKind
import com.vallezo.android.sdk.geometry.navigation.ViewportNavigationSnapshot
import com.vallezo.android.sdk.geometry.navigation.withIntraPageNavigationFields
import com.vallezo.android.sdk.rx.RxScrollerArgs
import com.vallezo.android.sdk.utils.CollectionUtils
import com.vallezo.android.sdk.utils.MathUtils
import range.DisplayScaleRange
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class SinglePageBoxManager : BoxManager() {

    /**
     * Zoom relative to the current page's fitted scale (currentMinScale). It is 1 when the page is
     * fitted to the layout viewport, and initScale keeps it at or above minDisplayScale.
     */
    private var currentDisplayScale: Float = 1f

    override val pageFlowDirection: PageFlowDirection = PageFlowDirection.VERTICAL

    override fun isEnabledContinuousScroll(): Boolean = false

    /**
     * Lower bound that initScale applies to the display scale, so a page is never shown smaller
     * than its fitted size.
     */
    fun minDisplayScale(): Float = 1f

    override fun indexOf(id: String): Int = boxIdIndexedList.indexOfId(id)

    override fun pageCount(): Int = boxIdIndexedList.size

    override fun pagePerScreen(): PagePerScreen = PagePerScreen.SINGLE

    override fun currentPageScrollBounds(): RectF? = getCurrentDisplayRectF()

    /**
     * The one-unit tolerance absorbs float rounding. For example, a page 1000.5 tall still fits a
     * 1000-tall layout viewport.
     */
    override fun isViewportFitsCurrentPage(pageBounds: RectF): Boolean =
        pageBounds.height() <= effectiveLayoutViewport().height() + 1f

    /**
     * Keeps the current page when its id is still in the new list, and otherwise falls back to the
     * first page. An empty list resets the index to -1 and the id to empty. No layout happens
     * here; callers such as updateDataAndApplyScale do it afterwards.
     */
    override fun setData(boxList: List<BoxInfo>) {
        boxIdIndexedList.clear()
        boxIdIndexedList.addAll(boxList)
        if (boxIdIndexedList.isEmpty()) {
            firstVisibleIndex = -1
            currentBoxId = ""
            return
        }
        val currentIndex = boxIdIndexedList.indexOfId(currentBoxId)
        if (currentIndex >= 0) {
            firstVisibleIndex = currentIndex
        } else {
            firstVisibleIndex = 0
            currentBoxId = boxIdIndexedList.first().id
        }
    }

    /**
     * setData must run first so that firstVisibleIndex and currentBoxId are valid before the scale
     * is applied again and the viewport is clamped.
     */
    override fun updateDataAndApplyScale(boxList: List<BoxInfo>) {
        setData(boxList)
        applyScalePreservingDisplayScale()
        updateFirstVisiblePage()
    }

    /**
     * Without preserveView, the viewport is only resized and clamped. With preserveView, the
     * visible page's id, its actual scale and the negated origin of its visible rect are captured
     * first. They are then fed back through initScale and scrollTo after the resize, so the same
     * page and offset stay in view.
     */
    override fun updateViewportSize(size: Size, preserveView: Boolean) {
        if (!preserveView) {
            viewport.box.resize(size)
            updateLimitRect()
            updateFirstVisiblePage()
            return
        }
        var viewScale = viewport.actualScale
        var anchorBoxId = currentBoxId
        var offsetX = 0f
        var offsetY = 0f
        visibleBoxes().firstOrNull()?.let { currentBox ->
            anchorBoxId = currentBox.id
            viewScale = currentBox.actualScale
            offsetX = -currentBox.visibleRect.left
            offsetY = -currentBox.visibleRect.top
        }
        viewport.box.resize(size)
        initScale(viewScale)
        scrollTo(anchorBoxId, offsetX, offsetY)
    }

    /**
     * Only the current page can be returned, because every other page is parked away from the
     * document area. The result is empty when the index is invalid or the page does not intersect
     * documentRectF, and otherwise holds one copy with its visible rect updated.
     */
    override fun collectIntersectsVisibleBoxList(documentRectF: RectF): List<BoxInfo> {
        val result = mutableListOf<BoxInfo>()
        val currentPage = boxIdIndexedList.getOrNull(firstVisibleIndex) ?: return result
        if (RectF.intersects(documentRectF, currentPage.box)) {
            val copy = currentPage.copy()
            updateToVisibleBox(copy)
            result.add(copy)
        }
        return result
    }

    /**
     * Simulates applying the matrix to the viewport. The viewport origin is mapped with the
     * matrix's x scale and negated translation, and the page rect is scaled by the same factor.
     * The viewport is then clamped into that scaled rect, and the difference is added as a
     * translation to a copy of the matrix. Example: scale 2, translation -100 and viewport left 0
     * give newViewportLeft 100; if clamping moves it to 80, the copy is post-translated by +20.
     */
    override fun loadReboundMatrix(matrix: Matrix): Matrix {
        val reboundRectF = getCurrentDisplayRectF() ?: return matrix
        val copyReboundRectF = reboundRectF.copy()
        val copyViewport = viewport.box.copy()
        val currentDisplayRectF = reboundRectF.copy()
        val matrixValue = FloatArray(9)
        matrix.getValues(matrixValue)
        // Only MSCALE_X is read, and it scales both axes below.
        val scaleValue = matrixValue[Matrix.MSCALE_X]
        val transLateX = -matrixValue[Matrix.MTRANS_X]
        val transLateY = -matrixValue[Matrix.MTRANS_Y]
        val newViewportLeft = copyViewport.left * scaleValue + transLateX
        val newViewportTop = copyViewport.top * scaleValue + transLateY
        copyViewport.offsetTo(newViewportLeft, newViewportTop)
        copyReboundRectF.scaleRect(scaleValue)
        currentDisplayRectF.scaleRect(scaleValue)
        copyViewport.limitAndCenterIf(copyReboundRectF, currentDisplayRectF)
        val reboundMatrix = Matrix(matrix)
        reboundMatrix.postTranslate(-(copyViewport.left - newViewportLeft), -(copyViewport.top - newViewportTop))
        return reboundMatrix
    }

    /**
     * Returns false when the id is unknown. Otherwise the page becomes current and is laid out
     * again at the current display scale before the viewport is placed. getTargetDisplayRectF
     * gives a rect spanning the page horizontally and the viewport vertically, and that rect is
     * aligned to the page in one of three ways depending on page height and the requested offsets.
     */
    override fun scrollTo(boxId: String, targetX: Float, targetY: Float): Boolean {
        val indexed = boxIdIndexedList.getIndexElementPairWithId(boxId) ?: return false
        firstVisibleIndex = indexed.first
        viewport.id = boxId
        currentBoxId = boxId
        layoutCurrentPage()
        val targetPage = boxIdIndexedList.getWithId(boxId) ?: return false
        val targetPageRect = targetPage.box.copy()
        val targetContainer = getTargetDisplayRectF(targetPageRect)
        // A page no taller than the viewport is centred vertically, so only the horizontal offset
        // is applied.
        if (targetPageRect.height() <= viewport.height()) {
            targetContainer.alignCenterVertical(targetPageRect)
            viewport.box.alignOrigin(targetContainer)
            scrollBy(targetX, 0f)
        } else {
            // Zero offsets on a tall page mean the page is shown from its top. Non-zero offsets
            // are measured from the page origin.
            if (targetX == 0f && targetY == 0f) {
                targetContainer.topAlign(targetPageRect)
                viewport.box.alignOrigin(targetContainer)
                updateFirstVisiblePage()
            } else {
                viewport.box.alignOrigin(targetPageRect)
                scrollBy(targetX, targetY)
            }
        }
        return true
    }

    /**
     * Each absolute or relative move is clamped to the current page afterwards, so the viewport
     * cannot drift off it.
     */
    override fun scrollTo(x: Float, y: Float): BoxManager {
        viewport.box.offsetTo(x, y)
        updateFirstVisiblePage()
        return this
    }

    override fun scrollBy(startX: Float, startY: Float): BoxManager {
        viewport.offset(startX, startY)
        updateFirstVisiblePage()
        return this
    }

    /**
     * Unlike the scroll methods, this neither clamps the viewport nor resyncs the page ids.
     */
    override fun setViewport(viewport: RectF): BoxManager {
        this.viewport.box.set(viewport)
        return this
    }

    override fun setScale(scale: Float) {
        initScale(scale)
    }

    /**
     * currentMinScale has to be refreshed first, because the display scale is the ratio scaleValue
     * / currentMinScale. Example: with min scale 0.5, a scaleValue of 0.4 gives a ratio of 0.8,
     * which is clamped to 1 with actual scale 0.5. A scaleValue of 1.5 gives a display scale of 3
     * and actual scale 1.5.
     */
    override fun initScale(scaleValue: Float) {
        updateCurrentMinScale(currentBoxId)
        currentDisplayScale = scaleValue / currentMinScale
        if (currentDisplayScale < minDisplayScale()) {
            currentDisplayScale = minDisplayScale()
            viewport.actualScale = currentMinScale * minDisplayScale()
        } else {
            viewport.actualScale = scaleValue
        }
        layoutCurrentPage()
    }

    /**
     * Mutates the given boxes in place and returns the same list.
     */
    override fun convertToVisibleBoxList(list: List<BoxInfo>): List<BoxInfo> {
        list.forEach(::updateToVisibleBox)
        return list
    }

    override fun updateToVisibleBox(box: BoxInfo) {
        box.updateVisibleRect(viewport.box)
    }

    /**
     * Besides returning a copy of the current page, this rewrites currentBoxId, recomputes
     * currentMinScale and copies the page's actual scale into the viewport. applyMatrix calls it
     * again at the end to refresh that state.
     */
    override fun visibleBoxes(): List<BoxInfo> {
        val box = mutableListOf<BoxInfo>()
        if (firstVisibleIndex < 0 || CollectionUtils.isNullOrEmpty(boxIdIndexedList)) {
            return box
        }
        val currentPage = boxIdIndexedList.getOrNull(firstVisibleIndex) ?: return box
        val copy = currentPage.copy()
        copy.updateVisibleRect(viewport.box)
        box.add(copy)
        currentBoxId = copy.id
        updateCurrentMinScale(currentBoxId)
        updateViewportActualScale()
        return box
    }

    /**
     * The current page's visible rect is mapped through the gesture matrix to get its offset after
     * the gesture. The page is rescaled to the clamped scale and scrolled back to that offset,
     * which keeps the gesture anchored to the page. Without a visible page, the mapped viewport
     * origin is used instead.
     */
    override fun applyMatrix(gestureDeltaMatrix: Matrix, displayScaleRange: DisplayScaleRange) {
        val currentDisplayData = visibleBoxes().firstOrNull()
        currentDisplayData?.let {
            gestureDeltaMatrix.mapRect(it.visibleRect)
        }
        val boxManagerViewArgs = toBoxManagerViewArgs(gestureDeltaMatrix, displayScaleRange)
        setScale(boxManagerViewArgs.scale)
        if (currentDisplayData == null) {
            scrollTo(boxManagerViewArgs.viewportLeft, boxManagerViewArgs.viewportTop)
        } else {
            scrollTo(
                currentDisplayData.id,
                -currentDisplayData.visibleRect.left,
                -currentDisplayData.visibleRect.top
            )
        }
        visibleBoxes()
        limitAndCenterCurrentDisplayRectF()
        updateFirstVisiblePage()
    }

    override fun currentDisplayScale(): Float {
        return currentDisplayScale
    }

    /**
     * A single-page layout is described as one column with no scroll axis and no row offset.
     * withIntraPageNavigationFields adds the remaining fields.
     */
    override fun buildViewportNavigationSnapshot(): ViewportNavigationSnapshot =
        withIntraPageNavigationFields(
            ViewportNavigationSnapshot(
                kind = ViewportNavigationKind.DISCRETE_SINGLE_PAGE,
                boxes = copyBoxList(),
                viewportRect = viewport.box.copy(),
                viewportLimitRect = viewportLimitRect.copy(),
                currentBoxId = currentBoxId,
                scrollAxis = null,
                columnCount = 1,
                rowHorizontalOffsetFromVisible = 0f,
                verticalDualLayout = true
            )
        )

    override fun copyBoxList(): List<BoxInfo> {
        return boxIdIndexedList.map { it.copy() }.toList()
    }

    /**
     * The delta matrix is rebuilt as a pure scale with negated translation. The new display scale
     * is that x scale times the current display scale, clamped into displayScaleRange and
     * multiplied by currentMinScale to get an absolute scale. Example: display scale 1.5 with a
     * pinch of 2 gives 3; a range of 1 to 2.5 clamps it to 2.5, and a min scale of 0.4 yields 1.0.
     */
    override fun toBoxManagerViewArgs(gestureDeltaMatrix: Matrix, displayScaleRange: DisplayScaleRange): BoxManagerViewArgs {
        val matrixValue = gestureDeltaMatrix.getMatrixValue()
        val scrollX = -matrixValue.getMatrixTransX()
        val scrollY = -matrixValue.getMatrixTransY()
        val mScaleMatrix = Matrix().apply {
            setScale(matrixValue.getMatrixScaleX(), matrixValue.getMatrixScaleY())
            postTranslate(scrollX, scrollY)
        }
        // This local shadows the field of the same name; the call on the right reads the field.
        val currentDisplayScale = mScaleMatrix.getScaleX() * currentDisplayScale()
        val boxManagerScale = MathUtils.clamp(currentDisplayScale, displayScaleRange.lower, displayScaleRange.upper) * currentMinScale

        val viewportRect = viewport.box.copy()
        val mappedViewportPoint = PointF(viewportRect.left, viewportRect.top).also {
            mScaleMatrix.mapSelfPoint(it)
        }
        return BoxManagerViewArgs(boxManagerScale, mappedViewportPoint.x, mappedViewportPoint.y)
    }

    /**
     * Decision order: with no page, or with zoomed content that suppresses edge turns, the fling
     * scrolls within the page. Otherwise the distance moved since the scroll began and the
     * page-edge state decide the turn intent.
     */
    override fun createRxScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        val currentDisplayRectF = getCurrentDisplayRectF()
        if (currentDisplayRectF == null) {
            return createContinuousScrollCurrentScrollerArgs(args)
        }
        if (shouldSuppressEdgePageTurnForZoomedContent(currentDisplayRectF.height(), viewport.height())) {
            log("continuous fling while zoomed, no edge page turn")
            return createContinuousScrollCurrentScrollerArgs(args)
        }
        val velocityY = args.velocityY
        val distanceX = abs(viewport.left() - args.scrollBeginX)
        val distanceY = abs(viewport.top() - args.scrollBeginY)
        val verticalPageTurnEdge = isAtVerticalPageTurnEdge(currentDisplayRectF)
        val flingPageTurnIntent = resolveVerticalFlingPageTurnIntent(
            VerticalFlingPageTurnIntentArgs(
                velocityY = velocityY,
                velocityX = args.velocityX,
                distanceY = distanceY,
                distanceX = distanceX,
                atBottom = verticalPageTurnEdge.atBottom,
                atTop = verticalPageTurnEdge.atTop
            )
        )
        // Both flags come from the intent resolved above. When neither is set, the fling falls
        // through to a rebound.
        val nextScreen = flingPageTurnIntent.towardNext
        val prevScreen = flingPageTurnIntent.towardPrev
        // A page taller than the viewport keeps scrolling inside itself unless the fling turns the page at its edge.
        if (
            hasMeaningfulScrollableOverflow(currentDisplayRectF.height(), viewport.height()) &&
            viewport.bottom() <= currentDisplayRectF.bottom &&
            viewport.top() >= currentDisplayRectF.top &&
            !(shouldFlingPageTurnAtCurrentScreenEdge(
                FlingPageTurnEdgeCheckArgs(
                    towardNext = nextScreen,
                    towardPrev = prevScreen,
                    atNextEdge = verticalPageTurnEdge.atBottom,
                    atPrevEdge = verticalPageTurnEdge.atTop
                )
            ))
        ) {
            log("continuous fling in current display rect")
            return createContinuousScrollCurrentScrollerArgs(args)
        }
        // The slide args can be null when there is no neighbouring page.
        // resolvePageTurnTransitionScrollerArgs then receives them together with the instant-turn,
        // rebound and continuous fallbacks and chooses among them.
        val scrollerArgs = when {
            nextScreen -> {
                log("next screen")
                createNextScreenScrollerArgs(args)
            }
            prevScreen -> {
                log("prev screen")
                createPrevScreenScrollerArgs(args)
            }
            else -> {
                log("rebound screen")
                createReboundCurrentScreenScrollerArgs()
            }
        }
        return resolvePageTurnTransitionScrollerArgs(
            PageTurnTransitionScrollerResolveArgs(
                slideArgs = scrollerArgs,
                applyInstantPageTurn = { applyInstantPageTurnByIntent(args, flingPageTurnIntent) },
                rebound = { createReboundCurrentScreenScrollerArgs() },
                fallback = { createContinuousScrollCurrentScrollerArgs(args) }
            )
        )
    }

    /**
     * The bounding rect is just the current page box, or empty with no page, and the limit rect
     * copies it.
     */
    override fun updatePagesBoundingRect() {
        val currentDisplayRectF = getCurrentDisplayRectF()
        if (currentDisplayRectF == null) {
            boundingRect.setEmpty()
        } else {
            boundingRect.set(currentDisplayRectF)
        }
        updateLimitRect()
    }

    /**
     * Neighbours are laid out on copies through collectPageAt, so the current page's layout is
     * untouched. The result is empty past either end of the list.
     */
    override fun collectNextViewportVisibleBoxList(): List<BoxInfo> {
        return collectPageAt(firstVisibleIndex + 1)
    }

    override fun collectPrevViewportVisibleBoxList(): List<BoxInfo> {
        return collectPageAt(firstVisibleIndex - 1)
    }

    /**
     * Temporarily moves the viewport to the requested origin and scales it by currentScale /
     * requestedScale; for example, 2 / 1 scales it by 2. The visible boxes are then collected. The
     * finally block restores the viewport, index, min scale and id, which visibleBoxes changes,
     * even if collection throws.
     */
    override fun collectVisibleBoxList(viewArgs: BoxManagerViewArgs): List<BoxInfo> {
        val currentViewport = viewport.copy()
        val currentPageIndex = firstVisibleIndex
        val currentPageId = currentBoxId
        val currentPageMinScale = currentMinScale
        val result = mutableListOf<BoxInfo>()
        try {
            val scaleRatio = currentViewport.actualScale / viewArgs.scale
            viewport.box.offsetTo(viewArgs.viewportLeft, viewArgs.viewportTop)
            viewport.box.scaleRect(scaleRatio)
            updateFirstVisiblePage()
            result.addAll(visibleBoxes())
        } catch (t: Throwable) {
            t.printStackTrace()
        } finally {
            viewport = currentViewport
            firstVisibleIndex = currentPageIndex
            currentMinScale = currentPageMinScale
            currentBoxId = currentPageId
        }
        // This runs after the restore, so the returned visible rects are recomputed against the
        // original viewport.
        return convertToVisibleBoxList(result)
    }

    /**
     * The target is the effective layout viewport scaled by the display scale. After scaling the
     * page to it, every other page is parked, so the bounding and limit rects cover only this
     * page. With no valid page, both rects become empty.
     */
    private fun layoutCurrentPage() {
        if (firstVisibleIndex < 0 || boxIdIndexedList.isEmpty()) {
            boundingRect.setEmpty()
            updateLimitRect()
            return
        }
        val layoutViewport = effectiveLayoutViewport()
        layoutViewport.scaleRect(currentDisplayScale())
        val currentPage = boxIdIndexedList[firstVisibleIndex]
        currentPage.scaleMode = viewport.scaleMode
        currentPage.scaleToViewportWithScaleMode(layoutViewport, false)
        currentPage.updateChildrenDisplayRectF()
        parkNonCurrentPages(firstVisibleIndex)
        boundingRect.set(currentPage.box)
        updateLimitRect()
    }

    /**
     * Applies the same layout as layoutCurrentPage to a copy. The copy starts from
     * originRectFWithMargin when that is non-empty, rather than from its parked or previously
     * scaled box.
     */
    private fun layoutCopyForPreRender(info: BoxInfo): BoxInfo {
        val copy = info.copy()
        if (!copy.originRectFWithMargin.isEmpty) {
            copy.box.set(copy.originRectFWithMargin)
        }
        copy.scaleMode = viewport.scaleMode
        val layoutViewport = effectiveLayoutViewport()
        layoutViewport.scaleRect(currentDisplayScale())
        copy.scaleToViewportWithScaleMode(layoutViewport, false)
        copy.updateChildrenDisplayRectF()
        return copy
    }

    /**
     * Lays out a copy of the page at [index] for the current viewport without touching the
     * current-page state, and returns it as a single visible box (empty if there is no such page).
     */
    private fun collectPageAt(index: Int): List<BoxInfo> {
        val page = boxIdIndexedList.getOrNull(index) ?: return emptyList()
        val projected = layoutCopyForPreRender(page)
        updateToVisibleBox(projected)
        return listOf(projected)
    }

    private fun parkNonCurrentPages(currentIndex: Int) {
        // Moves every page except the current one into an off-screen lane, side by side,
        // so they never intersect the viewport.
        val boxes = boxIdIndexedList
        boxes.indices.forEach { index ->
            if (index == currentIndex) return@forEach
            val page = boxes[index]
            // Degenerate pages are kept at least one unit wide and tall in the parking lane.
            val width = page.box.width().coerceAtLeast(1f)
            val height = page.box.height().coerceAtLeast(1f)
            // Example: index 3, width 500 and gap 20 give a left edge of 100000 + 3 × 520 =
            // 101560.
            val left = NON_CURRENT_PARK_ORIGIN + index * (width + gap)
            page.box.set(left, NON_CURRENT_PARK_ORIGIN, left + width, NON_CURRENT_PARK_ORIGIN + height)
            page.updateChildrenDisplayRectF()
        }
    }

    /**
     * Leaves the viewport scale unchanged when there is neither a current nor a first box.
     */
    private fun updateViewportActualScale() {
        viewport.actualScale = currentOrFirstBoxInfo?.actualScale ?: return
    }

    /**
     * The page is looked up by id first, then by firstVisibleIndex, then as the first page. A copy
     * is fitted to the unscaled layout viewport, so currentMinScale is the actual scale at display
     * scale 1. currentBoxId is also rewritten to the page used.
     */
    override fun updateCurrentMinScale(pageId: String) {
        var currentPage = boxIdIndexedList.getWithId(pageId)
        if (currentPage == null) {
            currentPage = boxIdIndexedList.getOrNull(firstVisibleIndex)
        }
        if (currentPage == null) {
            currentPage = boxIdIndexedList.firstOrNull()
        }
        if (currentPage == null) {
            return
        }
        val baseScaleCopy = currentPage.copy()
        baseScaleCopy.scaleMode = viewport.scaleMode
        baseScaleCopy.scaleToViewportWithScaleMode(effectiveLayoutViewport())
        currentMinScale = baseScaleCopy.actualScale
        currentBoxId = currentPage.id
    }

    override fun alignCenter() {
        limitAndCenterCurrentDisplayRectF()
    }

    /**
     * Does not change firstVisibleIndex; it only clamps the viewport and copies the indexed page's
     * id into the viewport and currentBoxId.
     */
    private fun updateFirstVisiblePage() {
        limitAndCenterCurrentDisplayRectF()
        syncCurrentPageIds()
    }

    private fun syncCurrentPageIds() {
        if (firstVisibleIndex < 0 || boxIdIndexedList.isEmpty()) {
            return
        }
        val currentPage = boxIdIndexedList.getOrNull(firstVisibleIndex) ?: return
        viewport.id = currentPage.id
        currentBoxId = currentPage.id
    }

    /**
     * A new RectF is assigned each time, so rects handed out earlier are not changed afterwards.
     */
    private fun updateLimitRect() {
        viewportLimitRect = RectF(boundingRect)
    }

    /**
     * The current page rect is passed both as the limit and as the centring reference.
     */
    private fun limitAndCenterCurrentDisplayRectF() {
        val currentRect = getCurrentDisplayRectF() ?: return
        viewport.box.limitAndCenterIf(currentRect, currentRect)
    }

    /**
     * The next page is taken relative to the page where the scroll began, not the current index.
     * Returns false at the end of the list or when that id is unknown.
     */
    private fun applyInstantNextScreen(args: BoxFlingArgs): Boolean {
        val currentIndex = boxIdIndexedList.indexOfId(args.scrollBeginBoxId)
        if (currentIndex < 0) {
            return false
        }
        val nextPage = boxIdIndexedList.getOrNull(currentIndex + 1) ?: return false
        return scrollTo(nextPage.id)
    }

    /**
     * Follows the same steps as scrollTo but applies bottomAlign to a tall page, where the
     * next-page path applies topAlign, so the previous page opens at its end.
     */
    private fun applyInstantPrevScreen(args: BoxFlingArgs): Boolean {
        val currentIndex = boxIdIndexedList.indexOfId(args.scrollBeginBoxId)
        if (currentIndex < 0) {
            return false
        }
        val prevIndex = currentIndex - 1
        val prevPage = boxIdIndexedList.getOrNull(prevIndex) ?: return false
        firstVisibleIndex = prevIndex
        viewport.id = prevPage.id
        currentBoxId = prevPage.id
        layoutCurrentPage()
        val pageRect = prevPage.box.copy()
        val targetDisplayRectF = getTargetDisplayRectF(pageRect)
        if (pageRect.height() <= viewport.height()) {
            targetDisplayRectF.alignCenterVertical(pageRect)
        } else {
            targetDisplayRectF.bottomAlign(pageRect)
        }
        viewport.box.alignOrigin(targetDisplayRectF)
        updateFirstVisiblePage()
        return true
    }

    /**
     * The viewport-sized target rect is shifted up by one viewport height, which makes its bottom
     * the destination viewport top. Its top is lowered to the start position so the scroller may
     * begin there. Example: height 1000, target top 2000 and start 500 give a limit of 500 to 2000
     * and a distance of 1500. The velocity is at least the auto-scroll velocity for that distance.
     */
    private fun createNextScreenScrollerArgs(args: BoxFlingArgs): RxScrollerArgs? {
        val currentIndex = boxIdIndexedList.indexOfId(args.scrollBeginBoxId)
        if (currentIndex < 0) {
            return null
        }
        val nextPage = boxIdIndexedList.getOrNull(currentIndex + 1) ?: return null
        val pageRect = nextPage.box.copy()
        val targetDisplayRectF = getTargetDisplayRectF(pageRect)
        if (pageRect.height() <= viewport.height()) {
            targetDisplayRectF.alignCenterVertical(pageRect)
        } else {
            targetDisplayRectF.topAlign(pageRect)
        }
        val scrollerArgs = RxScrollerArgs()
        scrollerArgs.startX = viewport.box.left
        scrollerArgs.startY = viewport.box.top
        scrollerArgs.velocityX = 0f
        targetDisplayRectF.offset(0f, -viewport.height())
        targetDisplayRectF.top = min(scrollerArgs.startY, targetDisplayRectF.top)
        scrollerArgs.limitRect = targetDisplayRectF
        scrollerArgs.velocityY = max(
            args.velocityY,
            getAutoScrollToNewBoxVelocityValue(scrollerArgs.limitRect.bottom - viewport.box.top)
        )
        scrollerArgs.frictionY = BoxManager.autoScrollToNewBoxFriction
        scrollerArgs.flingActionType = RxScrollerArgs.FlingActionType.NEXT_SCREEN
        return scrollerArgs
    }

    /**
     * An unknown start id gives index -1, and getOrNull(-2) then returns null. The velocity is
     * negative, with magnitude at least the auto-scroll velocity for the distance from the
     * viewport top to the limit top. The limit bottom is raised to the start position.
     */
    private fun createPrevScreenScrollerArgs(args: BoxFlingArgs): RxScrollerArgs? {
        val currentIndex = boxIdIndexedList.indexOfId(args.scrollBeginBoxId)
        val prevPage = boxIdIndexedList.getOrNull(currentIndex - 1) ?: return null
        val pageRect = prevPage.box.copy()
        val targetDisplayRectF = getTargetDisplayRectF(pageRect)
        if (pageRect.height() <= viewport.height()) {
            targetDisplayRectF.alignCenterVertical(pageRect)
        } else {
            targetDisplayRectF.bottomAlign(pageRect)
        }
        val scrollerArgs = RxScrollerArgs()
        scrollerArgs.startX = viewport.box.left
        scrollerArgs.startY = viewport.box.top
        scrollerArgs.velocityX = 0f
        targetDisplayRectF.bottom = max(scrollerArgs.startY, targetDisplayRectF.bottom)
        scrollerArgs.limitRect = targetDisplayRectF
        scrollerArgs.velocityY = -max(
            abs(args.velocityY),
            getAutoScrollToNewBoxVelocityValue(viewport.box.top - scrollerArgs.limitRect.top)
        )
        scrollerArgs.frictionY = BoxManager.autoScrollToNewBoxFriction
        scrollerArgs.flingActionType = RxScrollerArgs.FlingActionType.PREV_SCREEN
        return scrollerArgs
    }

    /**
     * A viewport past the page bottom rebounds upward to the bottom edge; every other case uses
     * the top rebound.
     */
    private fun createReboundCurrentScreenScrollerArgs(): RxScrollerArgs? {
        val currentDisplayRectF = getCurrentReboundDisplayRectF() ?: return null
        val scrollerArgs = when {
            viewport.box.bottom > currentDisplayRectF.bottom -> createReboundBottomScrollArgs(currentDisplayRectF)
            viewport.box.top < currentDisplayRectF.top -> createReboundTopScrollArgs(currentDisplayRectF)
            else -> createReboundTopScrollArgs(currentDisplayRectF)
        }
        scrollerArgs.flingActionType = RxScrollerArgs.FlingActionType.REBOUND_CURRENT_SCREEN
        return scrollerArgs
    }

    /**
     * viewportLimitRect shrunk by the viewport size gives the allowed range of the viewport
     * origin. isRestoreScrollBegin puts the locked axis back where the scroll began.
     */
    private fun createContinuousFlingScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        val scrollerArgs = RxScrollerArgs()
        scrollerArgs.velocityX = args.velocityX
        scrollerArgs.velocityY = args.velocityY
        scrollerArgs.limitRect = viewportLimitRect.copy()
        scrollerArgs.limitRect.right -= viewport.box.width()
        scrollerArgs.limitRect.bottom -= viewport.box.height()
        // The weaker fling axis is locked by giving it maximal friction.
        if (abs(args.velocityX) > abs(args.velocityY)) {
            scrollerArgs.startX = viewport.box.left
            scrollerArgs.startY = if (args.isRestoreScrollBegin) args.scrollBeginY else viewport.box.top
            scrollerArgs.frictionX = 1f
            scrollerArgs.frictionY = Float.MAX_VALUE
        } else {
            scrollerArgs.startX = if (args.isRestoreScrollBegin) args.scrollBeginX else viewport.box.left
            scrollerArgs.startY = viewport.box.top
            scrollerArgs.frictionX = Float.MAX_VALUE
            scrollerArgs.frictionY = 1f
        }
        return scrollerArgs
    }

    /**
     * When a page exists, the limit is narrowed to that page minus the viewport size and the
     * action is marked as an in-page scroll. Otherwise the general continuous args are returned
     * unchanged.
     */
    private fun createContinuousScrollCurrentScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        log("create continuous fling in current display rect")
        val scrollerArgs = createContinuousFlingScrollerArgs(args)
        getCurrentDisplayRectF()?.let {
            scrollerArgs.limitRect = it.copy().apply {
                bottom -= viewport.height()
                right -= viewport.width()
            }
            scrollerArgs.flingActionType = RxScrollerArgs.FlingActionType.CONTINUOUS_SCROLL_IN_CURRENT_SCREEN
        }
        return scrollerArgs
    }

    /**
     * Builds a viewport-sized rect at the page's horizontal extent. It is centred on a short page,
     * bottom-aligned when the viewport overshoots the bottom, and top-aligned otherwise.
     */
    private fun getCurrentReboundDisplayRectF(): RectF? {
        val currentDisplayRectF = getCurrentDisplayRectF() ?: return null
        val targetDisplayRectF = getTargetDisplayRectF(currentDisplayRectF)
        if (currentDisplayRectF.height() <= viewport.height()) {
            targetDisplayRectF.alignCenterVertical(currentDisplayRectF)
        } else if (viewport.box.bottom > currentDisplayRectF.bottom) {
            targetDisplayRectF.bottomAlign(currentDisplayRectF)
        } else if (viewport.box.top < currentDisplayRectF.top) {
            targetDisplayRectF.topAlign(currentDisplayRectF)
        } else {
            targetDisplayRectF.topAlign(currentDisplayRectF)
        }
        return targetDisplayRectF
    }

    /**
     * Returns a copy, so callers may mutate it freely.
     */
    private fun getCurrentDisplayRectF(): RectF? {
        return currentOrFirstBoxInfo?.box?.copy()
    }

    private fun getTargetDisplayRectF(pageBounds: RectF): RectF {
        return RectF(pageBounds.left, viewport.top(), pageBounds.right, viewport.bottom())
    }

    /**
     * The rect is moved up by its own height, so its bottom sits where its top was, at the rebound
     * destination. The velocity comes from the distance between the start and that bottom. The
     * caller passes a fresh rect, which is mutated here.
     */
    private fun createReboundTopScrollArgs(displayRect: RectF): RxScrollerArgs {
        val scrollerArgs = RxScrollerArgs()
        scrollerArgs.startX = viewport.box.left
        scrollerArgs.startY = viewport.box.top
        scrollerArgs.velocityX = 0f
        scrollerArgs.limitRect = displayRect
        scrollerArgs.limitRect.offset(0f, -scrollerArgs.limitRect.height())
        scrollerArgs.velocityY = getAutoScrollToNewBoxVelocityValue((scrollerArgs.startY - scrollerArgs.limitRect.bottom))
        scrollerArgs.frictionY = BoxManager.reboundToCurrentBoxInfoFriction
        return scrollerArgs
    }

    /**
     * The limit keeps the page bottom and spans one viewport height above it. The velocity is
     * negative so the viewport moves up onto the page.
     */
    private fun createReboundBottomScrollArgs(displayRect: RectF): RxScrollerArgs {
        val scrollerArgs = RxScrollerArgs()
        scrollerArgs.startX = viewport.box.left
        scrollerArgs.startY = viewport.box.top
        scrollerArgs.velocityX = 0f
        scrollerArgs.limitRect = displayRect
        scrollerArgs.limitRect.top = scrollerArgs.limitRect.bottom - viewport.height()
        scrollerArgs.velocityY = -getAutoScrollToNewBoxVelocityValue((scrollerArgs.startY - scrollerArgs.limitRect.top))
        scrollerArgs.frictionY = BoxManager.reboundToCurrentBoxInfoFriction
        return scrollerArgs
    }

    /**
     * The next-page intent is checked first. Returns false when neither direction is set.
     */
    private fun applyInstantPageTurnByIntent(args: BoxFlingArgs, flingPageTurnIntent: FlingPageTurnIntentResult): Boolean {
        return if (flingPageTurnIntent.towardNext) {
            applyInstantNextScreen(args)
        } else if (flingPageTurnIntent.towardPrev) {
            applyInstantPrevScreen(args)
        } else {
            false
        }
    }

    companion object {
        // Origin of the off-screen lane where non-current pages are parked.
        private const val NON_CURRENT_PARK_ORIGIN = 100000f

        // the fallback of createRxScrollerArgs
        @JvmStatic
        fun createScrollerArgs(manager: SinglePageBoxManager, args: BoxFlingArgs): RxScrollerArgs = manager.createContinuousScrollCurrentScrollerArgs(args)
    }
}
