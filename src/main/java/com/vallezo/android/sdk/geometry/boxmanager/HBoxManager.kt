/*
 * Lays out pages in one horizontal row and moves a viewport across them one page at a time.
 * initScale and onScaleChanged rebuild two lists that share indexes: the page boxes in
 * boxIdIndexedList, scaled and placed end to end, and one container slot per page in
 * containerIdIndexedList, which feeds the bounding and limit rects. The scroll methods end in
 * updateFirstVisiblePage, which clamps the viewport and then runs search to find the first visible
 * container. visibleBoxes walks on from that index and, as a side effect, picks the current page
 * and its minimum scale. A fling becomes an in-page continuous scroll, a turn to the neighbouring
 * page or a rebound onto the current page, taking RTL geometry and horizontalPageTurnAdvance into
 * account.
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
import com.vallezo.android.sdk.extension.mapSelfPoint
import com.vallezo.android.sdk.geometry.data.BoxFlingArgs
import com.vallezo.android.sdk.geometry.data.BoxInfo
import com.vallezo.android.sdk.geometry.data.BoxManagerViewArgs
import com.vallezo.android.sdk.geometry.data.DiscretePageTurnTransition
import com.vallezo.android.sdk.geometry.data.HorizontalPageTurnAdvance
import com.vallezo.android.sdk.geometry.data.PageFlowDirection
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
import com.vallezo.android.sdk.geometry.navigation.ViewportNavigationKind
import com.vallezo.android.sdk.geometry.navigation.ViewportNavigationSnapshot
import com.vallezo.android.sdk.geometry.navigation.withIntraPageNavigationFields
import com.vallezo.android.sdk.rx.RxScrollerArgs
import com.vallezo.android.sdk.utils.MathUtils

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round

import range.DisplayScaleRange

/**
 * Single-row page manager. Positions are in scaled document space, and viewport.box is the visible
 * window in that space.
 */
open class HBoxManager : BoxManager() {

    /**
     * Spacing added between consecutive container slots in onScaleChanged. updateGapWithScale only
     * ever assigns 0, so slots abut.
     */
    private var gapWithScale: Float = 0.0f
    /**
     * Zoom relative to the fitted page scale: 1.0 means the current page exactly fits the layout
     * viewport. The absolute scale is currentMinScale times this value.
     */
    private var currentDisplayScale = 1.0f

    private fun gapWithScale() = gapWithScale

    /**
     * One container per page, at the same index as boxIdIndexedList. Each has the id of its index
     * as a string, the page's vertical extent and a horizontal slot at least as wide as the scaled
     * layout viewport.
     */
    private val containerIdIndexedList: StringIndexedArrayList<BoxInfo> = StringIndexedArrayList(BoxInfo::id)

    /**
     * Chooses which x direction counts as "next". Fling intent, instant page turns and pre-render
     * neighbours all read it through boxIndexDeltaForReadingAdvance and viewportStepXForPageTurn.
     */
    open var horizontalPageTurnAdvance: HorizontalPageTurnAdvance = HorizontalPageTurnAdvance.TOWARD_POSITIVE_X

    /**
     * Lower bound for currentDisplayScale that initScale enforces, so a page is never shown
     * smaller than its fitted size.
     */
    fun minDisplayScale(): Float {
        return 1.0f
    }

    private fun geometryRtlFlag(): Boolean = isBoxGeometryRtl(layoutDirection)

    override val pageFlowDirection: PageFlowDirection
        get() = PageFlowDirection.HORIZONTAL

    /**
     * The viewport may travel over the whole bounding rect of all containers. A copy is taken so
     * later edits of boundingRect do not move the limit.
     */
    private fun updateLimitRect() {
        viewportLimitRect = RectF(boundingRect)
    }

    override fun indexOf(id: String) = boxIdIndexedList.indexOfId(id)

    override fun currentPageScrollBounds(): RectF? =
        getCurrentDisplayRectF()?.let { it.copy() }

    /**
     * The 1px slack absorbs float rounding; e.g. a page 1920.6 high in a 1920 viewport still
     * counts as fitting.
     */
    override fun isViewportFitsCurrentPage(pageBounds: RectF): Boolean =
        pageBounds.height() <= effectiveLayoutViewport().height() + 1f

    /**
     * With no discrete transition the viewport is clamped to the current page on both axes.
     * Otherwise only vertical clamping against that page applies, so horizontal travel into
     * neighbours stays possible.
     */
    override fun alignCenter() {
        if (discretePageTurnTransition == DiscretePageTurnTransition.NONE) {
            limitAndCenterCurrentDisplayRectF()
        } else {
            limitAndCenterVerticalIf()
        }
    }

    /**
     * Order matters here. The first visible box is captured and mapped through the gesture matrix
     * before setScale rebuilds the layout, so afterwards the viewport can be placed at the same
     * spot of that page. The absolute viewport position is used only when nothing is visible.
     */
    override fun applyMatrix(gestureDeltaMatrix: Matrix, displayScaleRange: DisplayScaleRange) {
        val firstVisibleBox = getFirstVisibleBoxInfoWithMatrix(gestureDeltaMatrix)
        val boxManagerViewArgs = toBoxManagerViewArgs(gestureDeltaMatrix, displayScaleRange)
        setScale(boxManagerViewArgs.scale)
        if (firstVisibleBox == null) {
            scrollTo(boxManagerViewArgs.viewportLeft, boxManagerViewArgs.viewportTop)
        } else {
            // visibleRect is relative to the viewport, so its negated left/top is the viewport's
            // offset inside the page; e.g. left -150 scrolls 150 into the page.
            scrollTo(firstVisibleBox.id, -firstVisibleBox.visibleRect.left, -firstVisibleBox.visibleRect.top)
        }
        // Re-runs visibleBoxes at the new scale and position so that currentBoxId and
        // currentMinScale match the new view before clamping.
        updateCurrentBoxId()
        limitAndCenterCurrentDisplayRectF()
        updateFirstVisiblePage()
    }

    /**
     * visibleBoxes hands out copies, so mapping visibleRect in place does not alter stored page
     * data.
     */
    private fun getFirstVisibleBoxInfoWithMatrix(gestureDeltaMatrix: Matrix): BoxInfo? {
        val firstVisibleBox = visibleBoxes().getOrNull(0)
        if (firstVisibleBox == null) {
            return null
        }
        gestureDeltaMatrix.mapRect(firstVisibleBox.visibleRect)
        return firstVisibleBox
    }

    /**
     * Turns a gesture delta into a target scale and viewport origin. For example, with
     * currentDisplayScale 1.5 and a delta scale of 2, scale is 3, clamped into displayScaleRange.
     * With currentMinScale 0.5 that gives actualScale 1.5. The viewport's top-left is then mapped
     * by scale plus the negated translation: left 100, scaleX 2, transX -20 gives x 220.
     */
    override fun toBoxManagerViewArgs(gestureDeltaMatrix: Matrix, displayScaleRange: DisplayScaleRange): BoxManagerViewArgs {
        val matrixValues = gestureDeltaMatrix.getMatrixValue()
        val scaleX: Float = matrixValues.getMatrixScaleX()
        val scaleY: Float = matrixValues.getMatrixScaleY()
        val viewportLeft: Float = -matrixValues.getMatrixTransX()
        val viewportTop: Float = -matrixValues.getMatrixTransY()

        val localDisplayMatrix = Matrix()
        localDisplayMatrix.setScale(scaleX, scaleY)
        localDisplayMatrix.postTranslate(viewportLeft, viewportTop)

        val deltaScale = localDisplayMatrix.getScaleX()
        var scale = currentDisplayScale() * deltaScale
        scale = MathUtils.clamp(scale, displayScaleRange.lower, displayScaleRange.upper)
        val actualScale = currentMinScale * scale
        val currentBoxRectF = viewport.box.copy()
        val pf = PointF(currentBoxRectF.left, currentBoxRectF.top)
        localDisplayMatrix.mapSelfPoint(pf)
        return BoxManagerViewArgs(actualScale, pf.x, pf.y)
    }

    /**
     * Walks containers from firstVisibleIndex and stops at the first one whose horCheck is
     * non-zero. Containers that pass horCheck but fail isVisibleIntersectWidth are skipped, not
     * ended on. It returns copies of the matching page boxes with visibleRect set relative to the
     * viewport. Side effects: it updates currentBoxId, currentMinScale and viewport.actualScale,
     * and updateCurrentBoxId relies on them.
     */
    override fun visibleBoxes(): List<BoxInfo> {
        val visibleBoxCache = mutableListOf<BoxInfo>()
        val firstIndex = firstVisibleIndex
        if (firstIndex < 0) {
            return visibleBoxCache
        }
        val gapWithScale = gapWithScale()
        // Starts empty (width 0), so the first box with a positive visible width becomes current,
        // and a later one replaces it only if strictly wider.
        var currentVisibleRectF = RectF()
        for (i in firstIndex until containerIdIndexedList.size) {
            val rectF = containerIdIndexedList[i]
            when (rectF.horCheck(viewport, gapWithScale)) {
                0 -> {
                    if (!rectF.isVisibleIntersectWidth(viewport)) {
                        log("not visible width")
                        continue
                    }
                    // Indexes into boxIdIndexedList with a container index, which relies on
                    // onScaleChanged having built one container per page in the same order.
                    val boxInfo = boxIdIndexedList[i].copy()
                    boxInfo.updateVisibleRect(viewport.box)
                    visibleBoxCache.add(boxInfo)
                    updateCurrentBoxInfo(boxInfo, currentVisibleRectF) { current, last ->
                        current.width() > last.width()
                    }
                }
                else -> break
            }
        }
        // Re-derives the fitted scale for whichever page won above. It falls back to the first
        // page if that id is unknown.
        updateCurrentMinScale(currentBoxId)
        updateViewportActualScale()
        if (DEBUG_LOG) {
            log("visibleBoxInfo size = ${visibleBoxCache.size}")
        }
        return visibleBoxCache
    }

    override fun updateToVisibleBox(box: BoxInfo) {
        box.updateVisibleRect(viewport.box)
    }

    /**
     * Maps the current page to its container through the shared index. It gives null when there is
     * no current page or the index is out of range.
     */
    private fun getCurrentOrFirstContainer(): BoxInfo? {
        val currentBox = currentOrFirstBoxInfo ?: return null
        val boxIndex = boxIdIndexedList.indexOfId(currentBox.id)
        return containerIdIndexedList.getOrNull(boxIndex)
    }

    private fun updateViewportActualScale() {
        currentOrFirstBoxInfo?.let {
            viewport.actualScale = it.actualScale
        }
    }

    /**
     * Only the side effects of visibleBoxes are wanted: picking the current page and its scale.
     */
    private fun updateCurrentBoxId() {
        visibleBoxes()
    }

    /**
     * visibleRect is clipped to the viewport's zero-origin rect first, and a box that does not
     * overlap at all is ignored. When block reports the clipped rect beats the best so far, this
     * box becomes current. Its fitted actualScale, computed against the layout viewport with the
     * viewport's scale mode, becomes currentMinScale. currentVisibleRectF is updated in place so
     * the caller's loop keeps the best rect.
     */
    private fun updateCurrentBoxInfo(boxInfo: BoxInfo, currentVisibleRectF: RectF, block: (RectF, RectF) -> Boolean) {
        val tempVisibleRectF = boxInfo.visibleRect.copy()
        if (!tempVisibleRectF.intersect(viewport.toZeroOriginRoundRectF())) {
            return
        }
        val changed = block(tempVisibleRectF, currentVisibleRectF)
        if (changed) {
            currentBoxId = boxInfo.id
            val actualBoxInfo = boxInfo.copy()
            actualBoxInfo.scaleMode = viewport.scaleMode
            actualBoxInfo.scaleToViewportWithScaleMode(effectiveLayoutViewport())
            currentMinScale = actualBoxInfo.actualScale
            currentVisibleRectF.set(tempVisibleRectF)
        }
    }

    /**
     * Rebuilds the union of all container slots, which are spaced by gap and widened to their
     * pages, then resets the viewport limit to match. With no containers it stays empty.
     */
    override fun updatePagesBoundingRect() {
        boundingRect.setEmpty()
        for (boxInfo in containerIdIndexedList) {
            if (boundingRect.isEmpty) {
                boundingRect.set(boxInfo.box)
                continue
            }
            boundingRect.union(boxInfo.box)
        }
        updateLimitRect()
    }

    /**
     * Deep copies, so callers such as the navigation snapshot cannot change the live boxes.
     */
    override fun copyBoxList(): List<BoxInfo> {
        return boxIdIndexedList.map { it.copy() }.toList()
    }

    override fun setViewport(viewport: RectF): BoxManager {
        this.viewport.box.set(viewport)
        return this
    }

    /**
     * Only replaces the page list. Containers and positions are stale until a scale is applied,
     * which is why updateDataAndApplyScale follows with applyScalePreservingDisplayScale.
     */
    override fun setData(boxList: List<BoxInfo>) {
        boxIdIndexedList.clear()
        boxIdIndexedList.addAll(boxList)
    }

    override fun updateDataAndApplyScale(boxList: List<BoxInfo>) {
        setData(boxList)
        applyScalePreservingDisplayScale()
        updateFirstVisiblePage()
    }

    /**
     * Without keepVisiblePosition the viewport is resized in place and re-clamped. With it, the
     * first visible page's id, scale and offset are captured before the resize; e.g.
     * visibleRect.left -120 becomes xOffset 120. The layout is then rebuilt at that scale and the
     * viewport scrolled back to the same spot.
     */
    override fun updateViewportSize(size: Size, keepVisiblePosition: Boolean) {
        if (!keepVisiblePosition) {
            viewport.box.resize(size)
            updateLimitRect()
            updateFirstVisiblePage()
        } else {
            var actualScale = viewport.actualScale
            var targetBoxId = currentBoxId
            val firstVisibleBox = visibleBoxes().firstOrNull()
            val xOffset: Float
            val yOffset: Float
            if (firstVisibleBox != null) {
                targetBoxId = firstVisibleBox.id
                actualScale = firstVisibleBox.actualScale
                xOffset = -firstVisibleBox.visibleRect.left
                yOffset = -firstVisibleBox.visibleRect.top
            } else {
                xOffset = 0f
                yOffset = 0f
            }
            viewport.box.resize(size)
            // Must precede scrollTo: initScale rebuilds box positions for the new viewport size,
            // and scrollTo reads those positions.
            initScale(actualScale)
            scrollTo(targetBoxId, xOffset, yOffset)
        }
    }

    /**
     * Describes the current view for navigation restore as a discrete row.
     * rowHorizontalOffsetFromVisible is how far the viewport has scrolled into the current page,
     * e.g. visibleRect.left -80 gives 80, and a page starting right of the viewport edge gives 0.
     */
    override fun buildViewportNavigationSnapshot(): ViewportNavigationSnapshot {
        val boxInfo = visibleBoxes().firstOrNull { it.id == currentBoxId }
        val fragmentTop = boxInfo?.visibleRect?.let { visibleRect ->
            // horizontal scroll amount inside the current page
            maxOf(-visibleRect.left, 0f)
        } ?: 0f
        return withIntraPageNavigationFields(
            ViewportNavigationSnapshot(
                kind = ViewportNavigationKind.DISCRETE_ROW,
                boxes = copyBoxList(),
                viewportRect = viewport.box.copy(),
                viewportLimitRect = viewportLimitRect.copy(),
                currentBoxId = currentBoxId,
                scrollAxis = null,
                columnCount = 1,
                rowHorizontalOffsetFromVisible = fragmentTop,
                verticalDualLayout = true,
            ),
        )
    }

    /**
     * Computes which pages would be visible under other view args without keeping any change. The
     * viewport, first index, current id and min scale are saved, changed, queried and restored in
     * finally, even if the query throws. scaleTimes is old over new scale, e.g. actualScale 2 with
     * target 4 halves the viewport size.
     */
    override fun collectVisibleBoxList(viewArgs: BoxManagerViewArgs): List<BoxInfo> {
        val backupViewport = viewport.copy()
        val backupBoxIndex = firstVisibleIndex
        val backupBoxId = currentBoxId
        val backupScale = currentMinScale
        val visibleBoxList = mutableListOf<BoxInfo>()
        try {
            val scaleTimes = backupViewport.actualScale / viewArgs.scale
            viewport.box.offsetTo(viewArgs.viewportLeft, viewArgs.viewportTop)
            viewport.box.scaleRect(scaleTimes)
            updateFirstVisiblePage()
            visibleBoxList.addAll(visibleBoxes())
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            viewport = backupViewport
            firstVisibleIndex = backupBoxIndex
            currentMinScale = backupScale
            currentBoxId = backupBoxId
        }
        return convertToVisibleBoxList(visibleBoxList)
    }

    /**
     * If the whole page height fits, neighbours are taken by list index. Otherwise the viewport is
     * shifted one step along x in the next-page direction, and whatever intersects that shifted
     * rect is collected.
     */
    override fun collectNextViewportVisibleBoxList(): List<BoxInfo> {
        if (shouldCollectAdjacentPageByIndexForPreRender()) {
            return collectAdjacentViewportVisibleBoxList(1)
        }
        val nextViewportRect = viewport.box.copy()
        val viewportDx = viewportStepXForPageTurn(horizontalPageTurnAdvance, nextViewportRect.width())
        nextViewportRect.offset(viewportDx, 0f)
        return collectIntersectsVisibleBoxList(nextViewportRect)
    }

    /**
     * Mirror of the next-page case: the same step is applied with its sign flipped.
     */
    override fun collectPrevViewportVisibleBoxList(): List<BoxInfo> {
        if (shouldCollectAdjacentPageByIndexForPreRender()) {
            return collectAdjacentViewportVisibleBoxList(-1)
        }
        val prevViewportRect = viewport.box.copy()
        val viewportDx = viewportStepXForPageTurn(horizontalPageTurnAdvance, prevViewportRect.width())
        prevViewportRect.offset(-viewportDx, 0f)
        return collectIntersectsVisibleBoxList(prevViewportRect)
    }

    private fun collectAdjacentViewportVisibleBoxList(delta: Int): List<BoxInfo> =
        collectAdjacentBoxesForDiscretePreRender(
            boxes = boxIdIndexedList,
            currentBoxId = currentBoxId,
            offset = delta,
            updateToVisibleBox = this::updateToVisibleBox,
        )

    /**
     * Takes the first page whose box intersects documentRectF and then the run of following pages
     * that also intersect, stopping at the first gap. This relies on pages being ordered along x.
     * Results are copies with visibleRect set, and the list is empty when nothing intersects.
     */
    override fun collectIntersectsVisibleBoxList(documentRectF: RectF): List<BoxInfo> {
        val resultBoxList = mutableListOf<BoxInfo>()
        var firstIndex = boxIdIndexedList.indexOfFirst { RectF.intersects(documentRectF, it.box) }
        if (firstIndex < 0) {
            return resultBoxList
        }
        for (i in firstIndex until boxIdIndexedList.size) {
            val boxInfo = boxIdIndexedList[i]
            if (RectF.intersects(documentRectF, boxInfo.box).not()) {
                break
            }
            val copyBox = boxInfo.copy()
            updateToVisibleBox(copyBox)
            resultBoxList.add(copyBox)
        }
        return resultBoxList
    }

    /**
     * Updates the given boxes in place and returns the same list, so callers should pass copies.
     */
    override fun convertToVisibleBoxList(list: List<BoxInfo>): List<BoxInfo> {
        list.forEach {
            updateToVisibleBox(it)
        }
        return list
    }

    /**
     * Returns a copy of the current (or first) page's box, or null when there are no pages.
     * Callers may mutate it.
     */
    private fun getCurrentDisplayRectF(): RectF? {
        return currentOrFirstBoxInfo?.box?.copy()
    }

    /**
     * Builds a viewport-sized rect at the current page's height and aligns it to where a rebound
     * should land. Branch order matters. A page no wider than the viewport is centered first. In
     * LTR, a viewport past the right edge snaps to the right and one past the left snaps to the
     * left. RTL mirrors this. Otherwise the reading start edge is used: left for LTR, right for
     * RTL.
     */
    private fun getCurrentReboundDisplayRectF(): RectF? {
        val currentDisplayRectF = getCurrentDisplayRectF() ?: return null
        val displayRectF = getTargetDisplayRectF(currentDisplayRectF)
        val rtl = geometryRtlFlag()
        when {
            currentDisplayRectF.width() <= viewport.width() -> {
                log("alignCenterHorizontal")
                displayRectF.alignCenterHorizontal(currentDisplayRectF)
            }
            !rtl && viewport.box.right > currentDisplayRectF.right -> {
                log("rightAlign")
                displayRectF.rightAlign(currentDisplayRectF)
            }
            !rtl && viewport.box.left < currentDisplayRectF.left -> {
                log("leftAlign")
                displayRectF.leftAlign(currentDisplayRectF)
            }
            rtl && viewport.box.left < currentDisplayRectF.left -> {
                log("rtl rightAlign")
                displayRectF.rightAlign(currentDisplayRectF)
            }
            rtl && viewport.box.right > currentDisplayRectF.right -> {
                log("rtl leftAlign")
                displayRectF.leftAlign(currentDisplayRectF)
            }
            else -> {
                if (!rtl) {
                    log("default align, leftAlign")
                    displayRectF.leftAlign(currentDisplayRectF)
                } else {
                    log("default align, rightAlign")
                    displayRectF.rightAlign(currentDisplayRectF)
                }
            }
        }
        return displayRectF
    }

    /**
     * The result is always as wide as the viewport and as tall as the page, so aligning it gives a
     * viewport origin directly.
     */
    private fun getTargetDisplayRectF(currentDisplayRectF: RectF) =
            RectF(viewport.left(), currentDisplayRectF.top, viewport.right(), currentDisplayRectF.bottom)

    /**
     * Finds the first container that horCheck accepts and stores its index and page id. If none
     * matches, it checks whether the viewport lies entirely before the first container or past the
     * last one in reading direction, and snaps the viewport to that end page. If neither holds,
     * firstVisibleIndex stays -1 and visibleBoxes returns nothing.
     */
    private fun search() {
        firstVisibleIndex = -1
        if (containerIdIndexedList.size <= 0) {
            return
        }
        val gapWithScale = gapWithScale()
        for (i in containerIdIndexedList.indices) {
            val it = containerIdIndexedList[i]
            val check = it.horCheck(viewport, gapWithScale)
            if (check == 0) {
                firstVisibleIndex = i
                viewport.id = boxIdIndexedList[i].id
                return
            }
        }
        val rtl = geometryRtlFlag()
        var firstContainer = containerIdIndexedList.first()
        when {
            !rtl && viewport.right() < firstContainer.left() -> {
                firstVisibleIndex = 0
                viewport.id = boxIdIndexedList.first().id
                viewport.box.leftAlign(firstContainer.box)
                return
            }
            rtl && viewport.left() > firstContainer.right() -> {
                firstVisibleIndex = 0
                viewport.id = boxIdIndexedList.first().id
                viewport.box.rightAlign(firstContainer.box)
                return
            }
        }

        var lastContainer = containerIdIndexedList.last()
        when {
            !rtl && viewport.right() > lastContainer.right() -> {
                firstVisibleIndex = containerIdIndexedList.size - 1
                viewport.id = boxIdIndexedList.last().id
                viewport.box.moveToEnd(lastContainer.box, left = false)
                return
            }
            rtl && viewport.left() < lastContainer.left() -> {
                firstVisibleIndex = containerIdIndexedList.size - 1
                viewport.id = boxIdIndexedList.last().id
                viewport.box.moveToEnd(lastContainer.box, left = true)
                return
            }
        }
    }

    /**
     * Clamping runs before search so that search sees the final viewport position.
     */
    private fun updateFirstVisiblePage() {
        if (discretePageTurnTransition == DiscretePageTurnTransition.NONE) {
            limitAndCenterCurrentDisplayRectF()
        } else {
            limitAndCenterVerticalIf()
        }
        search()
    }

    private fun limitAndCenterCurrentDisplayRectF() {
        val currentDisplayRectF = getCurrentDisplayRectF() ?: return
        viewport.box.limitAndCenterIf(currentDisplayRectF, currentDisplayRectF)
    }

    /**
     * Horizontal limits come from the whole document and vertical ones from the current page, so
     * the viewport stays within the page's height while still free to move along the row. With no
     * current page the full limit and bounding rects are used.
     */
    private fun limitAndCenterVerticalIf() {
        val currentDisplayRectF = getCurrentDisplayRectF()
        if (currentDisplayRectF == null) {
            viewport.box.limitAndCenterVerticalIf(viewportLimitRect, boundingRect)
            return
        }
        val limitRectF = viewportLimitRect.copy()
        limitRectF.top = currentDisplayRectF.top
        limitRectF.bottom = currentDisplayRectF.bottom

        val boundingRectF = boundingRect.copy()
        boundingRectF.top = currentDisplayRectF.top
        boundingRectF.bottom = currentDisplayRectF.bottom

        viewport.box.limitAndCenterVerticalIf(limitRectF, boundingRectF)
    }

    /**
     * Decides what a fling does. Direction is normalised first: with TOWARD_NEGATIVE_X, a negative
     * velocityX means forward, so -1200 gives towardNext, and the edge flags are swapped the same
     * way. When a single container is visible, the page overflows the viewport, the viewport is
     * inside the page and no page turn is due at this edge, the fling scrolls within the page.
     * Otherwise a next, previous or rebound animation is built, and
     * resolvePageTurnTransitionScrollerArgs picks between it and the instant-turn, rebound and
     * continuous alternatives.
     */
    override fun createRxScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        val visibleBoxList = visibleContainerBoxes()
        // With no pages there is nothing to turn to, so a continuous fling is returned at once.
        val currentDisplayRectF = getCurrentDisplayRectF() ?: return createContinuousScrollCurrentScrollerArgs(args)
        val userVelocity = args.velocityX
        val distanceX = abs(viewport.left() - args.scrollBeginX)
        val distanceY = abs(viewport.top() - args.scrollBeginY)
        val gestureMovesVisualRightward =
            horizontalPageTurnAdvance == HorizontalPageTurnAdvance.TOWARD_NEGATIVE_X
        val usePositiveGestureMeansForward =
            if (gestureMovesVisualRightward) {
                userVelocity < 0f
            } else {
                userVelocity > 0f
            }
        val usePositiveGestureMeansBackward =
            if (gestureMovesVisualRightward) {
                userVelocity > 0f
            } else {
                userVelocity < 0f
            }
        val atHorizontalPageTurnEdge =
            isAtHorizontalPageTurnEdge(currentDisplayRectF)
        val atLeftScreenEdge = if (gestureMovesVisualRightward) {
            atHorizontalPageTurnEdge.atLeft
        } else {
            atHorizontalPageTurnEdge.atRight
        }
        val atRightScreenEdge = if (gestureMovesVisualRightward) {
            atHorizontalPageTurnEdge.atRight
        } else {
            atHorizontalPageTurnEdge.atLeft
        }
        val pageTurnIntent = resolveHorizontalFlingPageTurnIntent(
            HorizontalFlingPageTurnIntentArgs(
                velocityX = userVelocity,
                velocityY = args.velocityY,
                distanceX = distanceX,
                distanceY = distanceY,
                atNextEdge = atLeftScreenEdge,
                atPrevEdge = atRightScreenEdge,
                isNextByVelocity = usePositiveGestureMeansForward,
                isPrevByVelocity = usePositiveGestureMeansBackward,
            ),
        )
        val nextScreen = pageTurnIntent.towardNext
        val prevScreen = pageTurnIntent.towardPrev
        // Checks the count of visible containers, not pages: while straddling two pages the
        // in-page scroll branch is skipped.
        if (visibleBoxList.size <= 1) {
            if (hasMeaningfulScrollableOverflow(currentDisplayRectF.width(), viewport.width()) &&
                viewport.right() <= currentDisplayRectF.right &&
                viewport.left() >= currentDisplayRectF.left &&
                !shouldFlingPageTurnAtCurrentScreenEdge(
                    FlingPageTurnEdgeCheckArgs(
                        nextScreen,
                        prevScreen,
                        atLeftScreenEdge,
                        atRightScreenEdge,
                    ),
                )
            ) {
                log("continuous fling in current display rect")
                return createContinuousScrollCurrentScrollerArgs(args)
            }
        }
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
        val transitionArgs = PageTurnTransitionScrollerResolveArgs(
            scrollerArgs,
            {
                applyInstantPageTurnByIntent(args, pageTurnIntent)
            },
            {
                createReboundCurrentScreenScrollerArgs()
            },
            {
                createContinuousScrollCurrentScrollerArgs(args)
            },
        )
        val resolvedScrollArgs: RxScrollerArgs = resolvePageTurnTransitionScrollerArgs(
            transitionArgs,
        )
        if (DEBUG_LOG) {
            log("userVelocity = $userVelocity, minFlingVelocity = $minFlingVelocity, scrollArgs = ${resolvedScrollArgs.debugString}")
        }
        return resolvedScrollArgs
    }

    /**
     * True only when a current page exists and its height fits the viewport; pre-rendering then
     * uses list neighbours instead of geometry.
     */
    private fun shouldCollectAdjacentPageByIndexForPreRender(): Boolean {
        val scrollBounds = currentPageScrollBounds() ?: return false
        return isViewportFitsCurrentPage(scrollBounds)
    }

    /**
     * Jumps straight to the previous page by index without animation. It returns false if the
     * fling's starting page is unknown or the target is out of range. A page wider than the
     * viewport is shown from its right side in LTR and its left side in RTL, and a narrower one is
     * centered.
     */
    private fun applyInstantPrevScreen(buildArgs: BoxFlingArgs): Boolean {
        val currentIndex = boxIdIndexedList.indexOfId(buildArgs.scrollBeginBoxId)
        if (currentIndex < 0) {
            return false
        }
        val targetIndex = currentIndex - boxIndexDeltaForReadingAdvance(horizontalPageTurnAdvance)
        val targetBoxInfo = boxIdIndexedList.getOrNull(targetIndex)
        if (targetBoxInfo == null) {
            return false
        }
        viewport.id = targetBoxInfo.id
        currentBoxId = targetBoxInfo.id
        val boxRectF = targetBoxInfo.box.copy()
        val displayRectF = getTargetDisplayRectF(boxRectF)
        when {
            boxRectF.width() <= viewport.width() -> displayRectF.alignCenterHorizontal(boxRectF)
            geometryRtlFlag() -> displayRectF.leftAlign(boxRectF)
            else -> displayRectF.rightAlign(boxRectF)
        }
        viewport.box.alignOrigin(displayRectF)
        updateFirstVisiblePage()
        return true
    }

    /**
     * Jumps straight to the next page by index and delegates placement to scrollTo. It returns
     * false when the starting page is unknown or the target is out of range.
     */
    private fun applyInstantNextScreen(buildArgs: BoxFlingArgs): Boolean {
        val currentIndex = boxIdIndexedList.indexOfId(buildArgs.scrollBeginBoxId)
        if (currentIndex < 0) {
            return false
        }
        val targetIndexOffset = boxIndexDeltaForReadingAdvance(horizontalPageTurnAdvance)
        val targetIndex = currentIndex + targetIndexOffset
        val targetBoxInfo = boxIdIndexedList.getOrNull(targetIndex)
        if (targetBoxInfo == null) {
            return false
        }
        return scrollTo(targetBoxInfo.id)
    }

    private fun applyInstantPageTurnByIntent(
        buildArgs: BoxFlingArgs,
        pageTurnIntent: FlingPageTurnIntentResult,
    ): Boolean {
        return when {
            pageTurnIntent.towardNext -> applyInstantNextScreen(buildArgs)
            pageTurnIntent.towardPrev -> applyInstantPrevScreen(buildArgs)
            else -> false
        }
    }

    /**
     * Builds an animated scroll of viewport.left toward a neighbouring page. limitRect bounds the
     * viewport origin, not the page. It returns null when the target index is out of range.
     */
    private fun createPageTurnToNewScreenScrollerArgs(
        buildArgs: BoxFlingArgs,
        targetBoxList: List<BoxInfo>,
        targetOffsetIndex: Int,
        useNegativeVelocity: Boolean,
    ): RxScrollerArgs? {
        val currentIndex = boxIdIndexedList.indexOfId(buildArgs.scrollBeginBoxId)
        val targetIndex = currentIndex + targetOffsetIndex
        val targetBoxInfo = targetBoxList.getOrNull(targetIndex)
        if (targetBoxInfo == null) {
            return null
        }
        val boxRectF = targetBoxInfo.box.copy()
        val displayRectF = getTargetDisplayRectF(boxRectF)
        when {
            boxRectF.width() <= viewport.width() -> displayRectF.alignCenterHorizontal(boxRectF)
            useNegativeVelocity && !geometryRtlFlag() -> displayRectF.rightAlign(boxRectF)
            useNegativeVelocity && geometryRtlFlag() -> displayRectF.leftAlign(boxRectF)
            !useNegativeVelocity && geometryRtlFlag() -> displayRectF.rightAlign(boxRectF)
            else -> displayRectF.leftAlign(boxRectF)
        }
        val scrollArgs = RxScrollerArgs()
        scrollArgs.velocityY = 0f
        scrollArgs.startX = viewport.box.left
        scrollArgs.startY = viewport.box.top
        // Backward: the target origin is displayRectF.left, and the limit is stretched right to
        // include the start. The speed is the larger of the fling and the auto speed for the
        // distance to cover.
        if (useNegativeVelocity) {
            displayRectF.right = max(scrollArgs.startX, displayRectF.right)
            scrollArgs.limitRect = displayRectF
            scrollArgs.velocityX = -max(
                abs(buildArgs.velocityX),
                getAutoScrollToNewBoxVelocityValue(viewport.box.left - scrollArgs.limitRect.left),
            )
            scrollArgs.frictionX = autoScrollToNewBoxFriction
        } else {
            // Forward: shifting left by one viewport width makes displayRectF.right the target
            // origin. E.g. width 1000 and target at 1000..2000 gives a limit of 0..1000, starting
            // at 0 with a distance of 1000.
            displayRectF.offset(-viewport.width(), 0f)
            displayRectF.left = min(scrollArgs.startX, displayRectF.left)
            scrollArgs.limitRect = displayRectF
            scrollArgs.velocityX = max(
                buildArgs.velocityX,
                getAutoScrollToNewBoxVelocityValue(scrollArgs.limitRect.right - viewport.box.left),
            )
            scrollArgs.frictionX = autoScrollToNewBoxFriction
        }
        scrollArgs.setFlingActionType(
            if (useNegativeVelocity) {
                RxScrollerArgs.FlingActionType.PREV_SCREEN
            } else {
                RxScrollerArgs.FlingActionType.NEXT_SCREEN
            },
        )
        return scrollArgs
    }

    private fun createNextScreenScrollerArgs(buildArgs: BoxFlingArgs): RxScrollerArgs? {
        val targetOffset = boxIndexDeltaForReadingAdvance(horizontalPageTurnAdvance)
        return createPageTurnToNewScreenScrollerArgs(
            buildArgs = buildArgs,
            targetBoxList = boxIdIndexedList,
            targetOffsetIndex = targetOffset,
            useNegativeVelocity = false,
        )
    }

    private fun createPrevScreenScrollerArgs(buildArgs: BoxFlingArgs): RxScrollerArgs? {
        val targetOffset = -boxIndexDeltaForReadingAdvance(horizontalPageTurnAdvance)
        return createPageTurnToNewScreenScrollerArgs(
            buildArgs = buildArgs,
            targetBoxList = boxIdIndexedList,
            targetOffsetIndex = targetOffset,
            useNegativeVelocity = true,
        )
    }

    /**
     * The dominant axis gets friction 1 and the other Float.MAX_VALUE, so the fling moves along
     * one axis only; a tie goes vertical. With isRestoreScrollBegin the held axis restarts from
     * where the gesture began.
     */
    private fun createContinuousFlingScrollerArgs(buildArgs: BoxFlingArgs): RxScrollerArgs {
        val scrollArgs = RxScrollerArgs()
        scrollArgs.velocityX = buildArgs.velocityX
        scrollArgs.velocityY = buildArgs.velocityY
        scrollArgs.limitRect = viewportLimitRect.copy()
        if (abs(buildArgs.velocityX) > abs(buildArgs.velocityY)) {
            scrollArgs.startX = viewport.box.left
            // horizontal fling: vertical movement is held by maximal friction
            scrollArgs.startY = if (buildArgs.isRestoreScrollBegin) buildArgs.scrollBeginY else viewport.box.top
            scrollArgs.frictionX = 1f
            scrollArgs.frictionY = Float.MAX_VALUE
        } else {
            scrollArgs.startX = if (buildArgs.isRestoreScrollBegin) buildArgs.scrollBeginX else viewport.box.left
            // vertical fling: horizontal movement is held by maximal friction
            scrollArgs.startY = viewport.box.top
            scrollArgs.frictionX = Float.MAX_VALUE
            scrollArgs.frictionY = 1f
        }
        return scrollArgs
    }

    /**
     * Limits the viewport origin to positions that keep it inside the current page: a page 3000
     * wide in a 1000 viewport allows left 0..2000. With no current page the whole viewport limit
     * applies and no action type is set.
     */
    private fun createContinuousScrollCurrentScrollerArgs(buildArgs: BoxFlingArgs): RxScrollerArgs {
        log("create continuous fling in current display rect")
        val scrollArgs = createContinuousFlingScrollerArgs(buildArgs)
        getCurrentDisplayRectF()?.let {
            val limitRect = it.copy()
            limitRect.bottom -= viewport.height()
            limitRect.right -= viewport.width()
            scrollArgs.limitRect = limitRect
            scrollArgs.setFlingActionType(RxScrollerArgs.FlingActionType.CONTINUOUS_SCROLL_IN_CURRENT_SCREEN)
        }
        return scrollArgs
    }

    /**
     * Picks the snap direction from where the viewport overflows the rebound target, mirrored for
     * RTL, and falls back to the reading start edge. It returns null when there is no current
     * page.
     */
    private fun createReboundCurrentScreenScrollerArgs(): RxScrollerArgs? {
        val targetRectF = getCurrentReboundDisplayRectF() ?: return null
        val scrollArgs: RxScrollerArgs = when {
            !geometryRtlFlag() && viewport.box.right > targetRectF.right -> {
                log("rebound right, targetRectF = $targetRectF, viewportRect = ${viewport.box}")
                createReboundRightScrollArgs(targetRectF)
            }
            !geometryRtlFlag() && viewport.box.left < targetRectF.left -> {
                log("rebound left, targetRectF = $targetRectF, viewportRect = ${viewport.box}")
                createReboundLeftScrollArgs(targetRectF)
            }
            geometryRtlFlag() && viewport.box.left < targetRectF.left -> {
                log("rebound rtl left overflow, targetRectF = $targetRectF, viewportRect = ${viewport.box}")
                createReboundRightScrollArgs(targetRectF)
            }
            geometryRtlFlag() && viewport.box.right > targetRectF.right -> {
                log("rebound rtl right overflow, targetRectF = $targetRectF, viewportRect = ${viewport.box}")
                createReboundLeftScrollArgs(targetRectF)
            }
            else -> {
                log("else, rebound left, targetRectF = $targetRectF, viewportRect = ${viewport.box}")
                if (geometryRtlFlag()) {
                    createReboundRightScrollArgs(targetRectF)
                } else {
                    createReboundLeftScrollArgs(targetRectF)
                }
            }
        }
        scrollArgs.setFlingActionType(RxScrollerArgs.FlingActionType.REBOUND_CURRENT_SCREEN)
        return scrollArgs
    }

    /**
     * Because targetRectF is viewport-wide, shifting it left by its width makes limitRect.right
     * equal the rest position, target.left. The velocity comes from the distance between the start
     * and that position.
     */
    private fun createReboundLeftScrollArgs(targetRectF: RectF): RxScrollerArgs {
        val scrollArgs = RxScrollerArgs()
        scrollArgs.velocityY = 0f
        scrollArgs.startX = viewport.box.left
        scrollArgs.startY = viewport.box.top
        scrollArgs.limitRect = targetRectF
        scrollArgs.limitRect.offset(-scrollArgs.limitRect.width(), 0f)
        val distance = scrollArgs.startX - scrollArgs.limitRect.right
        scrollArgs.velocityX = getAutoScrollToNewBoxVelocityValue(distance)
        scrollArgs.frictionX = reboundToCurrentBoxInfoFriction
        return scrollArgs
    }

    /**
     * Setting left to right minus viewport width makes limitRect.left the rest position,
     * target.left. The velocity is the negated auto speed for the distance from the start.
     */
    private fun createReboundRightScrollArgs(targetRectF: RectF): RxScrollerArgs {
        val scrollArgs = RxScrollerArgs()
        scrollArgs.velocityY = 0f
        scrollArgs.startX = viewport.box.left
        scrollArgs.startY = viewport.box.top
        scrollArgs.limitRect = targetRectF
        scrollArgs.limitRect.left = scrollArgs.limitRect.right - viewport.width()
        val distance = scrollArgs.startX - scrollArgs.limitRect.left
        scrollArgs.velocityX = -getAutoScrollToNewBoxVelocityValue(distance)
        scrollArgs.frictionX = reboundToCurrentBoxInfoFriction
        return scrollArgs
    }

    /**
     * Same walk as visibleBoxes, but it returns the live container entries themselves and changes
     * no state, so it can be called mid-scroll to count straddled pages.
     */
    private fun visibleContainerBoxes(): MutableList<BoxInfo> {
        val result = mutableListOf<BoxInfo>()
        val firstIndex = firstVisibleIndex
        if (firstIndex < 0) {
            return result
        }

        val gapWithScale = gapWithScale()
        for (i in firstIndex until containerIdIndexedList.size) {
            val it = containerIdIndexedList[i]
            when (it.horCheck(viewport, gapWithScale)) {
                0 -> {
                    if (!it.isVisibleIntersectWidth(viewport)) {
                        log("not visible width")
                        continue
                    }
                    result.add(it)
                }
                else -> break
            }
        }
        return result
    }

    /**
     * Free movement is not supported in this layout: the getter is fixed at false and the setter
     * ignores its value.
     */
    override var enableFreeMovePaper: Boolean
        get() = false
        set(_) {
        }

    override fun isEnabledContinuousScroll(): Boolean {
        return false
    }

    /**
     * Absolute move of the viewport origin, followed by the usual clamp and search.
     */
    override fun scrollTo(x: Float, y: Float): BoxManager {
        viewport.box.offsetTo(x, y)
        updateFirstVisiblePage()
        return this
    }

    /**
     * Relative move; the result is clamped, so the applied offset can be smaller than asked for.
     */
    override fun scrollBy(xOffset: Float, yOffset: Float): BoxManager {
        viewport.offset(xOffset, yOffset)
        updateFirstVisiblePage()
        return this
    }

    /**
     * Places the viewport on a page and returns false only for an unknown id. A page no wider than
     * the viewport is centered, and only yOffset applies. With both offsets zero the viewport
     * snaps to the page's reading start edge. Otherwise the offsets are taken from the page origin
     * and, if two pages end up visible, it rebounds onto this page.
     */
    override fun scrollTo(boxId: String, xOffset: Float, yOffset: Float): Boolean {
        val (index, boxInfo) = boxIdIndexedList.getIndexElementPairWithId(boxId) ?: return false
        firstVisibleIndex = index
        viewport.id = boxId
        currentBoxId = boxId
        val boxRectF = boxInfo.box.copy()
        val displayRectF = getTargetDisplayRectF(boxRectF)
        if (boxRectF.width() <= viewport.width()) {
            displayRectF.alignCenterHorizontal(boxRectF)
            viewport.box.alignOrigin(displayRectF)
            scrollBy(0f, yOffset)
            return true
        }
        if (xOffset == 0f && yOffset == 0f) {
            if (geometryRtlFlag()) {
                displayRectF.rightAlign(boxRectF)
            } else {
                displayRectF.leftAlign(boxRectF)
            }
            viewport.box.alignOrigin(displayRectF)
            updateFirstVisiblePage()
            return true
        }
        viewport.box.alignOrigin(boxRectF)
        scrollBy(xOffset, yOffset)
        reboundViewportEnsureSingleDisplayContainerAfterScroll(boxRectF)
        return true
    }

    /**
     * After an offset scroll the viewport may straddle two pages; clamping it back to the target
     * page keeps exactly one page on screen.
     */
    private fun reboundViewportEnsureSingleDisplayContainerAfterScroll(boxRectF: RectF) {
        if (visibleContainerBoxes().size > 1) {
            viewport.box.limitAndCenterIf(boxRectF, boxRectF)
            updateFirstVisiblePage()
        }
    }

    override fun pageCount(): Int {
        return boxIdIndexedList.size
    }

    private fun updateGapWithScale() {
        gapWithScale = 0.0f
    }

    /**
     * currentDisplayScale is the requested absolute scale divided by the fitted page scale,
     * floored at minDisplayScale. E.g. with currentMinScale 0.5, a scale of 1.0 gives 2.0 and
     * keeps 1.0 absolute, while 0.4 gives 0.8, which is raised to 1.0, so the absolute scale
     * becomes 0.5. The whole layout is then rebuilt.
     */
    override fun initScale(scale: Float) {
        updateCurrentMinScale(currentBoxId)
        currentDisplayScale = scale / currentMinScale
        val minDisplayScale = minDisplayScale()
        if (currentDisplayScale < minDisplayScale) {
            currentDisplayScale = minDisplayScale
            val actualViewScale = currentMinScale * minDisplayScale
            viewport.actualScale = actualViewScale
        } else {
            viewport.actualScale = scale
        }
        updateGapWithScale()
        onScaleChanged(scale)
    }

    /**
     * Rebuilds the row from scratch. Each page gets a slot the size of the layout viewport times
     * the display scale and is scaled into it, and both are shifted by the running x offset. E.g.
     * with a slot 1080 wide and a page 1200.4 wide, round(1200.4) > 1080, so the slot widens to
     * 1200.4 and the next starts at 1200.4 plus the gap.
     */
    private fun onScaleChanged(scale: Float) {
        containerIdIndexedList.clear()
        val displayScale = currentDisplayScale()
        val localGapWithScale = gapWithScale().toDouble()
        val layoutViewport = effectiveLayoutViewport()
        var lastBoxSpaceSize = 0.0
        layoutViewport.scaleRect(displayScale)
        for ((i, it) in boxIdIndexedList.withIndex()) {
            val scaledBoxInfo = BoxInfo(i.toString(), layoutViewport.copy())
            scaledBoxInfo.actualScale = displayScale
            var boxWidth: Double = scaledBoxInfo.box.width().toDouble()
            it.scaleMode = viewport.scaleMode
            it.scaleToViewportWithScaleMode(scaledBoxInfo.box, false)
            val actualBoxWidth = it.width().toDouble()
            // compare rounded widths so tiny float differences do not widen the container
            if (round(actualBoxWidth) > round(boxWidth)) {
                // widen the container so the whole box fits
                scaledBoxInfo.box.right = actualBoxWidth.toFloat()
                boxWidth = actualBoxWidth
            }

            // The page keeps the left inset it got inside its slot, such as centering, and is
            // shifted by where that slot starts.
            val boxLeft = it.box.left + lastBoxSpaceSize
            it.box.left = boxLeft.toFloat()
            it.box.right = (boxLeft + actualBoxWidth).toFloat()

            // Recomputes dependent child rects after the page box has moved.
            it.updateChildrenDisplayRectF()
            // container takes the box's vertical extent and its own horizontal slot
            scaledBoxInfo.box.left = lastBoxSpaceSize.toFloat()
            scaledBoxInfo.box.top = it.box.top
            scaledBoxInfo.box.right = (lastBoxSpaceSize + boxWidth).toFloat()
            scaledBoxInfo.box.bottom = it.box.bottom
            containerIdIndexedList.add(scaledBoxInfo)
            lastBoxSpaceSize += boxWidth + localGapWithScale
        }
        updatePagesBoundingRect()
    }

    /**
     * Fits the given page, or the first page when the id is unknown, to the layout viewport, and
     * records that fitted scale as the base for display scale. It also makes that page current.
     * With no pages nothing changes.
     */
    override fun updateCurrentMinScale(pageId: String) {
        val current = boxIdIndexedList.getWithId(pageId) ?: boxIdIndexedList.firstOrNull()
        val currentBoxInfo = current ?: return
        val effectiveViewport = currentBoxInfo.copy()
        effectiveViewport.scaleMode = viewport.scaleMode
        effectiveViewport.scaleToViewportWithScaleMode(effectiveLayoutViewport())
        currentMinScale = effectiveViewport.actualScale
        currentBoxId = effectiveViewport.id
    }

    override fun currentDisplayScale(): Float {
        return currentDisplayScale
    }

    /**
     * Scale changes always go through initScale, so the floor and the layout rebuild apply.
     */
    override fun setScale(scale: Float) {
        initScale(scale)
    }

    /**
     * Returns a copy of the matrix with an extra translation that brings the viewport back inside
     * the current page at the matrix's scale. The viewport origin in scaled space is left times
     * scale minus transX; e.g. scale 2, left 100 and transX -50 give 250. If clamping moves that
     * to 200, the post-translation is +50. With no current page the input matrix is returned
     * unchanged.
     */
    override fun loadReboundMatrix(matrix: Matrix): Matrix {
        val currentDisplayRectF = getCurrentDisplayRectF() ?: return matrix
        val rectDisplay = currentDisplayRectF.copy()
        val rectViewport = viewport.box.copy()
        val rectLimit = currentDisplayRectF.copy()
        val values = FloatArray(9)
        matrix.getValues(values)
        val currentScale = values[Matrix.MSCALE_X]
        val tx = -values[Matrix.MTRANS_X]
        val ty = -values[Matrix.MTRANS_Y]
        val offsetX = rectViewport.left * currentScale + tx
        val offsetY = rectViewport.top * currentScale + ty

        rectViewport.offsetTo(offsetX, offsetY)
        rectDisplay.scaleRect(currentScale)
        rectLimit.scaleRect(currentScale)

        rectViewport.limitAndCenterIf(rectDisplay, rectLimit)

        val result = Matrix(matrix)
        result.postTranslate(-(rectViewport.left - offsetX), -(rectViewport.top - offsetY))
        return result
    }

    /**
     * Static helpers that expose members to Java callers.
     */
    companion object {
        // the page with the wider visible part wins
        @JvmStatic
        fun compareRects(current: RectF, last: RectF): Boolean = current.width() > last.width()

        /**
         * Key selector giving a box's id.
         */
        @JvmStatic
        fun mapBoxInfo(boxInfo: BoxInfo): String = boxInfo.id

        // the fallback of createRxScrollerArgs
        @JvmStatic
        fun createScrollerArgs(manager: HBoxManager, args: BoxFlingArgs): RxScrollerArgs = manager.createContinuousScrollCurrentScrollerArgs(args)

        // the rebound of createRxScrollerArgs
        @JvmStatic
        fun reboundCurrentArgs(manager: HBoxManager): RxScrollerArgs? = manager.createReboundCurrentScreenScrollerArgs()
    }
}
