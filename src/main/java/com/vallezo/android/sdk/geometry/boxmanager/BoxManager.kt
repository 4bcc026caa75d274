/*
 * Keeps a list of page boxes indexed by id, plus a viewport box, a bounding rect, a limit rect and
 * scale state, and leaves layout, visibility, scrolling and scaling to subclasses. The base class
 * builds shared behaviour on those abstract hooks: lookups by id or index, copies of boxes, page
 * navigation through scrollTo, a padded layout viewport, and helpers that set the actual scale.
 * Those helpers treat the actual scale as the display scale times currentMinScale. currentBoxId
 * and firstVisibleIndex select the box that most helpers act on, and the companion object supplies
 * density-scaled fling and auto-scroll velocities.
 */
package com.vallezo.android.sdk.geometry.boxmanager

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import com.vallezo.android.sdk.base.utils.Debug
import com.vallezo.android.sdk.base.utils.ResManager
import com.vallezo.android.sdk.common.collections.StringIndexedArrayList
import com.vallezo.android.sdk.data.Size
import com.vallezo.android.sdk.extension.clamp
import com.vallezo.android.sdk.extension.isNaN
import com.vallezo.android.sdk.extension.toSimpleNameString
import com.vallezo.android.sdk.geometry.data.BoxFlingArgs
import com.vallezo.android.sdk.geometry.data.BoxInfo
import com.vallezo.android.sdk.geometry.data.BoxLayoutDirection
import com.vallezo.android.sdk.geometry.data.BoxManagerViewArgs
import com.vallezo.android.sdk.geometry.data.ContentPageScaleType
import com.vallezo.android.sdk.geometry.data.DiscretePageTurnTransition
import com.vallezo.android.sdk.geometry.data.PageBoundMode
import com.vallezo.android.sdk.geometry.data.PageFlowDirection
import com.vallezo.android.sdk.geometry.data.PagePerScreen
import com.vallezo.android.sdk.geometry.data.ScaleMode
import com.vallezo.android.sdk.geometry.data.ScrollEdge
import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.navigation.ViewportNavigationKind
import com.vallezo.android.sdk.geometry.navigation.ViewportNavigationSnapshot
import com.vallezo.android.sdk.rx.RxScrollerArgs
import com.vallezo.android.sdk.utils.MathUtilsKt
import range.DisplayScaleRange
import kotlin.math.abs

/**
 * Subclasses must keep boxIdIndexedList, firstVisibleIndex and currentBoxId consistent, because
 * every concrete helper below reads them directly.
 */
abstract class BoxManager {
        abstract fun copyBoxList(): List<BoxInfo>

        abstract fun createRxScrollerArgs(boxFlingArgs: BoxFlingArgs): RxScrollerArgs

        /**
         * Returns the live stored instance, so changes to it affect layout; findBoxInfoByPageId is
         * the variant that returns a copy.
         */
        fun getBoxInfoById(pageId: String): BoxInfo? {
            return boxIdIndexedList.getWithId(pageId)
        }

        /**
         * An unknown id or a null extraInfo makes this a silent no-op.
         */
        fun updateBoxInfoContentPath(pageId: String, contentPath: String) {
            boxIdIndexedList.getWithId(pageId)?.extraInfo?.contentPath = contentPath
        }

        /**
         * Each content scale type maps to one ScaleMode, e.g. SCALE_CONTENT_TO_WIDTH becomes
         * SCALE_TO_VIEWPORT_WIDTH, and the viewport keeps that mode even in sub-page mode.
         */
        open fun updateScaleType(contentPageScaleType: ContentPageScaleType) {
                viewport.scaleMode = when(contentPageScaleType) {
                    ContentPageScaleType.ORIGIN -> ScaleMode.ACTUAL_SCALE
                    ContentPageScaleType.SCALE_CONTENT_TO_PAGE -> ScaleMode.SCALE_TO_VIEWPORT
                    ContentPageScaleType.SCALE_CONTENT_TO_WIDTH -> ScaleMode.SCALE_TO_VIEWPORT_WIDTH
                }
                // sub-page mode does not use page margin
                if (pageBoundMode == PageBoundMode.SUB_PAGE) return
                // updatePageMarginWithScaleMode repeats the SUB_PAGE check, so calling it directly
                // is also harmless in sub-page mode.
                updatePageMarginWithScaleMode(viewport.scaleMode)
            }


        /**
         * Empty hook in the base class; initCurrentBoxId calls it after changing
         * firstVisibleIndex.
         */
        open fun updatePagesBoundingRect() {
        }


        abstract fun pageCount(): Int

        /**
         * Falls back to the first box when currentBoxId is empty or unknown, so it is null only
         * when the list is empty.
         */
        val currentOrFirstBoxInfo: BoxInfo?
        get() = boxIdIndexedList.getWithId(currentBoxId) ?: boxIdIndexedList.firstOrNull()


        /**
         * Keeps the display scale unchanged while the minimum scale is recomputed: with display
         * scale 2 and a min scale that goes from 0.5 to 0.8, the new actual scale is 1.6. The
         * display scale must be read before updateCurrentMinScale runs.
         */
        fun applyScalePreservingDisplayScale() {
            val displayScale = currentDisplayScale()
            val beforeMinScale = currentMinScale
            val beforeActualScale = viewport.actualScale
            updateCurrentMinScale()
            val afterMinScale = currentMinScale
            val nextActualScale = displayScale * afterMinScale
            Debug.d(
                "PageContentCrop",
                "applyScalePreservingDisplayScale currentDisplayScale=$displayScale, minScaleBefore=$beforeMinScale, minScaleAfter=$afterMinScale, actualBefore=$beforeActualScale, actualAfter=$nextActualScale"
            )
            initScale(nextActualScale)
        }

        /**
         * Searches only the visible boxes and returns an empty string when none is visible or the
         * chosen box has no content id.
         */
        fun currentOrFirstVisibleContentId(): String {
            val boxList = visibleBoxes()
            val target = boxList.firstOrNull { it.id == currentBoxId } ?: boxList.firstOrNull()
            return target?.contentInfo?.id.orEmpty()
        }

        /**
         * Same choice of box as currentOrFirstVisibleContentId, but it returns a copy of the whole
         * box.
         */
        fun copyCurrentOrFirstVisibleBoxInfo(): BoxInfo? {
            val boxList = visibleBoxes()
            val target = boxList.firstOrNull { it.id == currentBoxId } ?: boxList.firstOrNull()
            return target?.copy()
        }

        /**
         * The base snapshot always has kind NONE and fixed literal values for the trailing fields;
         * subclasses override it to report real navigation.
         */
        open fun buildViewportNavigationSnapshot(): ViewportNavigationSnapshot {
            return ViewportNavigationSnapshot(
                ViewportNavigationKind.NONE,
                copyBoxList(),
                viewport.box.copy(),
                viewportLimitRect.copy(),
                currentBoxId,
                null,
                1,
                0f,
                true
            )
        }

        val viewportSizeRect: RectF get() = effectiveLayoutViewport()

        /**
         * Null when firstVisibleIndex is outside the list.
         */
        val firstVisibleBoxInfo: BoxInfo? get() = boxIdIndexedList.getOrNull(firstVisibleIndex)

        /**
         * Insets every side by the padding, e.g. 1080x1920 with 20px becomes 1040x1880. If that
         * leaves 1px or less in either dimension, the return inside apply exits the function with
         * the unpadded rect.
         */
        fun effectiveLayoutViewport(): RectF {
            val rawViewport = viewport.toZeroOriginRoundRectF()
            if (viewportPaddingPx <= 0) return rawViewport

            return rawViewport.copy().apply {
                inset(viewportPaddingPx.toFloat(), viewportPaddingPx.toFloat())
                if (width() <= 1f || height() <= 1f) return rawViewport
            }
        }

        /**
         * The 1px tolerance absorbs rounding: a page 1000.5 tall still fits a 1000px viewport.
         */
        open fun isViewportFitsCurrentPage(pageBounds: RectF): Boolean {
            return pageBounds.height() <= viewport.height() + 1f && pageBounds.width() <= viewport.width() + 1f
        }

        /**
         * Returns a copy, unlike getBoxInfoById.
         */
        fun findBoxInfoByPageId(pageId: String): BoxInfo? {
            return boxIdIndexedList.getWithId(pageId)?.copy()
        }

        /**
         * The predicate sees the live boxes, but the caller receives copies.
         */
        fun findBoxInfoList(predicate: (BoxInfo) -> Boolean): List<BoxInfo> {
            return boxIdIndexedList.filter(predicate).map { it.copy() }.toList()
        }

        // visible boxes at the position where the fling comes to rest
        fun collectFlingFinalVisibleBoxList(flingArgs: RxScrollerArgs): Pair<PointF, List<BoxInfo>> {
            // Only the position changes: the viewport keeps its size and is moved to where the
            // scroller would stop. The subclass then reports which boxes intersect that rect.
            val finalPosition = flingArgs.calculateFinalPosition()
            val finalViewport = viewport.box.copy()
            finalViewport.offsetTo(finalPosition.x, finalPosition.y)
            val boxList = collectIntersectsVisibleBoxList(finalViewport)
            return Pair(finalPosition, boxList)
        }

        /**
         * The base implementation forwards unchanged to scrollTo(boxId, left, top).
         */
        open fun scrollToAsPairLeft(boxId: String, destLeftInPage: Float = 0f, destTopInPage: Float = 0f): Boolean {
            return scrollTo(boxId, destLeftInPage, destTopInPage)
        }

        /**
         * In paged mode the scrollbar spans only the current page, unless that bound is null or
         * empty. Continuous mode, or the fallback, uses the whole boundingRect.
         */
        open fun collectScrollbarScrollBounds(): RectF {
            if (!isEnabledContinuousScroll()) {
                val pageBound = currentPageScrollBounds()
                if (pageBound != null && !pageBound.isEmpty) {
                    return pageBound
                }
            }
            return boundingRect.copy()
        }

        /**
         * Null only when there are no boxes.
         */
        open fun currentPageScrollBounds(): RectF? {
            return currentOrFirstBoxInfo?.box?.let { it.copy() }
        }

        open fun navigationPageRepeat(): Int {
            return navigationPageRepeat
        }

    /**
     * Both edge checks compare the viewport with boundingRect, not with viewportLimitRect.
     */
    fun isFirstPosition() = viewport.isAtEdge(ScrollEdge.TOP, boundingRect)
    fun isLastPosition() = viewport.isAtEdge(ScrollEdge.BOTTOM, boundingRect)

    /**
     * Steps by exactly one index from firstVisibleIndex and ignores pageTurnStep. At either end
     * the range check in scrollToPageIndex returns false, e.g. prevPage from index 0 tries -1.
     */
    fun nextPage() = scrollToPageIndex(firstVisibleIndex + 1)
    fun prevPage() = scrollToPageIndex(firstVisibleIndex - 1)

    /**
     * Returns false for an out-of-range index; otherwise the subclass's scrollTo(boxId) decides
     * the result.
     */
    fun scrollToPageIndex(index: Int): Boolean {
        if (!boxIdIndexedList.inRange(index)) return false
        val box = boxIdIndexedList.getOrNull(index) ?: return false
        return scrollTo(box.id)
    }

    /**
     * Cover fit using the larger ratio: a 1000x2000 viewport and a 500x500 origin give ratios 2
     * and 4, so the scale is 4. Only the first box counts, and nothing happens without noteInfo or
     * originRectF. The parameter hides the viewport property.
     */
    fun scaleToFull(viewport: RectF) {
        val boxInfo = boxIdIndexedList.firstOrNull() ?: return
        boxInfo.noteInfo?.originRectF?.let { originRect ->
            val ratioW = viewport.width() / originRect.width()
            val ratioH = viewport.height() / originRect.height()
            val scale = ratioW.coerceAtLeast(ratioH)
            setScale(scale)
        }
    }

    /**
     * The first visible box computes its own scale for the viewport, and that scale is then
     * applied to the manager.
     */
    fun scaleToViewportWithAspectScaleCheck(viewport: RectF) {
        val boxInfo = boxIdIndexedList.getOrNull(firstVisibleIndex) ?: return
        boxInfo.scaleToViewportWithAspectScaleCheck(viewport)
        setScale(boxInfo.actualScale)
    }

        abstract fun convertToVisibleBoxList(list: List<BoxInfo>): List<BoxInfo>

        /**
         * Indexed by each box's id, so getWithId lookups resolve ids in the same list that
         * getOrNull reads by index.
         */
        val boxIdIndexedList = StringIndexedArrayList<BoxInfo>({ it.id })

        var viewport = BoxInfo()
        var boundingRect = RectF()
        open var viewportLimitRect = RectF()
        var discretePageTurnTransition: DiscretePageTurnTransition = DiscretePageTurnTransition.SLIDE

        open var enableFreeMovePaper = false
        /**
         * Base for nextPage, prevPage and firstVisibleBoxInfo; initCurrentBoxId sets it from
         * indexOf.
         */
        var firstVisibleIndex = 0
        /**
         * Empty until set; lookups by this id then fall back to the first box.
         */
        var currentBoxId: String = ""
        /**
         * Multiplier between display scale and actual scale in the scale helpers.
         */
        var currentMinScale = 1f
        /**
         * Changed through syncViewportPaddingPx so that it never goes negative.
         */
        var viewportPaddingPx = 0
        var pageBoundMode = PageBoundMode.FULL_PAGE
        var navigationPageRepeat = 0
        var pageTurnStep = 2
        var gap = 0f
        var layoutDirection = BoxLayoutDirection.LTR
        open val pageFlowDirection = PageFlowDirection.NOT_APPLICABLE

    // negative padding is treated as 0; returns whether the value changed
    fun syncViewportPaddingPx(viewportPaddingPx: Int): Boolean {
        val padding = if (viewportPaddingPx < 0) 0 else viewportPaddingPx
        // Returns false when nothing changes, e.g. -5 while already at 0.
        if (this.viewportPaddingPx == padding) return false
        this.viewportPaddingPx = padding
        return true
    }

    /**
     * Mutates each stored box in place; does nothing in SUB_PAGE mode.
     */
    fun updatePageMarginWithScaleMode(scaleMode: ScaleMode) {
        if (pageBoundMode == PageBoundMode.SUB_PAGE) return
        boxIdIndexedList.forEach { it.updatePageMarginWithScaleMode(scaleMode) }
    }

    abstract fun updateViewportSize(size: Size, useExistingBound: Boolean = true)
    abstract fun toBoxManagerViewArgs(matrix: Matrix, displayScaleRange: DisplayScaleRange): BoxManagerViewArgs
    abstract fun visibleBoxes(): List<BoxInfo>

        /**
         * Lists the manager's fields, then dumps only the boxes whose geometry has NaN values.
         */
        val debugString: String
            get() {
                with(StringBuilder()) {
                    append(this@BoxManager.toSimpleNameString() + "\n")
                    append("boxList.size = ${boxIdIndexedList.size}" + "\n")
                    append("viewport.id = ${viewport.id}, rect = ${viewport.box}\n")
                    append("boundingRect = $boundingRect\n")
                    append("viewportLimitRect = $viewportLimitRect\n")
                    append("enableFreeMovePaper = $enableFreeMovePaper\n")
                    append("firstVisibleIndex = $firstVisibleIndex\n")
                    append("currentBoxId = $currentBoxId\n")
                    append("currentMinScale = $currentMinScale\n")
                    append("viewportPaddingPx = $viewportPaddingPx\n")
                    append("pageBoundMode = $pageBoundMode\n")
                    append("navigationPageRepeat = $navigationPageRepeat\n")
                    append("gap = $gap\n")
                    append("layoutDirection = $layoutDirection\n")
                    append("pageFlowDirection = $pageFlowDirection\n")
                    append("dump NAN boxList start:\n")
                    boxIdIndexedList.forEachIndexed { index, boxInfo ->
                        if (boxInfo.isNaNBox()) {
                            append("index = $index, ${boxInfo.debugString}\n")
                        }
                    }
                    append("dump NAN boxList finish:\n")
                    return toString()
                }
            }

        /**
         * True if any of the viewport, bounding rect or limit rect contains NaN.
         */
        val isNaN: Boolean get() = viewport.isNaNBox() || boundingRect.isNaN() || viewportLimitRect.isNaN()

        abstract fun isEnabledContinuousScroll(): Boolean

        open fun pagePerScreen(): PagePerScreen = PagePerScreen.SINGLE

        abstract fun setData(dataList: List<BoxInfo>)

        abstract fun updateDataAndApplyScale(dataList: List<BoxInfo>)

        abstract fun indexOf(boxId: String): Int

        /**
         * Sets only firstVisibleIndex, not currentBoxId. The index must be set before
         * updatePagesBoundingRect runs, because that hook may read it.
         */
        fun initCurrentBoxId(boxId: String) {
            this.firstVisibleIndex = indexOf(boxId)
            updatePagesBoundingRect()
        }

        abstract fun currentDisplayScale(): Float
        abstract fun collectVisibleBoxList(viewArgs: BoxManagerViewArgs): List<BoxInfo>
        abstract fun collectNextViewportVisibleBoxList(): List<BoxInfo>
        abstract fun collectPrevViewportVisibleBoxList(): List<BoxInfo>
        abstract fun collectIntersectsVisibleBoxList(viewport: RectF): List<BoxInfo>
        abstract fun alignCenter()
        abstract fun applyMatrix(matrix: Matrix, displayScaleRange: DisplayScaleRange)
        abstract fun loadReboundMatrix(matrix: Matrix): Matrix
        abstract fun setViewport(viewport: RectF): BoxManager
        abstract fun updateCurrentMinScale(boxId: String = viewport.id)
        abstract fun setScale(scale: Float)
        abstract fun initScale(scale: Float)
        abstract fun updateToVisibleBox(boxInfo: BoxInfo)
        abstract fun scrollTo(x: Float, y: Float): BoxManager
        abstract fun scrollTo(boxId: String, destLeftInPage: Float = 0f, destTopInPage: Float = 0f): Boolean
        abstract fun scrollBy(dx: Float, dy: Float): BoxManager

    fun getBoxInfoWithIndex(index: Int): BoxInfo? = boxIdIndexedList.getOrNull(index)

    /**
     * Applies the requested scale first, because currentDisplayScale reads the applied state.
     * Out-of-range results are clamped and reapplied: with range 1..4, min scale 0.5 and display
     * scale 6, the clamp gives 4 and the new actual scale is 2.
     */
    fun initScaleWithinRange(actualScale: Float, displayScaleRange: DisplayScaleRange) {
        this.initScale(actualScale)
        val displayScale = this.currentDisplayScale()
        val displayScaleMin = displayScaleRange.lower
        val displayScaleMax = displayScaleRange.upper
        if (displayScale < displayScaleMin || displayScale > displayScaleMax) {
            val limitDisplayScale = displayScaleRange.clamp(displayScale)
            val newScale = limitDisplayScale * this.currentMinScale
            this.initScale(newScale)
            this.log("initScaleWithinRange, actualScale = $actualScale, displayScale = $displayScale, newScale = $newScale, newDisplayScale = $limitDisplayScale")
            return
        }
    }

    fun log(msg: String) {
        // Off by default; DEBUG_LOG is a mutable flag shared by all instances.
        if (!DEBUG_LOG) return
        Debug.d(toSimpleNameString(), msg)
    }

        companion object {
            var DEBUG_LOG = false
            const val EXPANSION_OFFSET = 300f
            const val MIN_AUTO_SCROLL_VELOCITY = 2000f
            const val MIN_FLING_PAGE_VELOCITY = 400f
            const val VELOCITY_FACTOR = 3f
            const val FORCE_ENABLED_CONTINUOUS_SCROLL = false

        @JvmStatic
        fun mapBoxInfo(boxInfo: BoxInfo): String = boxInfo.id

        /**
         * Scaled by screen density, e.g. density 2 gives 4000.
         */
        fun getMinAutoScrollVelocity() = ResManager.getDensity() * MIN_AUTO_SCROLL_VELOCITY

        /**
         * Density-scaled in the same way as the auto-scroll minimum, e.g. 800 at density 2.
         */
        val minFlingVelocity get() = ResManager.getDensity() * MIN_FLING_PAGE_VELOCITY

        val autoScrollToNewBoxFriction get() = 0.5f

        val reboundToCurrentBoxInfoFriction get() = 0.7f

        /**
         * The speed is proportional to the distance regardless of its sign, with a density-scaled
         * floor: distance -100 gives 300, which rises to 4000 at density 2.
         */
        fun getAutoScrollToNewBoxVelocityValue(distance: Float): Float {
            val velocityValue = abs(VELOCITY_FACTOR * distance)
            if (DEBUG_LOG) {
                Debug.d(
                    toSimpleNameString(),
                    "getAutoScrollToNewBoxVelocityValue = $velocityValue, distance = $distance"
                )
            }
            return MathUtilsKt.atLeast(velocityValue, getMinAutoScrollVelocity())
        }
    }
}
