/*
 * Lays out and navigates a document two pages per screen. Only the current pair of boxes from
 * boxIdIndexedList is placed in view space, and every other box is parked far away. The pair start
 * comes from firstVisibleIndex and pageTurnStep. layoutCurrentPair fits the pair into the left and
 * right halves of the effective layout viewport, scaled by the display scale and swapped under
 * RTL, and boundingRect and viewportLimitRect follow the pair's union. Every scroll moves
 * viewport.box, then updateFirstVisiblePage clamps it to the pair and refreshes viewport.id and
 * currentBoxId. Flings either scroll inside a tall pair or build next, previous or rebound
 * scroller args aimed at pair geometry that collectPairAt computes on copies.
 */
package com.vallezo.android.sdk.geometry.boxmanager.discrete

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF

import com.vallezo.android.sdk.data.Size
import com.vallezo.android.sdk.extension.mapSelfPoint
import com.vallezo.android.sdk.extension.getMatrixScaleX
import com.vallezo.android.sdk.extension.getMatrixScaleY
import com.vallezo.android.sdk.extension.getMatrixTransX
import com.vallezo.android.sdk.extension.getMatrixTransY
import com.vallezo.android.sdk.extension.getMatrixValue
import com.vallezo.android.sdk.extension.getScaleX
import com.vallezo.android.sdk.geometry.boxmanager.BoxManager
import com.vallezo.android.sdk.geometry.boxmanager.FlingPageTurnEdgeCheckArgs
import com.vallezo.android.sdk.geometry.boxmanager.FlingPageTurnIntentResult
import com.vallezo.android.sdk.geometry.boxmanager.PageTurnTransitionScrollerResolveArgs
import com.vallezo.android.sdk.geometry.boxmanager.VerticalFlingPageTurnIntentArgs
import com.vallezo.android.sdk.geometry.boxmanager.hasMeaningfulScrollableOverflow
import com.vallezo.android.sdk.geometry.boxmanager.isAtVerticalPageTurnEdge
import com.vallezo.android.sdk.geometry.boxmanager.isBoxGeometryRtl
import com.vallezo.android.sdk.geometry.boxmanager.resolvePageTurnTransitionScrollerArgs
import com.vallezo.android.sdk.geometry.boxmanager.resolveVerticalFlingPageTurnIntent
import com.vallezo.android.sdk.geometry.boxmanager.shouldFlingPageTurnAtCurrentScreenEdge
import com.vallezo.android.sdk.geometry.boxmanager.shouldSuppressEdgePageTurnForZoomedContent
import com.vallezo.android.sdk.geometry.data.BoxFlingArgs
import com.vallezo.android.sdk.geometry.data.BoxInfo
import com.vallezo.android.sdk.geometry.data.BoxManagerViewArgs
import com.vallezo.android.sdk.geometry.data.PageFlowDirection
import com.vallezo.android.sdk.geometry.data.PagePerScreen
import com.vallezo.android.sdk.geometry.extension.alignCenterHorizontal
import com.vallezo.android.sdk.geometry.extension.alignCenterVertical
import com.vallezo.android.sdk.geometry.extension.alignOrigin
import com.vallezo.android.sdk.geometry.extension.bottomAlign
import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.extension.leftAlign
import com.vallezo.android.sdk.geometry.extension.limitAndCenterIf
import com.vallezo.android.sdk.geometry.extension.resize
import com.vallezo.android.sdk.geometry.extension.rightAlign
import com.vallezo.android.sdk.geometry.extension.scaleRect
import com.vallezo.android.sdk.geometry.extension.topAlign
import com.vallezo.android.sdk.geometry.extension.unionOrCopy
import com.vallezo.android.sdk.geometry.navigation.ViewportNavigationKind
import com.vallezo.android.sdk.geometry.navigation.ViewportNavigationSnapshot
import com.vallezo.android.sdk.geometry.navigation.withIntraPageNavigationFields
import com.vallezo.android.sdk.rx.RxScrollerArgs
import com.vallezo.android.sdk.utils.CollectionUtils
import com.vallezo.android.sdk.utils.MathUtils

import kotlin.math.abs

import range.DisplayScaleRange

/**
 * 双页并排浏览的 BoxManager：每屏显示 [PagePerScreen.DOUBLE]。
 */
class DualPageBoxManager : BoxManager() {

    /**
     * Number of pages per screen. It floors indices to a pair start when pageTurnStep exceeds 1,
     * bounds the loop in collectIntersectsVisibleBoxList, and sets the width of the index range
     * that parkNonPairBoxes skips.
     */
    private val columnCount = 2

    /**
     * Display scale relative to currentMinScale. At 1.0 the current page fits its half, or the
     * whole layout viewport for an unpaired page. It multiplies the slot rects in
     * layoutCurrentPair and collectPairAt.
     */
    private var currentDisplayScale = 1.0f

    /**
     * Lower bound that initScale enforces on currentDisplayScale, so zooming out below the fitted
     * size is clamped back to it.
     */
    fun minDisplayScale(): Float {
        return 1.0f
    }

    companion object {
        /**
         * Origin for boxes outside the current pair. Each parked box goes to x = this value +
         * index * (width + gap) and y = this value, far from the pair geometry. For example, index
         * 3 with width 500 and a gap of 10 lands at x = 101530.
         */
        private const val NON_PAIR_PARK_ORIGIN = 100_000f

        // the fallback of createRxScrollerArgs
        @JvmStatic
        fun createScrollerArgs(manager: DualPageBoxManager, args: BoxFlingArgs): RxScrollerArgs = manager.createContinuousScrollCurrentScrollerArgs(args)
    }

    /**
     * 双页布局按纵向翻页。
     */
    override val pageFlowDirection: PageFlowDirection
        get() = PageFlowDirection.VERTICAL

    /**
     * 初始化当前展示比例。
     */
    override fun initScale(scale: Float) {
        // The min scale must be refreshed for the current page first, because the division below
        // turns the requested actual scale into a display scale relative to it.
        updateCurrentMinScale(currentBoxId)
        // For example, a scale of 0.4 with a min scale of 0.5 gives 0.8.
        currentDisplayScale = scale / currentMinScale
        val minDisplayScale = minDisplayScale()
        // Continuing the example, 0.8 is below 1.0, so the display scale becomes 1.0 and
        // actualScale becomes 0.5. A scale of 0.75 would give 1.5 and be kept as is.
        if (currentDisplayScale < minDisplayScale) {
            // 展示比例不低于最小展示比例，并同步 actualScale。
            currentDisplayScale = minDisplayScale
            viewport.actualScale = currentMinScale * minDisplayScale
        } else {
            viewport.actualScale = scale
        }
        // Re-lays out the pair at the new display scale, so boundingRect and viewportLimitRect
        // match before any scroll reads them.
        layoutCurrentPair()
    }

    /**
     * 应用缩放。
     */
    override fun setScale(scale: Float) {
        // Runs the same path as initScale, so every scale change recomputes the min scale, clamps
        // to it and re-lays out the current pair.
        initScale(scale)
    }

    /**
     * 当前展示比例。
     */
    override fun currentDisplayScale(): Float {
        return currentDisplayScale
    }

    /**
     * 页数。
     */
    override fun pageCount(): Int {
        return boxIdIndexedList.size
    }

    /**
     * 每屏页数。
     */
    override fun pagePerScreen(): PagePerScreen {
        return PagePerScreen.DOUBLE
    }

    /**
     * 根据boxId获取索引。
     */
    override fun indexOf(id: String): Int {
        return boxIdIndexedList.indexOfId(id)
    }

    /**
     * 更新当前视口大小，支持参数保持原来的比例不变
     */
    override fun updateViewportSize(size: Size, preserveView: Boolean) {
        // Without preserving the view, only the size changes. The limit rect is rebuilt from the
        // existing boundingRect and the viewport is clamped to the live pair, but the pair is not
        // laid out again for the new size.
        if (!preserveView) {
            viewport.box.resize(size)
            updateLimitRect()
            updateFirstVisiblePage()
            return
        }

        // Fallbacks used when no box is visible: the viewport's own scale, currentBoxId and zero
        // offsets.
        var oldScale = viewport.actualScale
        var oldBoxId = currentBoxId
        var newScrollX = 0f
        var newScrollY = 0f
        // The first visible box is the pair start. Its negated visible-rect origin is replayed as
        // the scroll offset after the resize.
        visibleBoxes().firstOrNull()?.let {
            oldBoxId = it.id
            oldScale = it.actualScale
            newScrollX = -it.visibleRect.left
            newScrollY = -it.visibleRect.top
        }

        // The resize has to happen before initScale, because updateCurrentMinScale and
        // layoutCurrentPair read the effective layout viewport.
        viewport.box.resize(size)

        // Reapplies the old actual scale, so the display scale is recomputed against the min scale
        // for the new size. scrollTo then restores the page and its offset.
        initScale(oldScale)
        scrollTo(oldBoxId, newScrollX, newScrollY)
    }

    /**
     * 将视口限制并居中到当前页对。
     */
    override fun alignCenter() {
        // Delegates to limitAndCenterIf with the pair rect serving as both limit and centering
        // rect.
        limitAndCenterCurrentPair()
    }

    /**
     * 根据缩放矩阵和缩放范围，获取viewport的相关参数。
     */
    override fun toBoxManagerViewArgs(gestureDeltaMatrix: Matrix, displayScaleRange: DisplayScaleRange): BoxManagerViewArgs {
        // The gesture matrix is rebuilt as a scale followed by the negated translation. A point p
        // therefore maps to scale * p minus the original translation.
        val matrixValue = gestureDeltaMatrix.getMatrixValue()
        val transX = -matrixValue.getMatrixTransX()
        val transY = -matrixValue.getMatrixTransY()
        val matrixResult = Matrix().apply {
            setScale(matrixValue.getMatrixScaleX(), matrixValue.getMatrixScaleY())
            postTranslate(transX, transY)
        }
        // The new display scale is the current one times the gesture scale, clamped between
        // displayScaleRange.lower and displayScaleRange.upper and then converted back to an actual scale.
        // For example, a current display scale of 1.2 and a gesture scale of 1.5 give 1.8. If 1.8
        // is within range and the min scale is 0.5, the actual scale is 0.9.
        val scaleX = matrixResult.getScaleX()
        val actualScale = currentDisplayScale() * scaleX
        val displayScale = MathUtils.clamp(actualScale, displayScaleRange.lower, displayScaleRange.upper)
        val calculatedActualScale = displayScale * currentMinScale
        // The mapped point is the viewport's top-left corner. For example, left 100 with gesture
        // scale 1.5 and translation -30 gives x = 150 + 30 = 180.
        val previousViewport = viewport.box.copy()
        val center = PointF(previousViewport.left, previousViewport.top)
        matrixResult.mapSelfPoint(center)
        return BoxManagerViewArgs(calculatedActualScale, center.x, center.y)
    }

    /**
     * 对应的matrix发生变化时，更新布局。
     */
    override fun applyMatrix(gestureDeltaMatrix: Matrix, displayScaleRange: DisplayScaleRange) {
        // The top box is a copy from visibleBoxes. Mapping its visible rect through the gesture
        // matrix gives where that slice of the page lands after the gesture.
        val currentTopBox = visibleBoxes().firstOrNull()
        if (currentTopBox != null) {
            gestureDeltaMatrix.mapRect(currentTopBox.visibleRect)
        }
        val pageViewArgs = toBoxManagerViewArgs(gestureDeltaMatrix, displayScaleRange)
        // setScale runs initScale, which re-lays out the pair, so the scroll below has to come
        // after it.
        setScale(pageViewArgs.scale)
        // With no visible box, the mapped viewport origin from toBoxManagerViewArgs is used.
        // Otherwise the top box's mapped rect is replayed as an offset from that box's new
        // position.
        if (currentTopBox == null) {
            scrollTo(pageViewArgs.viewportLeft, pageViewArgs.viewportTop)
        } else {
            scrollTo(currentTopBox.id, -currentTopBox.visibleRect.left, -currentTopBox.visibleRect.top)
        }
        // Called only for its side effects: it refreshes currentBoxId, currentMinScale and
        // viewport.actualScale for the new position. The returned list is unused.
        visibleBoxes()
        limitAndCenterCurrentPair()
        updateFirstVisiblePage()
    }

    /**
     * Describes the current pair for navigation. It passes copies of every box, the viewport and
     * the limit rect, the pair-start box id and the column count, with pageTurnStep raised to at
     * least 1.
     */
    override fun buildViewportNavigationSnapshot(): ViewportNavigationSnapshot {
        return withIntraPageNavigationFields(
            ViewportNavigationSnapshot(
                ViewportNavigationKind.DUAL_PAGE_PAIR,
                copyBoxList(),
                viewport.box.copy(),
                viewportLimitRect.copy(),
                pairLeftBoxId(),
                null,
                columnCount,
                0f,
                true,
                pageTurnStep = pageTurnStep.let { if (it < 1) 1 else it },
            ),
        )
    }

    /**
     * viewport 按视图参数移动到指定地方。
     */
    override fun scrollTo(x: Float, y: Float): BoxManager {
        // Moves to an absolute position, then clamps it. The final origin can differ from (x, y)
        // when that point falls outside the pair rect.
        viewport.box.offsetTo(x, y)
        updateFirstVisiblePage()
        return this
    }

    /**
     * Moves by a relative amount, then clamps to the current pair the same way as the absolute
     * scrollTo.
     */
    override fun scrollBy(dx: Float, dy: Float): BoxManager {
        viewport.offset(dx, dy)
        updateFirstVisiblePage()
        return this
    }

    /**
     * Applies virtual-cover alignment, so a request for index 1 can land on index 0 when the first
     * box is a virtual cover.
     */
    override fun scrollTo(boxId: String, offsetX: Float, offsetY: Float): Boolean {
        return scrollToInternal(boxId, offsetX, offsetY, true)
    }

    /** 滚动到指定页，不做虚拟封面的索引对齐。 */
    override fun scrollToAsPairLeft(boxId: String, offsetX: Float, offsetY: Float): Boolean {
        return scrollToInternal(boxId, offsetX, offsetY, false)
    }

    /**
     * Replaces the viewport rect directly, without clamping to the pair or refreshing
     * currentBoxId.
     */
    override fun setViewport(viewport: RectF): BoxManager {
        this.viewport.box.set(viewport)
        return this
    }

    override fun isEnabledContinuousScroll(): Boolean {
        return false
    }

    /**
     * Puts the viewport on the pair that holds boxId. It updates firstVisibleIndex, lays out that
     * pair, then scrolls relative to the requested box. Returns false when the id is unknown or no
     * box sits at the pair start.
     */
    private fun scrollToInternal(
        boxId: String,
        offsetX: Float,
        offsetY: Float,
        alignLeading: Boolean,
    ): Boolean {
        val idPairWithIndex = boxIdIndexedList.getIndexElementPairWithId(boxId) ?: return false
        // With pageTurnStep 2, index 5 gives firstVisibleIndex 5 and pair start 4, so pages 4 and
        // 5 are shown.
        firstVisibleIndex = if (alignLeading) alignScrollIndexForLeadingVirtualCover(idPairWithIndex.first) else idPairWithIndex.first
        // Layout must run before the pair rect is read, because only the current pair's boxes sit
        // in view space and the rest are parked.
        layoutCurrentPair()
        val start = pairStartIndex()
        val left = boxIdIndexedList.getOrNull(start) ?: return false
        viewport.id = left.id
        val pairRect = getCurrentPairDisplayRectF() ?: return false
        // Offsets are measured from the requested box's laid-out rect, falling back to the
        // pair-start box.
        val targetBox = boxIdIndexedList.getWithId(boxId) ?: left
        scrollToPairOrigin(pairRect, targetBox, offsetX, offsetY)
        searchCurrentPair()
        return true
    }

    override fun currentPageScrollBounds(): RectF? {
        // Null when no box sits at the pair start; otherwise a copy of the pair union.
        return getCurrentPairDisplayRectF()?.copy()
    }

    // 高度不超过视口（容差 1）即视为适配当前页。
    override fun isViewportFitsCurrentPage(pageBounds: RectF): Boolean {
        // With a viewport height of 1000, a pair 1000.8 high still counts as fitting, while one
        // 1001.5 high does not.
        return pageBounds.height() <= viewport.height() + 1f
    }

    /**
     * 根据页在页对中的位置更新当前最小缩放比例。
     */
    override fun updateCurrentMinScale(pageId: String) {
        // Uses the requested page, then the pair-start box, then the first box. An empty list
        // leaves currentMinScale unchanged.
        var box = boxIdIndexedList.getWithId(pageId)
        if (box == null) {
            box = boxIdIndexedList.getOrNull(pairStartIndex()) ?: boxIdIndexedList.firstOrNull()
        }
        if (box == null) return

        val ltr = !geometryRtlFlag()
        // Whether the page is the pair start decides its slot. Under RTL the pair start takes the
        // right half, the same mapping that layoutCurrentPair uses.
        val isFirstPage = boxIdIndexedList.indexOfId(box.id) == pairStartIndex()
        val isLeftAreaPage = if (ltr) isFirstPage else !isFirstPage
        // A pair start with no partner, such as an odd last page, fits the whole effective
        // viewport, as in the single-page branch of layoutCurrentPair.
        if (isFirstPage && boxIdIndexedList.getOrNull(pairStartIndex() + 1) == null) {
            // Fits a copy into the target area and reads the min scale from that copy's
            // actualScale.
            val boxInfo = box.copy()
            boxInfo.scaleToViewportWithAspectScaleCheck(effectiveLayoutViewport())
            currentMinScale = boxInfo.actualScale
        } else if (isLeftAreaPage) {
            val boxInfo = box.copy()
            boxInfo.scaleToViewportWithAspectScaleCheck(getLeftViewportRectF())
            currentMinScale = boxInfo.actualScale
        } else {
            val boxInfo = box.copy()
            boxInfo.scaleToViewportWithAspectScaleCheck(getRightViewportRectF())
            currentMinScale = boxInfo.actualScale
        }
        // currentBoxId follows the box actually used, which differs from pageId when pageId is
        // unknown.
        currentBoxId = box.id
    }

    /**
     * 更新模型数据，使用原来的动作重新应用新的缩放。
     */
    override fun updateDataAndApplyScale(boxList: List<BoxInfo>) {
        // setData keeps the index of currentBoxId when that id survives. The scale is then
        // reapplied before the viewport is clamped to the pair.
        setData(boxList)
        applyScalePreservingDisplayScale()
        updateFirstVisiblePage()
    }

    /**
     * 以当前页对的显示矩形更新边界。
     */
    override fun updatePagesBoundingRect() {
        // With no box at the pair start the bounds become empty. The limit rect follows the bounds
        // in both cases.
        val pairRect = getCurrentPairDisplayRectF()
        if (pairRect == null) {
            boundingRect.setEmpty()
        } else {
            boundingRect.set(pairRect)
        }
        updateLimitRect()
    }

    /**
     * boxInfo的可视矩形与viewport进行相交。
     */
    override fun updateToVisibleBox(box: BoxInfo) {
        box.updateVisibleRect(viewport.box)
    }

    /**
     * 获取当前可视的boxInfo。
     */
    override fun visibleBoxes(): List<BoxInfo> {
        // Returns copies of the current pair, left box first, each with its visible rect measured
        // against the viewport. Boxes outside start and start + 1 are not included, whatever the
        // viewport covers.
        val visibleBoxList = mutableListOf<BoxInfo>()
        val start = pairStartIndex()
        if (start < 0 || CollectionUtils.isNullOrEmpty(boxIdIndexedList)) {
            return visibleBoxList
        }
        val left = boxIdIndexedList.getOrNull(start) ?: return visibleBoxList
        addVisibleBox(left, visibleBoxList)
        val right = boxIdIndexedList.getOrNull(start + 1)
        if (right != null) {
            addVisibleBox(right, visibleBoxList)
        }
        // first() cannot fail here because the left box was added above. The current box is the
        // page with the wider on-screen slice. The min scale and viewport.actualScale then follow
        // that page, so every call has these side effects.
        currentBoxId = computeCurrentBox(visibleBoxList.first(), visibleBoxList.getOrNull(1)).id
        updateCurrentMinScale(currentBoxId)
        updateViewportActualScale()
        return visibleBoxList
    }

    /**
     * 获取指定viewport的可视数据。
     */
    override fun collectVisibleBoxList(viewArgs: BoxManagerViewArgs): List<BoxInfo> {
        // Saves the viewport, firstVisibleIndex, currentBoxId and currentMinScale, because the
        // probe below mutates them. The finally block restores them even when the probe throws.
        val cacheViewport = viewport.copy()
        val firstVisibleIndex = this.firstVisibleIndex
        val currentBoxId = this.currentBoxId
        val currentMinScale = this.currentMinScale
        val results = mutableListOf<BoxInfo>()
        try {
            // For example, a current actual scale of 1.0 and a requested scale of 2.0 give a
            // factor of 0.5, which is passed to scaleRect on the probed viewport.
            val scaleFactor = cacheViewport.actualScale / viewArgs.scale
            viewport.box.offsetTo(viewArgs.viewportLeft, viewArgs.viewportTop)
            viewport.box.scaleRect(scaleFactor)
            updateFirstVisiblePage()
            results.addAll(visibleBoxes())
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            viewport = cacheViewport
            this.firstVisibleIndex = firstVisibleIndex
            this.currentMinScale = currentMinScale
            this.currentBoxId = currentBoxId
        }
        // Runs after the finally block, so the visible rects are recomputed against the restored
        // viewport.box.
        return convertToVisibleBoxList(results)
    }

    override fun convertToVisibleBoxList(list: List<BoxInfo>): List<BoxInfo> {
        // Changes each box in place and returns the same list instance.
        for (boxInfo in list) {
            updateToVisibleBox(boxInfo)
        }
        return list
    }

    /**
     * 收集当前页对中与指定矩形相交的boxInfo。
     */
    override fun collectIntersectsVisibleBoxList(documentRectF: RectF): List<BoxInfo> {
        // Checks only the current pair, against each box's live rect, and a missing right box ends
        // the loop. Matches are returned as copies with their visible rects set.
        val boxInfoList = mutableListOf<BoxInfo>()
        val start = pairStartIndex()
        if (start < 0) {
            return boxInfoList
        }
        for (offset in 0 until columnCount) {
            val boxInfo = boxIdIndexedList.getOrNull(start + offset) ?: break
            if (RectF.intersects(documentRectF, boxInfo.box)) {
                val cloneInfo = boxInfo.copy()
                updateToVisibleBox(cloneInfo)
                boxInfoList.add(cloneInfo)
            }
        }
        return boxInfoList
    }

    override fun collectNextViewportVisibleBoxList(): List<BoxInfo> {
        // A pageTurnStep below 1 is treated as 1. For example, start 4 with step 2 collects pages
        // 6 and 7, and an index past the end gives an empty list.
        val start = pairStartIndex()
        val step = pageTurnStep
        return collectPairAt(start + if (step < 1) 1 else step)
    }

    override fun collectPrevViewportVisibleBoxList(): List<BoxInfo> {
        // Applies the same clamping backwards. Start 4 with step 2 gives pages 2 and 3, and a
        // negative index gives an empty list.
        val start = pairStartIndex()
        val step = pageTurnStep
        return collectPairAt(start - if (step < 1) 1 else step)
    }

    /**
     * 获得模型快照。
     */
    override fun copyBoxList(): List<BoxInfo> {
        return boxIdIndexedList.map { it.copy() }.toList()
    }

    /**
     * 设置数据，尽量保留当前 boxId 对应的索引。
     */
    override fun setData(boxList: List<BoxInfo>) {
        // No layout happens here. The new boxes keep their incoming rects until layoutCurrentPair
        // runs, for example through initScale or scrollTo.
        boxIdIndexedList.clear()
        boxIdIndexedList.addAll(boxList)
        // An empty list sets the index to -1. pairStartIndex passes -1 through, so every pair
        // lookup finds nothing.
        if (boxIdIndexedList.isEmpty()) {
            firstVisibleIndex = -1
            currentBoxId = ""
            return
        }

        // Keeps the current page when its id survives; otherwise resets to the first page.
        val oldIndex = boxIdIndexedList.indexOfId(currentBoxId)
        if (oldIndex >= 0) {
            firstVisibleIndex = oldIndex
        } else {
            firstVisibleIndex = 0
            currentBoxId = boxIdIndexedList.first().id
        }
    }

    /**
     * Picks the scroller for a fling: continuous scrolling inside the pair, the next or previous
     * pair, or a rebound. resolvePageTurnTransitionScrollerArgs then chooses between the chosen
     * args and the supplied fallbacks.
     */
    override fun createRxScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        // Without a current pair there is nothing to page against, so a plain continuous fling is
        // used.
        val currentBoxRectF = getCurrentPairDisplayRectF()
            ?: return createContinuousScrollCurrentScrollerArgs(args)

        // When the shared helper judges the pair too tall for the viewport at the current zoom,
        // edge page turns are suppressed.
        if (shouldSuppressEdgePageTurnForZoomedContent(currentBoxRectF.height(), viewport.height())) {
            log("continuous fling while zoomed, no edge page turn")
            return createContinuousScrollCurrentScrollerArgs(args)
        }

        val velocityY = args.velocityY
        // How far the gesture has moved since it began on each axis. These distances feed the
        // intent check together with the velocities and the edge flags.
        val offsetX = abs(viewport.left() - args.scrollBeginX)
        val offsetY = abs(viewport.top() - args.scrollBeginY)
        val edgeResult = isAtVerticalPageTurnEdge(currentBoxRectF)
        val intentResult = resolveVerticalFlingPageTurnIntent(
            VerticalFlingPageTurnIntentArgs(
                velocityY,
                args.velocityX,
                offsetY,
                offsetX,
                edgeResult.atBottom,
                edgeResult.atTop,
            ),
        )
        val positiveDirection = intentResult.towardNext
        val negativeDirection = intentResult.towardPrev

        // Stays inside the pair when three things hold: the pair meaningfully overflows the
        // viewport, the viewport lies vertically within the pair, and the intent does not ask for
        // a turn at the current edge.
        if (hasMeaningfulScrollableOverflow(currentBoxRectF.height(), viewport.height()) &&
            viewport.bottom() <= currentBoxRectF.bottom &&
            viewport.top() >= currentBoxRectF.top &&
            !shouldFlingPageTurnAtCurrentScreenEdge(
                FlingPageTurnEdgeCheckArgs(
                    positiveDirection,
                    negativeDirection,
                    edgeResult.atBottom,
                    edgeResult.atTop,
                ),
            )
        ) {
            // 长内容且未到翻页边缘：在当前页对内连续滚动
            log("continuous fling in current display rect")
            return createContinuousScrollCurrentScrollerArgs(args)
        }

        // The next or previous args are null when scrollBeginBoxId is unknown or no neighbouring
        // pair exists. The rebound args are null without a current pair.
        val scrollerArgs = when {
            positiveDirection -> {
                log("next screen")
                createNextScreenScrollerArgs(args)
            }

            negativeDirection -> {
                log("prev screen")
                createPrevScreenScrollerArgs(args)
            }

            else -> {
                log("rebound screen")
                createReboundCurrentScreenScrollerArgs()
            }
        }
        // The three lambdas let the resolver apply an instant page turn, rebound, or keep
        // scrolling. The shared helper decides which of them it uses.
        return resolvePageTurnTransitionScrollerArgs(
            PageTurnTransitionScrollerResolveArgs(
                scrollerArgs,
                { applyInstantPageTurnByIntent(args, intentResult) },
                { createReboundCurrentScreenScrollerArgs() },
                { createContinuousScrollCurrentScrollerArgs(args) },
            ),
        )
    }

    /**
     * 计算回弹到当前页对边界所需的矩阵。
     */
    override fun loadReboundMatrix(matrix: Matrix): Matrix {
        // Returns the matrix unchanged when there is no pair. Otherwise it adds the translation
        // that keeps the post-gesture viewport inside the scaled pair.
        val boxRect = getCurrentPairDisplayRectF() ?: return matrix
        val scrollLimit = boxRect.copy()
        val viewportCopy = viewport.box.copy()
        val originPageRectF = boxRect.copy()
        val matrixValue = FloatArray(9)
        matrix.getValues(matrixValue)
        val horizontalScale = matrixValue[Matrix.MSCALE_X]
        val offsetX = -matrixValue[Matrix.MTRANS_X]
        val offsetY = -matrixValue[Matrix.MTRANS_Y]
        // Computes the viewport origin under the gesture as origin times scale plus the negated
        // translation. For example, left 50 with scale 2 and MTRANS_X of -100 gives 200. Both axes
        // use the X scale.
        val targetX = viewportCopy.left * horizontalScale + offsetX
        val targetY = viewportCopy.top * horizontalScale + offsetY
        viewportCopy.offsetTo(targetX, targetY)
        scrollLimit.scaleRect(horizontalScale)
        originPageRectF.scaleRect(horizontalScale)
        // limitAndCenterIf moves the copy into the scaled pair rect. If it moves 200 to 180, xDiff
        // is -20, and the result gets an extra translation of +20.
        viewportCopy.limitAndCenterIf(scrollLimit, originPageRectF)
        val xDiff = viewportCopy.left - targetX
        val yDiff = viewportCopy.top - targetY
        val result = Matrix(matrix)
        result.postTranslate(-xDiff, -yDiff)
        return result
    }

    private fun addVisibleBox(boxInfo: BoxInfo, visibleBoxes: MutableList<BoxInfo>) {
        // Computes the visible rect on a copy and adds that copy, not the stored box.
        val cloneInfo = boxInfo.copy()
        cloneInfo.updateVisibleRect(viewport.box)
        visibleBoxes.add(cloneInfo)
    }

    private fun applyInstantNextScreen(args: BoxFlingArgs): Boolean {
        // Jumps to the first box of the next pair without virtual-cover alignment. The zero
        // offsets make scrollToPairOrigin show the pair's top or centre.
        val boxInfo = collectNextViewportVisibleBoxList().firstOrNull() ?: return false
        return scrollToAsPairLeft(boxInfo.id, 0f, 0f)
    }

    private fun applyInstantPageTurnByIntent(args: BoxFlingArgs, result: FlingPageTurnIntentResult): Boolean {
        // When neither direction is set, no instant turn happens and false is returned.
        return if (result.towardNext) {
            applyInstantNextScreen(args)
        } else if (result.towardPrev) {
            applyInstantPrevScreen(args)
        } else {
            false
        }
    }

    private fun applyInstantPrevScreen(args: BoxFlingArgs): Boolean {
        // Performs the same jump backwards. On the first pair there is nothing before it, so false
        // is returned.
        val boxInfo = collectPrevViewportVisibleBoxList().firstOrNull() ?: return false
        if (!scrollToAsPairLeft(boxInfo.id, 0f, 0f)) {
            return false
        }
        val pairRect = getCurrentPairDisplayRectF() ?: return true
        // A pair that fits the viewport was already centred by scrollToPairOrigin.
        if (pairRect.height() <= viewport.height()) {
            return true
        }
        // 页对高于视口时，上翻后停在页对底部
        val targetRect = viewportSizedTargetRectF()
        // Bottom-aligns a viewport-sized rect to the pair, then moves the viewport origin there
        // before clamping.
        targetRect.bottomAlign(pairRect)
        viewport.box.alignOrigin(targetRect)
        updateFirstVisiblePage()
        return true
    }

    private fun updateViewportActualScale() {
        // Nothing changes when currentOrFirstBoxInfo is null.
        currentOrFirstBoxInfo?.let { boxInfo ->
            viewport.actualScale = boxInfo.actualScale
        }
    }

    private fun geometryRtlFlag(): Boolean {
        // Every left/right swap in this class reads this flag.
        return isBoxGeometryRtl(layoutDirection)
    }

    // 索引为 1 且首项为虚拟封面时，改用索引 0。
    private fun alignScrollIndexForLeadingVirtualCover(indexCandidate: Int): Int {
        // Only index 1 is adjusted. With a virtual cover at index 0 and step 1, a request for
        // index 1 makes index 0 the first visible index, so the cover and page 1 show together.
        if (indexCandidate != 1) {
            return indexCandidate
        }
        val first = boxIdIndexedList.firstOrNull() ?: return indexCandidate
        return if (first.extraInfo?.isVirtualCover() == true) 0 else indexCandidate
    }

    // 翻页步长大于 1 时，按列数对齐到页对的起始索引。
    private fun pairStartIndexFromBoxIndex(boxIndex: Int): Int {
        // With step 2, index 5 gives 4 and index 4 gives 4. With step 1 every index is its own
        // pair start, so the pair can begin on any page.
        if (boxIndex < 0) return -1
        if (pageTurnStep <= 1) return boxIndex
        return boxIndex / columnCount * columnCount
    }

    private fun pairStartIndex(): Int {
        // Applies the same rule to firstVisibleIndex, where -1 means there is no data.
        if (firstVisibleIndex < 0) return -1
        if (pageTurnStep <= 1) return firstVisibleIndex
        return firstVisibleIndex / columnCount * columnCount
    }

    private fun pairLeftBoxId(): String {
        // Falls back to currentBoxId when no box sits at the pair start.
        return boxIdIndexedList.getOrNull(pairStartIndex())?.id ?: currentBoxId
    }

    private fun getLeftViewportRectF(): RectF {
        // For a layout viewport from 0 to 1000 with a gap of 8, the left slot spans 0 to 492 and
        // the right slot 508 to 1000. The slots are therefore 2 * gap apart.
        val effective = effectiveLayoutViewport()
        val left = effective.left
        return RectF(left, effective.top, left + effective.width() / 2 - gap, effective.bottom)
    }

    private fun getRightViewportRectF(): RectF {
        val effective = effectiveLayoutViewport()
        val left = effective.left + effective.width() / 2 + gap
        return RectF(left, effective.top, effective.right, effective.bottom)
    }

    private fun getTargetDisplayRectF(pairRectF: RectF): RectF {
        // Takes the pair's horizontal extent and the viewport's current vertical extent, giving a
        // viewport-tall rect that is later aligned to a target pair.
        return RectF(pairRectF.left, viewport.top(), pairRectF.right, viewport.bottom())
    }

    private fun viewportSizedTargetRectF(): RectF {
        // A viewport-sized rect at the origin. Align helpers move it, and it then becomes the new
        // viewport origin.
        return RectF(0f, 0f, viewport.width(), viewport.height())
    }

    private fun getCurrentPairDisplayRectF(): RectF? {
        // Union of the pair's live rects, which is only meaningful after layoutCurrentPair has
        // placed them. A lone last page gives just its own rect.
        val start = pairStartIndex()
        val left = boxIdIndexedList.getOrNull(start) ?: return null
        val right = boxIdIndexedList.getOrNull(start + 1)
        val result = left.box.copy()
        return if (right != null) result.unionOrCopy(right.box) else result
    }

    private fun limitAndCenterCurrentPair() {
        // With no pair there is nothing to clamp against, so the viewport is left as is.
        val pairRect = getCurrentPairDisplayRectF() ?: return
        viewport.box.limitAndCenterIf(pairRect, pairRect)
    }

    private fun updateFirstVisiblePage() {
        // Every scroll path ends here. Clamping comes first so that currentBoxId is judged from
        // the final viewport position.
        limitAndCenterCurrentPair()
        searchCurrentPair()
    }

    private fun searchCurrentPair() {
        // Leaves firstVisibleIndex unchanged. It only sets viewport.id to the pair-start id and
        // currentBoxId to the pair page with more width on screen.
        val start = pairStartIndex()
        if (start < 0 || boxIdIndexedList.isEmpty()) {
            return
        }
        val left = boxIdIndexedList.getOrNull(start) ?: return
        val right = boxIdIndexedList.getOrNull(start + 1)
        viewport.id = left.id
        currentBoxId = computeCurrentBoxId(left, right)
    }

    private fun scrollToPairOrigin(pairRect: RectF, limitInfo: BoxInfo, offsetX: Float, offsetY: Float) {
        // Positions the viewport on the pair after layout. Zero offsets give a default view, and
        // non-zero offsets are measured from limitInfo's rect. updateFirstVisiblePage clamps the
        // result in every branch.
        val targetPairRect = viewportSizedTargetRectF()
        val widthFits = pairRect.width() <= viewport.width()
        val heightFits = pairRect.height() <= viewport.height()
        // For a pair taller than the viewport with zero offsets, shows its top. It is centred
        // horizontally when it fits, and otherwise aligned to the leading edge, which is the right
        // edge under RTL.
        if (!heightFits) {
            // 页对高于视口：无偏移时顶对齐，否则按目标页位置加偏移定位。
            if (offsetX == 0f && offsetY == 0f) {
                targetPairRect.top = pairRect.top
                if (widthFits) {
                    targetPairRect.alignCenterHorizontal(pairRect)
                } else if (geometryRtlFlag()) {
                    targetPairRect.rightAlign(pairRect)
                } else {
                    targetPairRect.leftAlign(pairRect)
                }
                viewport.box.alignOrigin(targetPairRect)
                updateFirstVisiblePage()
            } else {
                // For a tall pair with offsets, the origin is the target page's top-left plus the
                // offsets. A page at (540, 0) with offset (0, 300) gives (540, 300).
                viewport.box.offsetTo(
                    limitInfo.box.left + offsetX,
                    limitInfo.box.top + offsetY,
                )
                updateFirstVisiblePage()
            }
            return
        }
        // A short pair is always centred vertically. When the width fits, the offsets shift from
        // the centred position. When it does not, x is set from the target page's left plus
        // offsetX.
        targetPairRect.alignCenterVertical(pairRect)
        if (widthFits) {
            targetPairRect.alignCenterHorizontal(pairRect)
            viewport.box.alignOrigin(targetPairRect)
            if (offsetX != 0f || offsetY != 0f) {
                viewport.box.offset(offsetX, offsetY)
            }
        } else if (offsetX == 0f && offsetY == 0f) {
            if (geometryRtlFlag()) {
                targetPairRect.rightAlign(pairRect)
            } else {
                targetPairRect.leftAlign(pairRect)
            }
            viewport.box.alignOrigin(targetPairRect)
        } else {
            viewport.box.offsetTo(
                limitInfo.box.left + offsetX,
                targetPairRect.top + offsetY,
            )
        }
        updateFirstVisiblePage()
    }

    private fun createNextScreenScrollerArgs(args: BoxFlingArgs): RxScrollerArgs? {
        // Builds a fling toward the pair after the one holding scrollBeginBoxId. Returns null if
        // that id is unknown or the target pair lies past the end.
        val currentIndex = boxIdIndexedList.indexOfId(args.scrollBeginBoxId)
        if (currentIndex < 0) {
            return null
        }
        // The source pair comes from where the gesture began, not from the current
        // firstVisibleIndex.
        val pairStartIndex = pairStartIndexFromBoxIndex(currentIndex)
        val step = pageTurnStep
        val targetPairRectF = pairRowDisplayRectForNavigation(pairStartIndex + if (step < 1) 1 else step)
            ?: return null
        // The target viewport is centred on a short pair and placed at the top of a tall one.
        val targetDisplayRectF = getTargetDisplayRectF(targetPairRectF)
        if (targetPairRectF.height() <= viewport.height()) {
            targetDisplayRectF.alignCenterVertical(targetPairRectF)
        } else {
            targetDisplayRectF.topAlign(targetPairRectF)
        }

        val nextArgs = RxScrollerArgs()
        nextArgs.setStartX(viewport.box.left)
        nextArgs.setStartY(viewport.box.top)
        nextArgs.setVelocityX(0f)
        // Shifting the rect up one viewport height makes its bottom equal the target viewport top.
        // Its top is extended up to startY when startY is smaller. For example, a target top of
        // 3000 with height 2000 gives 1000 to 3000, and startY 500 makes the top 500.
        targetDisplayRectF.offset(0f, -viewport.height())
        targetDisplayRectF.top = Math.min(nextArgs.getStartY(), targetDisplayRectF.top)

        nextArgs.setLimitRect(targetDisplayRectF)
        // A fling slower than the automatic velocity for the distance from the current top to the
        // limit bottom is replaced by that automatic value.
        val maxVelocity = Math.max(
            args.velocityY,
            BoxManager.getAutoScrollToNewBoxVelocityValue(nextArgs.limitRect.bottom - viewport.box.top),
        )
        nextArgs.setVelocityY(maxVelocity)
        nextArgs.setFrictionY(BoxManager.autoScrollToNewBoxFriction)
        nextArgs.setFlingActionType(RxScrollerArgs.FlingActionType.NEXT_SCREEN)
        return nextArgs
    }

    private fun createPrevScreenScrollerArgs(args: BoxFlingArgs): RxScrollerArgs? {
        // Mirrors the next-pair case. Returns null when the id is unknown or the target index is
        // negative.
        val currentIndex = boxIdIndexedList.indexOfId(args.scrollBeginBoxId)
        if (currentIndex < 0) {
            return null
        }
        val pairStartIndex = pairStartIndexFromBoxIndex(currentIndex)
        val step = pageTurnStep
        val targetPairRectF = pairRowDisplayRectForNavigation(pairStartIndex - if (step < 1) 1 else step)
            ?: return null
        val targetDisplayRectF = getTargetDisplayRectF(targetPairRectF)
        // A tall previous pair is entered at its bottom, matching applyInstantPrevScreen.
        if (targetPairRectF.height() <= viewport.height()) {
            targetDisplayRectF.alignCenterVertical(targetPairRectF)
        } else {
            targetDisplayRectF.bottomAlign(targetPairRectF)
        }

        val prevArgs = RxScrollerArgs()
        prevArgs.setStartX(viewport.box.left)
        prevArgs.setStartY(viewport.box.top)
        prevArgs.setVelocityX(0f)
        // This rect keeps the viewport height without an upward shift, so its top is the target
        // viewport top. Its bottom is extended down to startY when needed, so a target of 1000 to
        // 3000 with startY 4500 becomes 1000 to 4500.
        targetDisplayRectF.bottom = Math.max(prevArgs.getStartY(), targetDisplayRectF.bottom)
        prevArgs.setLimitRect(targetDisplayRectF)

        // The velocity is negative so the scroll moves up. Its magnitude is the larger of
        // |velocityY| and the automatic velocity for the distance up to the limit top.
        val velocity = -Math.max(abs(args.velocityY), BoxManager.getAutoScrollToNewBoxVelocityValue(viewport.box.top - prevArgs.limitRect.top))
        prevArgs.setVelocityY(velocity)
        prevArgs.setFrictionY(BoxManager.autoScrollToNewBoxFriction)
        prevArgs.setFlingActionType(RxScrollerArgs.FlingActionType.PREV_SCREEN)
        return prevArgs
    }

    private fun createReboundCurrentScreenScrollerArgs(): RxScrollerArgs? {
        // Null when there is no pair. A viewport whose bottom lies below the target rect rebounds
        // with bottom args; every other case uses top args.
        val targetDisplayRectF = getCurrentReboundDisplayRectF() ?: return null
        return when {
            viewport.box.bottom > targetDisplayRectF.bottom -> createReboundBottomScrollArgs(targetDisplayRectF)
            viewport.box.top < targetDisplayRectF.top -> createReboundTopScrollArgs(targetDisplayRectF)
            else -> createReboundTopScrollArgs(targetDisplayRectF)
        }.also {
            it.setFlingActionType(RxScrollerArgs.FlingActionType.REBOUND_CURRENT_SCREEN)
        }
    }

    private fun getCurrentReboundDisplayRectF(): RectF? {
        // Target viewport rect for a rebound. It is centred on a short pair, bottom-aligned when
        // the viewport has run past the pair bottom, and top-aligned otherwise.
        val currentPairRect = getCurrentPairDisplayRectF() ?: return null
        val targetRect = getTargetDisplayRectF(currentPairRect)
        when {
            currentPairRect.height() <= viewport.height() -> targetRect.alignCenterVertical(currentPairRect)
            viewport.box.bottom > currentPairRect.bottom -> targetRect.bottomAlign(currentPairRect)
            viewport.box.top < currentPairRect.top -> targetRect.topAlign(currentPairRect)
            else -> targetRect.topAlign(currentPairRect)
        }
        return targetRect
    }

    private fun createReboundBottomScrollArgs(targetDisplayRectF: RectF): RxScrollerArgs {
        val reboundScrollerArgs = RxScrollerArgs()
        reboundScrollerArgs.setStartX(viewport.box.left)
        reboundScrollerArgs.setStartY(viewport.box.top)
        reboundScrollerArgs.setVelocityX(0f)
        reboundScrollerArgs.setLimitRect(targetDisplayRectF)
        // The rect is one viewport tall, so this top equals the target top. The negative velocity
        // covers startY minus that top, for example 2600 - 2000 = 600.
        reboundScrollerArgs.limitRect.top = reboundScrollerArgs.limitRect.bottom - viewport.height()
        val distance = reboundScrollerArgs.getStartY() - reboundScrollerArgs.getLimitRect().top
        reboundScrollerArgs.setVelocityY(-BoxManager.getAutoScrollToNewBoxVelocityValue(distance))
        reboundScrollerArgs.setFrictionY(BoxManager.reboundToCurrentBoxInfoFriction)
        return reboundScrollerArgs
    }

    private fun createReboundTopScrollArgs(targetDisplayRectF: RectF): RxScrollerArgs {
        val reboundScrollerArgs = RxScrollerArgs()
        reboundScrollerArgs.setStartX(viewport.box.left)
        reboundScrollerArgs.setStartY(viewport.box.top)
        reboundScrollerArgs.setVelocityX(0f)
        reboundScrollerArgs.setLimitRect(targetDisplayRectF)
        // Moves the rect up by its own height so its bottom equals the target top. The distance is
        // startY minus that bottom, for example -300 when the viewport is 300 above the target.
        reboundScrollerArgs.getLimitRect().offset(0f, -reboundScrollerArgs.getLimitRect().height())
        val distance = reboundScrollerArgs.getStartY() - reboundScrollerArgs.getLimitRect().bottom
        reboundScrollerArgs.setVelocityY(BoxManager.getAutoScrollToNewBoxVelocityValue(distance))
        reboundScrollerArgs.setFrictionY(BoxManager.reboundToCurrentBoxInfoFriction)
        return reboundScrollerArgs
    }

    private fun createContinuousFlingScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        // Flings along the dominant axis only. The other axis gets Float.MAX_VALUE friction, and
        // with isRestoreScrollBegin its start resets to where the gesture began. Equal speeds take
        // the vertical branch. The limit is a copy of viewportLimitRect.
        val scrollerArgs = RxScrollerArgs()
        scrollerArgs.setVelocityX(args.velocityX)
        scrollerArgs.setVelocityY(args.velocityY)
        scrollerArgs.setLimitRect(viewportLimitRect.copy())
        // 以主方向滚动，另一方向摩擦力设为最大
        if (Math.abs(args.velocityX) > Math.abs(args.velocityY)) {
            scrollerArgs.setStartX(viewport.box.left)
            scrollerArgs.setStartY(if (args.isRestoreScrollBegin) args.scrollBeginY else viewport.box.top)
            scrollerArgs.setFrictionX(1f)
            scrollerArgs.setFrictionY(Float.MAX_VALUE)
        } else {
            val startX = if (args.isRestoreScrollBegin) args.scrollBeginX else viewport.box.left
            scrollerArgs.setStartX(startX)
            scrollerArgs.setStartY(viewport.box.top)
            scrollerArgs.setFrictionX(Float.MAX_VALUE)
            scrollerArgs.setFrictionY(1f)
        }
        return scrollerArgs
    }

    private fun createContinuousScrollCurrentScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        // Narrows the limit to the origins that keep the viewport inside the pair. A pair of 1000
        // by 3000 with a 1000 by 2000 viewport leaves x from 0 to 0 and y from 0 to 1000. Without
        // a pair the plain fling args stay and no action type is set.
        val scrollerArgs = createContinuousFlingScrollerArgs(args)
        getCurrentPairDisplayRectF()?.let { currentRect ->
            val flingRect = currentRect.copy()
            flingRect.bottom -= viewport.height()
            flingRect.right -= viewport.width()
            scrollerArgs.setLimitRect(flingRect)
            scrollerArgs.setFlingActionType(RxScrollerArgs.FlingActionType.CONTINUOUS_SCROLL_IN_CURRENT_SCREEN)
        }
        return scrollerArgs
    }

    /** 从 leftIndex 开始的页对合并后的显示矩形，用于翻页目标位置。 */
    private fun pairRowDisplayRectForNavigation(leftIndex: Int): RectF? {
        // Built from collectPairAt, so the rect is where that pair would be laid out at the
        // current display scale, not where its live boxes are parked.
        val displayPairs = collectPairAt(leftIndex)
        if (displayPairs.isEmpty()) return null
        var result = displayPairs.first().box.copy()
        for (index in 1 until displayPairs.size) {
            result = result.unionOrCopy(displayPairs[index].box)
        }
        return result
    }

    private fun collectPairAt(leftIndex: Int): List<BoxInfo> {
        // Lays out copies of the pair at leftIndex the same way layoutCurrentPair places the live
        // pair, so neighbouring pairs can be measured. An index out of range gives an empty list.
        if (leftIndex < 0 || leftIndex >= boxIdIndexedList.size) return emptyList()
        val left = boxIdIndexedList.getOrNull(leftIndex) ?: return emptyList()
        val right = boxIdIndexedList.getOrNull(leftIndex + 1)
        val scale = currentDisplayScale()
        val effective = effectiveLayoutViewport().also { it.scaleRect(scale) }
        val leftRect = getLeftViewportRectF().also { it.scaleRect(scale) }
        val rightRect = getRightViewportRectF().also { it.scaleRect(scale) }
        val rtl = geometryRtlFlag()
        // The copies start from originRectFWithMargin when it is non-empty, rather than from their
        // current or parked rects.
        val sourceLeft = copyResetToOrigin(left)
        val sourceRight = right?.let { copyResetToOrigin(it) }
        // With a partner, the first page fits its slot against the slot's inner edge. Without one,
        // it fits the whole scaled layout viewport.
        if (sourceRight != null) {
            // RTL 时左右视口互换。
            if (!rtl) {
                sourceLeft.scaleToViewportWithAspectScaleCheck(leftRect, false)
                sourceLeft.box.rightAlign(leftRect)
            } else {
                sourceLeft.scaleToViewportWithAspectScaleCheck(rightRect, false)
                sourceLeft.box.leftAlign(rightRect)
            }
        } else {
            sourceLeft.scaleToViewportWithAspectScaleCheck(effective, false)
        }
        sourceLeft.updateChildrenDisplayRectF()
        if (sourceRight != null) {
            if (!rtl) {
                sourceRight.scaleToViewportWithAspectScaleCheck(rightRect, false)
                sourceRight.box.leftAlign(rightRect)
            } else {
                sourceRight.scaleToViewportWithAspectScaleCheck(leftRect, false)
                sourceRight.box.rightAlign(leftRect)
            }
            sourceRight.updateChildrenDisplayRectF()
        }
        val result = ArrayList<BoxInfo>()
        updateToVisibleBox(sourceLeft)
        result.add(sourceLeft)
        if (sourceRight != null) {
            updateToVisibleBox(sourceRight)
            result.add(sourceRight)
        }
        return result
    }

    private fun copyResetToOrigin(boxInfo: BoxInfo): BoxInfo {
        // An empty origin rect leaves the copy at its current box rect.
        val copyInfo = boxInfo.copy()
        if (!copyInfo.originRectFWithMargin.isEmpty()) {
            copyInfo.box.set(copyInfo.originRectFWithMargin)
        }
        return copyInfo
    }

    private fun computeCurrentBoxId(previous: BoxInfo, next: BoxInfo?): String {
        // Measures visible rects on copies, so the stored boxes' visible rects are not set here.
        val prevBox = previous.copy()
        prevBox.updateVisibleRect(viewport.box)
        val nextBox = next?.copy()
        nextBox?.updateVisibleRect(viewport.box)
        return computeCurrentBox(prevBox, nextBox).id
    }

    private fun computeCurrentBox(previous: BoxInfo, next: BoxInfo?): BoxInfo {
        // Picks the page with more visible width. With no partner, or a partner off-screen, the
        // previous page wins. If the previous page is off-screen, the next wins. Ties go to
        // previous, so widths 300 for next against 500 for previous pick previous.
        if (next == null) return previous
        // This local rect shadows the field. Visible rects are clipped against a viewport-sized
        // rect at the origin.
        val viewport = RectF(0f, 0f, viewport.width(), viewport.height())
        val nextIntersectRect = next.visibleRect.copy()
        if (!nextIntersectRect.intersect(viewport)) return previous
        val prevIntersectRect = previous.visibleRect.copy()
        if (!prevIntersectRect.intersect(viewport)) return next
        if (nextIntersectRect.width() > prevIntersectRect.width()) return next
        return previous
    }

    private fun updateLimitRect() {
        // Creates a new RectF each time, so an earlier reference to the limit rect keeps its old
        // value.
        viewportLimitRect = RectF(boundingRect)
    }

    private fun parkNonPairBoxes(pairStartIndex: Int) {
        // Every box outside pairStartIndex until pairStartIndex + 2 is placed in a row at the park
        // origin. Width and height are floored at 1 so empty boxes still get a rect.
        val pairEndIndex = pairStartIndex + columnCount
        for (index in 0 until boxIdIndexedList.size) {
            if (index in pairStartIndex until pairEndIndex) {
                continue
            }
            val boxInfo = boxIdIndexedList[index]
            val width = boxInfo.box.width().coerceAtLeast(1f)
            val height = boxInfo.box.height().coerceAtLeast(1f)
            val offsetX = NON_PAIR_PARK_ORIGIN + index * (width + gap)
            boxInfo.box.set(offsetX, NON_PAIR_PARK_ORIGIN, offsetX + width, NON_PAIR_PARK_ORIGIN + height)
            // Children display rects follow the moved box.
            boxInfo.updateChildrenDisplayRectF()
        }
    }

    private fun layoutCurrentPair() {
        // Changes the live boxes of the current pair: it sizes them into the scaled slots, parks
        // the others, and rebuilds boundingRect and viewportLimitRect. No data or a negative start
        // clears the bounds instead.
        val pairStartIndex = pairStartIndex()
        if (pairStartIndex < 0 || boxIdIndexedList.isEmpty()) {
            boundingRect.setEmpty()
            updateLimitRect()
            return
        }
        val currentDisplayScale = currentDisplayScale()
        // The slots are scaled by the display scale, so at 1.5 each page is fitted into a slot 1.5
        // times its base size.
        val effective = effectiveLayoutViewport().also { it.scaleRect(currentDisplayScale) }
        val leftRect = getLeftViewportRectF().also { it.scaleRect(currentDisplayScale) }
        val rightRect = getRightViewportRectF().also { it.scaleRect(currentDisplayScale) }
        val first = boxIdIndexedList[pairStartIndex]
        val second = boxIdIndexedList.getOrNull(pairStartIndex + 1)
        val rtl = geometryRtlFlag()
        val firstBounds = RectF()
        if (second != null) {
            // 与 collectPairAt 同一映射：RTL 下 first 映右、second 映左。
            if (!rtl) {
                // Under LTR the first page fits the left slot on its right edge and the second
                // fits the right slot on its left edge, leaving the pages 2 * gap apart at the
                // centre. RTL mirrors this.
                first.scaleToViewportWithAspectScaleCheck(leftRect, false)
                first.box.rightAlign(leftRect)
            } else {
                first.scaleToViewportWithAspectScaleCheck(rightRect, false)
                first.box.leftAlign(rightRect)
            }
        } else {
            // An unpaired page fits the whole scaled layout viewport.
            first.scaleToViewportWithAspectScaleCheck(effective, false)
        }
        first.updateChildrenDisplayRectF()
        firstBounds.set(first.box)
        if (second != null) {
            if (!rtl) {
                second.scaleToViewportWithAspectScaleCheck(rightRect, false)
                second.box.leftAlign(rightRect)
            } else {
                second.scaleToViewportWithAspectScaleCheck(leftRect, false)
                second.box.rightAlign(leftRect)
            }
            second.updateChildrenDisplayRectF()
            firstBounds.unionOrCopy(second.box)
        }
        // Parking runs after the pair is placed, and boundingRect is taken from the pair alone.
        parkNonPairBoxes(pairStartIndex)
        boundingRect.set(firstBounds)
        updateLimitRect()
    }
}
