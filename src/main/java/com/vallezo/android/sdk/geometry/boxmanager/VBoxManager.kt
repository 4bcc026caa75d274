/*
 * Lays out document pages in a single vertical column and keeps a viewport over them for
 * scrolling, zooming and page-turn flings. setData fills boxIdIndexedList, and initScale then
 * onScaleChanged stack each page into a parallel container list at the current display scale, from
 * which the bounding and limit rects are rebuilt. Moves such as scrollBy, scrollTo and applyMatrix
 * end in updateFirstVisiblePage, which clamps the viewport and re-runs search to set
 * firstVisibleIndex. visibleBoxes walks forward from that index and, as a side effect, chooses
 * currentBoxId, currentMinScale and the viewport's actual scale. createRxScrollerArgs turns a
 * fling into scroller arguments for continuous scrolling, the next or previous page, or a rebound.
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
import com.vallezo.android.sdk.geometry.data.PageFlowDirection
import com.vallezo.android.sdk.geometry.extension.alignCenterVertical
import com.vallezo.android.sdk.geometry.extension.alignOrigin
import com.vallezo.android.sdk.geometry.extension.bottomAlign
import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.extension.limitAndCenterHorizontalIf
import com.vallezo.android.sdk.geometry.extension.limitAndCenterIf
import com.vallezo.android.sdk.geometry.extension.resize
import com.vallezo.android.sdk.geometry.extension.scaleRect
import com.vallezo.android.sdk.geometry.extension.topAlign
import com.vallezo.android.sdk.geometry.navigation.ViewportNavigationKind
import com.vallezo.android.sdk.geometry.navigation.ViewportNavigationSnapshot
import com.vallezo.android.sdk.geometry.navigation.withIntraPageNavigationFields
import com.vallezo.android.sdk.rx.RxScrollerArgs
import com.vallezo.android.sdk.utils.MathUtils

import java.util.ArrayList

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round

import range.DisplayScaleRange

/**
 * Vertical, one-page-per-column box manager; pages and their containers share indices, so index i
 * in boxIdIndexedList and containerIdIndexedList describe the same page.
 */
class VBoxManager : BoxManager() {

    override val pageFlowDirection: PageFlowDirection = PageFlowDirection.VERTICAL

    /**
     * Reads always return false and writes are discarded, so free movement of the paper cannot be
     * turned on here.
     */
    override var enableFreeMovePaper: Boolean
        get() = false
        set(_) {
        }
    /**
     * One container per page, rebuilt by onScaleChanged in the same order as boxIdIndexedList;
     * container ids are the page's index as a string, not the page id.
     */
    private val containerIdIndexedList = StringIndexedArrayList<BoxInfo> { it.id }

    /**
     * Vertical gap handed to verCheck; updateGapWithScale only ever sets it to 0, so containers
     * are treated as touching.
     */
    private var gapWithScale: Float = 0f

    /**
     * Ratio of the viewport's actual scale to currentMinScale (the fit-to-viewport scale of the
     * current page); initScale keeps it at or above minDisplayScale.
     */
    private var currentDisplayScale: Float = 1f

    override fun isEnabledContinuousScroll(): Boolean = false

    /**
     * Jumps straight to the page after the one where the fling began; returns false when the begin
     * id is not in the list or it is already the last page.
     */
    private fun applyInstantNextScreen(args: BoxFlingArgs): Boolean {
        val beginIndex = boxIdIndexedList.indexOfId(args.scrollBeginBoxId)
        if (beginIndex < 0) return false
        val targetBox = boxIdIndexedList.getOrNull(beginIndex + 1) ?: return false
        return scrollTo(targetBox.id)
    }

    /**
     * Turns a resolved fling intent into an immediate page change; an intent toward neither side
     * does nothing and returns false.
     */
    private fun applyInstantPageTurnByIntent(args: BoxFlingArgs, intent: FlingPageTurnIntentResult): Boolean {
        return when {
            intent.towardNext -> applyInstantNextScreen(args)
            intent.towardPrev -> applyInstantPrevScreen(args)
            else -> false
        }
    }

    /**
     * Immediate move to the page before the fling's start page: a page no taller than the viewport
     * is centred vertically, a taller one shows its bottom so reading continues from its end.
     */
    private fun applyInstantPrevScreen(args: BoxFlingArgs): Boolean {
        val beginIndex = boxIdIndexedList.indexOfId(args.scrollBeginBoxId)
        if (beginIndex < 0) return false
        val targetBox = boxIdIndexedList.getOrNull(beginIndex - 1) ?: return false
        viewport.id = targetBox.id
        currentBoxId = targetBox.id
        val targetRectF = targetBox.box.copy()
        val targetDisplayRectF = getTargetDisplayRectF(targetRectF)
        if (targetRectF.height() <= viewport.height()) {
            targetDisplayRectF.alignCenterVertical(targetRectF)
        } else {
            targetDisplayRectF.bottomAlign(targetRectF)
        }
        viewport.box.alignOrigin(targetDisplayRectF)
        // Clamps the viewport and re-runs search so firstVisibleIndex matches the new position.
        updateFirstVisiblePage()
        return true
    }

    private fun gapWithScale(): Float = gapWithScale

    /**
     * Scroller arguments for free scrolling over the whole column. limitRect bounds the viewport's
     * top-left corner, hence its right and bottom are pulled in by the viewport size. Only the
     * dominant axis moves: the other gets Float.MAX_VALUE friction. For velocityX = -300 and
     * velocityY = 1200 the fling is vertical, and with isRestoreScrollBegin set startX goes back
     * to scrollBeginX, undoing sideways drift from the drag.
     */
    private fun createContinuousFlingScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        val scrollerArgs = RxScrollerArgs().apply {
            velocityX = args.velocityX
            velocityY = args.velocityY
            limitRect = viewportLimitRect.copy()
            limitRect.right -= viewport.box.width()
            limitRect.bottom -= viewport.box.height()
            if (abs(args.velocityX) > abs(args.velocityY)) {
                startX = viewport.box.left
                startY = if (args.isRestoreScrollBegin) args.scrollBeginY else viewport.box.top
                frictionX = 1f
                frictionY = Float.MAX_VALUE
            } else {
                startX = if (args.isRestoreScrollBegin) args.scrollBeginX else viewport.box.left
                startY = viewport.box.top
                frictionX = Float.MAX_VALUE
                frictionY = 1f
            }
        }
        return scrollerArgs
    }

    /**
     * Same fling as createContinuousFlingScrollerArgs but bounded to the current page; with no
     * current page the whole-column limit and the default action type stay.
     */
    private fun createContinuousScrollCurrentScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        log("create continuous fling in current display rect")
        val scrollerArgs = createContinuousFlingScrollerArgs(args)
        getCurrentDisplayRectF()?.let {
            scrollerArgs.limitRect = it.copy().apply {
                bottom = bottom - viewport.height()
                right = right - viewport.width()
            }
            scrollerArgs.flingActionType = RxScrollerArgs.FlingActionType.CONTINUOUS_SCROLL_IN_CURRENT_SCREEN
        }
        return scrollerArgs
    }

    /**
     * Scroller that pans from the current viewport position to the top of the page after the
     * fling's start page (or its vertical centre when that page fits in the viewport).
     */
    private fun createNextScreenScrollerArgs(args: BoxFlingArgs): RxScrollerArgs? {
        val index = boxIdIndexedList.indexOfId(args.scrollBeginBoxId)
        val targetBox = boxIdIndexedList.getOrNull(index + 1) ?: return null

        val targetRectF = targetBox.box.copy()
        val targetDisplayRectF = getTargetDisplayRectF(targetRectF)

        // 转换到直接能作为下一屏的 pan 的 limit rect.
        if (targetRectF.height() <= viewport.height()) {
            // 居中对齐.
            targetDisplayRectF.alignCenterVertical(targetRectF)
        } else {
            // 顶部对齐.
            targetDisplayRectF.topAlign(targetRectF)
        }

        return RxScrollerArgs().apply {
            startX = viewport.box.left
            startY = viewport.box.top
            velocityX = 0f
            // limitRect 应该为目标 rect 向上偏移一个屏幕高度后才能使用. 因为是 pan, 基准是现在的位置.
            targetDisplayRectF.offset(0f, -viewport.height())
            // Pulling top up to startY keeps the start position inside the limit. Example:
            // viewport top 1000 and height 800, next page top 1800 and taller than the viewport:
            // display rect 1800..2600, offset to 1000..1800, so the pan travels 800 down to 1800.
            targetDisplayRectF.top = min(startY, targetDisplayRectF.top)
            limitRect = targetDisplayRectF
            // The fling is never slower than the auto-scroll speed needed to cover the remaining
            // distance, so a weak fling still reaches the target.
            velocityY = max(args.velocityY, getAutoScrollToNewBoxVelocityValue(limitRect.bottom - viewport.box.top))
            frictionY = autoScrollToNewBoxFriction
            flingActionType = RxScrollerArgs.FlingActionType.NEXT_SCREEN
        }
    }

    /**
     * Mirror of createNextScreenScrollerArgs: pans up to the bottom of the previous page, or to
     * its vertical centre when it fits in the viewport.
     */
    private fun createPrevScreenScrollerArgs(args: BoxFlingArgs): RxScrollerArgs? {
        val index = boxIdIndexedList.indexOfId(args.scrollBeginBoxId)
        // 获取上一屏的内容.
        val targetBox = boxIdIndexedList.getOrNull(index - 1) ?: return null
        val targetRectF = targetBox.box.copy()
        val targetDisplayRectF = getTargetDisplayRectF(targetRectF)

        if (targetRectF.height() <= viewport.height()) {
            // 居中对齐
            targetDisplayRectF.alignCenterVertical(targetRectF)
        } else {
            // 底部对齐
            targetDisplayRectF.bottomAlign(targetRectF)
        }

        return RxScrollerArgs().apply {
            startX = viewport.box.left
            startY = viewport.box.top
            velocityX = 0f
            // No offset is needed here because the aligned rect's top is already the target
            // viewport top; bottom is raised to startY so the start lies inside. Example: previous
            // page 0..1800, viewport top 1800 and height 800: limit 1000..1800, an 800 pan upward.
            targetDisplayRectF.bottom = max(startY, targetDisplayRectF.bottom)
            limitRect = targetDisplayRectF
            // Velocity is forced negative (upward) with at least the auto-scroll magnitude for the
            // distance from the viewport top to the limit top.
            velocityY = -max(abs(args.velocityY), getAutoScrollToNewBoxVelocityValue(viewport.box.top - limitRect.top))
            frictionY = autoScrollToNewBoxFriction
            flingActionType = RxScrollerArgs.FlingActionType.PREV_SCREEN
        }
    }

    /**
     * Rebound when the viewport has passed below the page: layoutRect itself is reused and mutated
     * as limitRect, its top becoming the viewport top that shows the page's bottom, and the
     * negative velocity moves up to it.
     */
    private fun createReboundBottomScrollArgs(layoutRect: RectF): RxScrollerArgs {
        val rxScrollerArgs = RxScrollerArgs().apply {
            startX = viewport.box.left
            startY = viewport.box.top
            velocityX = 0f
            limitRect = layoutRect
            // limitRect 根据要求设置为目标位置区域.
            this.limitRect.top = this.limitRect.bottom - viewport.height()
            velocityY = -getAutoScrollToNewBoxVelocityValue(startY - this.limitRect.top)
            frictionY = reboundToCurrentBoxInfoFriction
        }
        return rxScrollerArgs
    }

    /**
     * Chooses the rebound direction for the current page: bottom when the viewport reaches below
     * the aligned target, top otherwise, including when the viewport already lies inside it; null
     * when there is no current page.
     */
    private fun createReboundCurrentScreenScrollerArgs(): RxScrollerArgs? {
        val targetDisplayRectF = getCurrentReboundDisplayRectF() ?: return null
        val args = when {
            viewport.box.bottom > targetDisplayRectF.bottom -> {
                log("rebound bottom, targetRectF = $targetDisplayRectF, viewportRect = ${viewport.box}")
                createReboundBottomScrollArgs(targetDisplayRectF)
            }

            viewport.box.top < targetDisplayRectF.top -> {
                log("rebound top, targetRectF = $targetDisplayRectF, viewportRect = ${viewport.box}")
                createReboundTopScrollArgs(targetDisplayRectF)
            }

            else -> {
                log("else, rebound top, targetRectF = $targetDisplayRectF, viewportRect = ${viewport.box}")
                createReboundTopScrollArgs(targetDisplayRectF)
            }
        }
        args.flingActionType = RxScrollerArgs.FlingActionType.REBOUND_CURRENT_SCREEN
        return args
    }

    /**
     * Rebound toward the aligned target's top: shifting limitRect up by its own height makes its
     * bottom the target viewport top, and the velocity is sized by the distance from startY to
     * that bottom.
     */
    private fun createReboundTopScrollArgs(layoutRect: RectF): RxScrollerArgs =
        RxScrollerArgs().apply {
            startX = viewport.box.left
            startY = viewport.box.top
            velocityX = 0f
            layoutRect.let {
                limitRect = it
                limitRect.offset(0f, -limitRect.height())
                velocityY = getAutoScrollToNewBoxVelocityValue(startY - limitRect.bottom)
            }
            frictionY = reboundToCurrentBoxInfoFriction
        }

    /**
     * A copy of the current page's rect (or the first page's), so callers may mutate it freely;
     * null when there are no pages.
     */
    private fun getCurrentDisplayRectF(): RectF? = currentOrFirstBoxInfo?.box?.copy()

    private fun getCurrentOrFirstContainer(): BoxInfo? {
        // pages 在 list 中按 boxId 排列, 相同的位置.
        val currentOrFirstBoxInfo = currentOrFirstBoxInfo ?: return null
        val index = boxIdIndexedList.indexOfId(currentOrFirstBoxInfo.id)
        // Relies on the shared index between the page list and the container list.
        return containerIdIndexedList.getOrNull(index)
    }

    /**
     * Viewport-height slice of the current page to rebound to: centred when the page fits in the
     * viewport, bottom-aligned when the viewport has run past the page's bottom, top-aligned in
     * every other case.
     */
    private fun getCurrentReboundDisplayRectF(): RectF? {
        val currentDisplayRectF = getCurrentDisplayRectF() ?: return null
        val targetRectF = getTargetDisplayRectF(currentDisplayRectF)
        when {
            currentDisplayRectF.height() <= viewport.height() -> {
                log("alignCenterVertical")
                targetRectF.alignCenterVertical(currentDisplayRectF)
            }

            viewport.box.bottom > currentDisplayRectF.bottom -> {
                log("bottomAlign")
                targetRectF.bottomAlign(currentDisplayRectF)
            }

            viewport.box.top < currentDisplayRectF.top -> {
                log("topAlign")
                targetRectF.topAlign(currentDisplayRectF)
            }

            else -> {
                log("default align, topAlign")
                targetRectF.topAlign(currentDisplayRectF)
            }
        }
        return targetRectF
    }

    /**
     * Calls visibleBoxes, so currentBoxId and scales are refreshed as a side effect; the first
     * visible copy's visibleRect is then mapped through the gesture matrix in place.
     */
    private fun getFirstVisibleBoxInfoWithMatrix(matrix: Matrix): BoxInfo? = visibleBoxes().firstOrNull()?.apply {
        matrix.mapRect(visibleRect)
    }

    /**
     * Takes the page's horizontal extent and the viewport's vertical extent; callers then align it
     * vertically onto the page to get a target viewport position.
     */
    private fun getTargetDisplayRectF(currentDisplayRectF: RectF) = RectF(
        currentDisplayRectF.left,
        viewport.top(),
        currentDisplayRectF.right,
        viewport.bottom()
    )

    /**
     * Passes the current page rect as both limitAndCenterIf arguments, keeping the viewport
     * within, or centred on, that single page.
     */
    private fun limitAndCenterCurrentDisplayRectF() {
        val currentDisplayRectF = getCurrentDisplayRectF() ?: return
        viewport.box.limitAndCenterIf(currentDisplayRectF, currentDisplayRectF)
    }

    /**
     * Used for discrete page-turn transitions: both rects are narrowed to the current page
     * horizontally but keep the whole column's vertical range, so the viewport can still move
     * between pages vertically. With no current page the whole-column rects are used.
     */
    private fun limitAndCenterHorizontalIf() {
        val currentDisplayRectF = getCurrentDisplayRectF()
        if (currentDisplayRectF == null) {
            viewport.box.limitAndCenterHorizontalIf(viewportLimitRect, boundingRect)
            return
        }
        val constrainLimitRect = viewportLimitRect.copy().apply {
            left = currentDisplayRectF.left
            right = currentDisplayRectF.right
        }
        val limitRect = boundingRect.copy().apply {
            left = currentDisplayRectF.left
            right = currentDisplayRectF.right
        }
        viewport.box.limitAndCenterHorizontalIf(constrainLimitRect, limitRect)
    }

    /**
     * Rebuilds the column. Each container starts as the layout viewport scaled by the display
     * scale, the page is fitted into it with the viewport's scale mode, and the container grows to
     * the page height when the page turns out taller. Example: container height 800, page A fits
     * at 600 and page B at 1200, giving containers 0..800 and 800..2000, with each page shifted
     * down by the running top.
     */
    private fun onScaleChanged(scale: Float) {
        // 置空 idList, 重新构建.
        containerIdIndexedList.clear()
        val displayScale = currentDisplayScale()
        val scaledResizeBoxRectF: RectF = effectiveLayoutViewport()
        scaledResizeBoxRectF.scaleRect(displayScale)
        var top = 0.0
        for ((index, box) in boxIdIndexedList.withIndex()) {
            val info = BoxInfo(index.toString(), scaledResizeBoxRectF.copy()).apply {
                actualScale = displayScale
            }

            var prevHeight = info.box.height().toDouble()
            box.scaleMode = viewport.scaleMode
            box.scaleToViewportWithScaleMode(info.box, false)
            val currHeight = box.height().toDouble()
            // Heights are compared after rounding, so a sub-pixel difference does not enlarge the
            // container.
            if (round(currHeight) > round(prevHeight)) {
                info.box.bottom = currHeight.toFloat()
                prevHeight = currHeight
            }
            val boxTop = box.box.top + top
            box.box.top = boxTop.toFloat()
            box.box.bottom = (currHeight + boxTop).toFloat()
            box.updateChildrenDisplayRectF()
            info.box.also {
                it.top = top.toFloat()
                it.left = box.box.left
                it.right = box.box.right
                // Advances the running top by the container height, which is the unscaled
                // container height unless the page was taller.
                top += prevHeight
                it.bottom = top.toFloat()
            }
            containerIdIndexedList.add(info)
        }
        // Must follow the loop so the bounding and limit rects come from the rebuilt containers.
        updatePagesBoundingRect()
    }

    /**
     * After scrolling within a tall page, if more than one container is now visible the viewport
     * is clamped back into that page's rect.
     */
    private fun reboundViewportEnsureSingleDisplayContainerAfterScroll(rect: RectF) {
        val containers = visibleContainerBoxes()
        if (containers.size > 1) {
            viewport.box.limitAndCenterIf(rect, rect)
            updateFirstVisiblePage()
        }
    }

    /**
     * Linear scan for the first container whose verCheck returns 0, setting firstVisibleIndex and
     * viewport.id to that page's id. When none matches, a viewport entirely above the first
     * container is snapped to its top, one reaching past the last container's bottom is moved to
     * that bottom, and otherwise firstVisibleIndex stays -1.
     */
    private fun search() {
        firstVisibleIndex = -1
        if (containerIdIndexedList.size <= 0) {
            return
        }
        val gap = gapWithScale()
        for (i in 0 until containerIdIndexedList.size) {
            val box: BoxInfo = containerIdIndexedList[i]
            val boxVerCheckState = box.verCheck(viewport, gap)
            if (boxVerCheckState == 0) {
                firstVisibleIndex = i
                viewport.id = boxIdIndexedList[i].id
                break
            }
        }
        if (firstVisibleIndex == -1) {
            val head = containerIdIndexedList.first()
            val tail = containerIdIndexedList.last()
            if (viewport.bottom() < head.top()) {
                firstVisibleIndex = 0
                viewport.id = boxIdIndexedList.first().id
                viewport.box.topAlign(head.box)
            } else if (viewport.bottom() > tail.bottom()) {
                firstVisibleIndex = containerIdIndexedList.size - 1
                viewport.id = boxIdIndexedList.last().id
                viewport.moveToBottom(tail.bottom())
            }
        }
    }

    /**
     * Only called for visibleBoxes' side effect of picking currentBoxId and the scales; the
     * returned list is dropped.
     */
    private fun updateCurrentBoxId() {
        visibleBoxes()
    }

    /**
     * Accumulator step for choosing the current page: the visible part is intersected with the
     * viewport's zero-origin rounded rect, and if op prefers it to the best rect held in array,
     * the page becomes current, currentMinScale becomes its fit-to-layout scale, and array is
     * overwritten with the new best. Starting from an empty RectF, the first page with positive
     * visible height wins.
     */
    private fun updateCurrentBoxInfo(visibleBoxInfo: BoxInfo, array: RectF, op: (RectF, RectF) -> Boolean) {
        val visibleRect = visibleBoxInfo.visibleRect.copy()
        if (visibleRect.intersect(viewport.toZeroOriginRoundRectF())) {
            val r = op.invoke(visibleRect, array)
            if (r) {
                currentBoxId = visibleBoxInfo.id
                val resizeVisibleBox = visibleBoxInfo.copy().apply {
                    scaleMode = viewport.scaleMode
                    scaleToViewportWithScaleMode(effectiveLayoutViewport())
                }

                currentMinScale = resizeVisibleBox.actualScale
                array.set(visibleRect)
            }
        }
    }

    /**
     * With no discrete transition the viewport is clamped to the current page; otherwise only
     * horizontally. search must run after the clamp so firstVisibleIndex matches the final
     * position.
     */
    private fun updateFirstVisiblePage() {
        if (discretePageTurnTransition == DiscretePageTurnTransition.NONE) {
            limitAndCenterCurrentDisplayRectF()
        } else {
            limitAndCenterHorizontalIf()
        }
        search()
    }

    private fun updateGapWithScale() {
        gapWithScale = 0f
    }

    private fun updateLimitRect() {
        // The limit is a copy of the bounding rect, so later changes to one do not move the other.
        viewportLimitRect = RectF(boundingRect)
    }

    /**
     * Copies the current or first page's actual scale onto the viewport; with no pages the
     * viewport scale is left as it was.
     */
    private fun updateViewportActualScale() {
        val currentOrFirstDisplayScale = currentOrFirstBoxInfo
        if (currentOrFirstDisplayScale != null) {
            viewport.actualScale = currentOrFirstDisplayScale.actualScale
        }
    }

    /**
     * Same forward walk as visibleBoxes but returns the containers themselves with no side
     * effects; it stops at the first container past the visible range and skips ones without
     * visible height.
     */
    private fun visibleContainerBoxes(): List<BoxInfo> {
        val boxInfos = mutableListOf<BoxInfo>()
        if (firstVisibleIndex < 0) {
            return boxInfos
        }
        val gap = gapWithScale()
        for (i in firstVisibleIndex until containerIdIndexedList.size) {
            val box = containerIdIndexedList[i]
            val currentVerCheckState = box.verCheck(viewport, gap)
            if (currentVerCheckState == 0) {
                if (!box.isVisibleIntersectHeight(viewport)) {
                    log("not visible height")
                    continue
                }
                boxInfos.add(box)
            } else {
                break
            }
        }
        return boxInfos
    }

    override fun pageCount(): Int = boxIdIndexedList.size

    /**
     * Same clamp as updateFirstVisiblePage, without re-running search.
     */
    override fun alignCenter() {
        if (discretePageTurnTransition == DiscretePageTurnTransition.NONE) {
            limitAndCenterCurrentDisplayRectF()
        } else {
            limitAndCenterHorizontalIf()
        }
    }

    /**
     * Applies a pinch or pan gesture. The first visible page and its rect mapped through the
     * gesture are captured before setScale re-lays out the column, then the viewport is scrolled
     * back relative to that page so the gesture keeps its anchor; with no visible page the raw
     * mapped position is used.
     */
    override fun applyMatrix(gestureDeltaMatrix: Matrix, displayScaleRange: DisplayScaleRange) {
        val firstBoxInfo = getFirstVisibleBoxInfoWithMatrix(gestureDeltaMatrix)
        val viewportArgs = toBoxManagerViewArgs(gestureDeltaMatrix, displayScaleRange)
        setScale(viewportArgs.scale)

        if (firstBoxInfo == null) {
            scrollTo(viewportArgs.viewportLeft, viewportArgs.viewportTop)
        } else {
            scrollTo(firstBoxInfo.id, -firstBoxInfo.visibleRect.left, -firstBoxInfo.visibleRect.top)
        }

        updateCurrentBoxId()
        // 可能缩放后, 所处的 page 会有变化. reset & center.
        limitAndCenterCurrentDisplayRectF()
        updateFirstVisiblePage()
    }

    /**
     * Snapshot of the column as a DISCRETE_COLUMN navigation state, built from copies so later
     * moves do not alter it.
     */
    override fun buildViewportNavigationSnapshot(): ViewportNavigationSnapshot {
        return withIntraPageNavigationFields(
            ViewportNavigationSnapshot(
                ViewportNavigationKind.DISCRETE_COLUMN,
                copyBoxList(),
                viewport.box.copy(),
                viewportLimitRect.copy(),
                currentBoxId,
                null,
                1,
                0f,
                true
            )
        )
    }

    /**
     * Assumes pages are sorted top to bottom: it finds the first page intersecting documentRectF,
     * then takes following pages until the first that misses. Visible rects on the returned copies
     * are computed against the current viewport, not documentRectF.
     */
    override fun collectIntersectsVisibleBoxList(documentRectF: RectF): List<BoxInfo> {
        val result = mutableListOf<BoxInfo>()
        val firstIndex = boxIdIndexedList.indexOfFirst { RectF.intersects(documentRectF, it.box) }
        if (firstIndex < 0) {
            return result
        }
        for (index in firstIndex until boxIdIndexedList.size) {
            val next = boxIdIndexedList[index]
            if (!RectF.intersects(documentRectF, next.box)) {
                break
            }
            result.add(next.copy().also { updateToVisibleBox(it) })
        }
        return result
    }

    /**
     * Pages one viewport height below the current position, used to prepare the next screen.
     */
    override fun collectNextViewportVisibleBoxList(): List<BoxInfo> {
        val nextViewportRect = viewport.box.copy().also {
            it.offset(0f, it.height())
        }
        return collectIntersectsVisibleBoxList(nextViewportRect)
    }

    /**
     * Pages one viewport height above the current position.
     */
    override fun collectPrevViewportVisibleBoxList(): List<BoxInfo> {
        val nextViewportRect = viewport.box.copy().also {
            it.offset(0f, -it.height())
        }
        return collectIntersectsVisibleBoxList(nextViewportRect)
    }

    /**
     * Simulates the viewport at viewArgs without keeping the move. Viewport, firstVisibleIndex,
     * currentBoxId and currentMinScale are saved and restored in finally because
     * updateFirstVisiblePage and visibleBoxes change them. Example: actual scale 2 and
     * viewArgs.scale 4 give a resize ratio of 0.5. Exceptions are printed and swallowed, returning
     * whatever was collected. The containers are not re-laid out for the new scale.
     */
    override fun collectVisibleBoxList(viewArgs: BoxManagerViewArgs): List<BoxInfo> {
        val restoredViewport = viewport.copy()
        val restoredFirstVisibleIndex = firstVisibleIndex
        val restoredCurrentBoxId = currentBoxId
        val restoredCurrentMinScale = currentMinScale
        val result = mutableListOf<BoxInfo>()
        try {
            val targetResizeRatio = (restoredViewport.actualScale / viewArgs.scale)
            viewport.box.offsetTo(viewArgs.viewportLeft, viewArgs.viewportTop)
            viewport.box.scaleRect(targetResizeRatio)
            updateFirstVisiblePage()
            result += visibleBoxes()
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            viewport = restoredViewport
            firstVisibleIndex = restoredFirstVisibleIndex
            currentMinScale = restoredCurrentMinScale
            currentBoxId = restoredCurrentBoxId
        }
        // Runs after the restore, so the visible rects are recomputed against the restored
        // viewport.
        return convertToVisibleBoxList(result)
    }

    /**
     * Mutates each item in place and returns the same list.
     */
    override fun convertToVisibleBoxList(list: List<BoxInfo>): List<BoxInfo> {
        return list.onEach { updateToVisibleBox(it) }
    }

    override fun copyBoxList(): List<BoxInfo> {
        val result = boxIdIndexedList.map { item -> item.copy() }.toList()
        return result
    }

    /**
     * Decides how a fling ends. Without a current page it falls back to a continuous scroll.
     * Otherwise the vertical and horizontal travel since scroll begin, the edge check and the
     * velocities resolve an intent toward the next or previous page.
     */
    override fun createRxScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        val visibleContainers = visibleContainerBoxes()
        val currentDisplayRectF = getCurrentDisplayRectF() ?: return createContinuousScrollCurrentScrollerArgs(args)

        val scrollerArgs: RxScrollerArgs?
        val velocityY = args.velocityY
        val visibleHeightRate = Math.abs(viewport.left() - args.scrollBeginX)
        val heightRate = Math.abs(viewport.top() - args.scrollBeginY)
        val edgeCheck = isAtVerticalPageTurnEdge(currentDisplayRectF)
        val atBottom = edgeCheck.atBottom
        val atTop = edgeCheck.atTop

        val intent = resolveVerticalFlingPageTurnIntent(
            VerticalFlingPageTurnIntentArgs(
                velocityY,
                args.velocityX,
                heightRate,
                visibleHeightRate,
                atBottom,
                atTop
            )
        )
        val towardNext = intent.towardNext
        val towardPrev = intent.towardPrev

        // Keep scrolling inside the current page when only one container shows, the page has
        // meaningful overflow, the viewport lies fully inside it vertically, and the fling is not
        // a page turn at the current edge.
        val shouldContinuousFleInCurrentDisplayRect =
            visibleContainers.size <= 1 &&
                hasMeaningfulScrollableOverflow(currentDisplayRectF.height(), viewport.height()) &&
                viewport.bottom() <= currentDisplayRectF.bottom &&
                viewport.top() >= currentDisplayRectF.top &&
                !shouldFlingPageTurnAtCurrentScreenEdge(
                    FlingPageTurnEdgeCheckArgs(towardNext, towardPrev, atBottom, atTop)
                )

        if (shouldContinuousFleInCurrentDisplayRect) {
            log("continuous fling in current display rect")
            return createContinuousScrollCurrentScrollerArgs(args)
        }

        when {
            towardNext -> {
                log("next screen")
                scrollerArgs = createNextScreenScrollerArgs(args)
            }

            towardPrev -> {
                log("prev screen")
                scrollerArgs = createPrevScreenScrollerArgs(args)
            }

            else -> {
                log("rebound screen")
                scrollerArgs = createReboundCurrentScreenScrollerArgs()
            }
        }
        // Hands the candidate (possibly null) to the shared resolver together with fallbacks for
        // an immediate page turn, a rebound and a continuous scroll, so the transition setting
        // decides the final arguments.
        val resultScrollerArgs = resolvePageTurnTransitionScrollerArgs(
            PageTurnTransitionScrollerResolveArgs(
                scrollerArgs,
                { this.applyInstantPageTurnByIntent(args, intent) },
                { this.createReboundCurrentScreenScrollerArgs() },
                { this.createContinuousScrollCurrentScrollerArgs(args) }
            )
        )
        if (DEBUG_LOG) {
            log("userVelocity = $velocityY, minFlingVelocity = $minFlingVelocity, scrollArgs = ${resultScrollerArgs.debugString}")
        }
        return resultScrollerArgs
    }

    override fun currentDisplayScale(): Float = currentDisplayScale

    override fun indexOf(id: String): Int = boxIdIndexedList.indexOfId(id)

    /**
     * Splits the requested actual scale into currentMinScale times display scale, with the display
     * scale floored at minDisplayScale. Example: currentMinScale 0.5 and scale 0.4 give 0.8,
     * raised to 1, so the viewport's actual scale becomes 0.5; scale 1.0 gives display scale 2 and
     * actual scale 1.0. The column is then re-laid out.
     */
    override fun initScale(scale: Float) {
        updateCurrentMinScale(currentBoxId)
        currentDisplayScale = scale / currentMinScale
        val minScale = minDisplayScale()
        if (currentDisplayScale < minScale) {
            currentDisplayScale = minScale
            val recorrectedActualScale = currentMinScale * minScale
            viewport.actualScale = recorrectedActualScale
        } else {
            viewport.actualScale = scale
        }
        updateGapWithScale()
        onScaleChanged(scale)
    }

    /**
     * Allows one pixel of tolerance, so a page at most 1px taller than the layout viewport still
     * counts as fitting.
     */
    override fun isViewportFitsCurrentPage(pageBounds: RectF): Boolean {
        return pageBounds.height() <= effectiveLayoutViewport().height() + 1f
    }

    /**
     * Corrects a gesture matrix so the view stays within the current page. The viewport is mapped
     * with the matrix's X scale (used for both axes) and negated translation, clamped against the
     * page scaled the same way, and the clamp distance is post-translated onto a new matrix. The
     * input is returned unchanged when there is no current page.
     */
    override fun loadReboundMatrix(matrix: Matrix): Matrix {
        val currentDisplayRectF = getCurrentDisplayRectF() ?: return matrix

        val matrixRectF = currentDisplayRectF.copy()
        val resultRect = viewport.box.copy()
        val limitRect = currentDisplayRectF.copy()

        val matrixValue = FloatArray(9).apply { matrix.getValues(this) }
        val scale = matrixValue[Matrix.MSCALE_X]
        val transX = -matrixValue[Matrix.MTRANS_X]
        val transY = -matrixValue[Matrix.MTRANS_Y]

        val visibleLeft = (resultRect.left) * scale + transX
        val visibleTop = (resultRect.top) * scale + transY
        resultRect.offsetTo(visibleLeft, visibleTop)

        matrixRectF.scaleRect(scale)
        limitRect.scaleRect(scale)
        resultRect.limitAndCenterIf(matrixRectF, limitRect)
        val resultMatrix = Matrix(matrix)
        resultMatrix.postTranslate(-(resultRect.left - visibleLeft), -(resultRect.top - visibleTop))
        return resultMatrix
    }

    fun minDisplayScale(): Float {
        return 1f
    }

    /**
     * Relative move, followed by clamping and a new search.
     */
    override fun scrollBy(distanceX: Float, distanceY: Float): BoxManager {
        viewport.offset(distanceX, distanceY)
        updateFirstVisiblePage()
        return this
    }

    /**
     * Positions the viewport on a page, optionally offset. A page that fits in the viewport is
     * centred vertically and only distanceX is applied. A taller page with offsets starts from its
     * origin, scrolls by them, and is clamped back if several containers become visible; with zero
     * offsets it is top-aligned. Returns false for an unknown id.
     */
    override fun scrollTo(boxId: String, distanceX: Float, distanceY: Float): Boolean {
        val indexElementPair = boxIdIndexedList.getIndexElementPairWithId(boxId) ?: return false
        firstVisibleIndex = indexElementPair.first
        viewport.id = boxId
        currentBoxId = boxId

        val targetRectF = indexElementPair.second.box.copy()
        val targetDisplayRectF = getTargetDisplayRectF(targetRectF)
        if (targetRectF.height() <= viewport.height()) {
            // 垂直居中.
            targetDisplayRectF.alignCenterVertical(targetRectF)
            viewport.box.alignOrigin(targetDisplayRectF)
            scrollBy(distanceX, 0F)
        } else {
            if (distanceX != 0F || distanceY != 0F) {
                viewport.box.alignOrigin(targetRectF)
                scrollBy(distanceX, distanceY)
                reboundViewportEnsureSingleDisplayContainerAfterScroll(targetRectF)
            } else {
                // 顶部对齐.
                targetDisplayRectF.topAlign(targetRectF)
                viewport.box.alignOrigin(targetDisplayRectF)
                updateFirstVisiblePage()
            }
        }
        return true
    }

    /**
     * Replaces the pages only; containers, bounds and scales stay stale until a scale is applied,
     * as updateDataAndApplyScale does.
     */
    override fun setData(boxList: List<BoxInfo>) {
        boxIdIndexedList.clear()
        boxIdIndexedList.addAll(boxList)
    }

    override fun setScale(scale: Float) {
        initScale(scale)
    }

    /**
     * Copies the rect into the viewport without re-layout or search.
     */
    override fun setViewport(viewport: RectF): BoxManager {
        this.viewport.box.set(viewport)
        return this
    }

    /**
     * Converts a gesture matrix into a target scale and viewport origin. The display scale is
     * multiplied by the gesture scale and clamped. Example: display scale 1.5, gesture scale 2 and
     * upper bound 2.5 give 2.5; with currentMinScale 0.4 the target actual scale is 1.0. The
     * viewport's top-left is mapped as p * scale minus the gesture translation.
     */
    override fun toBoxManagerViewArgs(gestureDeltaMatrix: Matrix, displayScaleRange: DisplayScaleRange): BoxManagerViewArgs {
        val matrixValue = gestureDeltaMatrix.getMatrixValue()
        val matrixTransX = -matrixValue.getMatrixTransX()
        val matrixTransY = -matrixValue.getMatrixTransY()
        val offsetScaleMatrix = Matrix().apply {
            setScale(matrixValue.getMatrixScaleX(), matrixValue.getMatrixScaleY())
            postTranslate(matrixTransX, matrixTransY)
        }
        val scale = offsetScaleMatrix.getScaleX()

        val clampedDisplayScale = MathUtils.clamp(
            currentDisplayScale() * scale,
            displayScaleRange.lower,
            displayScaleRange.upper
        )
        val targetScale = currentMinScale * clampedDisplayScale

        val resultRectF = viewport.box.copy()

        val leftTopPoint = PointF(resultRectF.left, resultRectF.top)
        offsetScaleMatrix.mapSelfPoint(leftTopPoint)

        return BoxManagerViewArgs(targetScale, leftTopPoint.x, leftTopPoint.y)
    }

    /**
     * Fits a copy of the requested page, or of the first page when the id is unknown, into the
     * layout viewport and records its scale as currentMinScale. currentBoxId is set to that page,
     * so an unknown id moves it to the first page. With no pages nothing changes.
     */
    override fun updateCurrentMinScale(pageId: String) {
        val id = (boxIdIndexedList.getWithId(pageId) ?: boxIdIndexedList.firstOrNull()) ?: return

        id.copy().apply {
            scaleMode = viewport.scaleMode
            scaleToViewportWithScaleMode(effectiveLayoutViewport())
            currentMinScale = this.actualScale
            currentBoxId = this.id
        }
    }

    /**
     * Order matters: data first, then the scale pass that rebuilds containers, then the clamp and
     * search against the new layout.
     */
    override fun updateDataAndApplyScale(boxList: List<BoxInfo>) {
        setData(boxList)
        applyScalePreservingDisplayScale()
        updateFirstVisiblePage()
    }

    /**
     * Union of all containers; it starts empty and the first non-empty container seeds it, after
     * which the limit rect is reset to match.
     */
    override fun updatePagesBoundingRect() {
        val boundingRect = boundingRect.apply { setEmpty() }
        for ((index, pageInfo) in containerIdIndexedList.withIndex()) {
            val currentDisplayRectF = pageInfo.box
            if (boundingRect.isEmpty) {
                boundingRect.set(currentDisplayRectF)
            } else {
                boundingRect.union(currentDisplayRectF)
            }
        }
        updateLimitRect()
    }

    /**
     * Visible rect is measured against the current viewport.
     */
    override fun updateToVisibleBox(box: BoxInfo) {
        box.updateVisibleRect(viewport.box)
    }

    /**
     * Without retainScale only the viewport is resized and the position re-clamped. With it, the
     * first visible page's id, scale and offsets are remembered, and after resizing the same scale
     * is applied and the viewport is scrolled back to that anchor. With no visible page the
     * viewport scale and currentBoxId are used with zero offsets.
     */
    override fun updateViewportSize(size: Size, retainScale: Boolean) {
        if (!retainScale) {
            viewport.box.resize(size)
            updateLimitRect()
            updateFirstVisiblePage()
        } else {
            var scale = viewport.actualScale
            var anchorBoxId = currentBoxId
            var distanceX = 0f
            var distanceY = 0f
            visibleBoxes().firstOrNull()?.let {
                anchorBoxId = it.id
                scale = it.actualScale
                distanceX = -it.visibleRect.left
                distanceY = -it.visibleRect.top
            }
            viewport.box.resize(size)
            initScale(scale)
            scrollTo(anchorBoxId, distanceX, distanceY)
        }
    }

    /**
     * Walks containers from firstVisibleIndex until one falls outside the viewport, returning
     * copies of the matching pages with visible rects. As a side effect the page with the tallest
     * visible part becomes current, and currentMinScale and the viewport's actual scale follow it.
     * An empty list is returned when search found nothing.
     */
    override fun visibleBoxes(): List<BoxInfo> {
        val visibleBoxInfo = ArrayList<BoxInfo>()
        if (firstVisibleIndex < 0) {
            return visibleBoxInfo
        }
        val gap = gapWithScale()
        val currentBoxViewportVisibleRect = RectF()
        for (i in firstVisibleIndex until containerIdIndexedList.size) {
            val box = containerIdIndexedList[i]
            val currentVerCheckState = box.verCheck(viewport, gap)
            if (currentVerCheckState == 0) {
                if (!box.isVisibleIntersectHeight(viewport)) {
                    log("not visible height")
                    continue
                }
                val visibleBox = boxIdIndexedList[i].copy()
                visibleBox.updateVisibleRect(viewport.box)
                visibleBoxInfo.add(visibleBox)
                // The page with the tallest visible part becomes the current box.
                updateCurrentBoxInfo(visibleBox, currentBoxViewportVisibleRect) { current, last -> current.height() > last.height() }
            } else {
                break
            }
        }
        updateCurrentMinScale(currentBoxId)
        updateViewportActualScale()

        if (DEBUG_LOG) log("visibleBoxInfo size = ${visibleBoxInfo.size}")
        return visibleBoxInfo
    }

    /**
     * Absolute move of the viewport's top-left, followed by clamping and a new search.
     */
    override fun scrollTo(distanceX: Float, distanceY: Float): BoxManager {
        viewport.box.offsetTo(distanceX, distanceY)
        updateFirstVisiblePage()
        return this
    }

    /**
     * Static entry points for callers outside Kotlin; compareRects applies the same rule
     * visibleBoxes uses to choose the current page.
     */
    companion object {
        // the page with the taller visible part wins
        @JvmStatic
        fun compareRects(current: RectF, last: RectF): Boolean = current.height() > last.height()

        /**
         * The key used by id-indexed lists of BoxInfo.
         */
        @JvmStatic
        fun mapBoxInfo(boxInfo: BoxInfo): String = boxInfo.id

        // the fallback of createRxScrollerArgs
        @JvmStatic
        fun createScrollerArgs(manager: VBoxManager, args: BoxFlingArgs): RxScrollerArgs = manager.createContinuousScrollCurrentScrollerArgs(args)

        // the rebound of createRxScrollerArgs
        @JvmStatic
        fun reboundCurrentArgs(manager: VBoxManager): RxScrollerArgs? = manager.createReboundCurrentScreenScrollerArgs()
    }
}
