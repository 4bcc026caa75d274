/*
 * Lays out pages two to a row and moves a viewport over the rows, which stack top to bottom.
 * onScaleChanged fits each page into the left or right half of the layout viewport (the halves are
 * swapped in RTL), stacks the rows and records one container box per row in
 * containerIdIndexedList. search then finds the first row that verCheck matches, and sets
 * firstVisibleIndex, which visibleBoxes and visibleContainerBoxes start from. Each scroll or scale
 * entry point moves the viewport and then calls updateFirstVisiblePage, which clamps the viewport
 * to the current row and reruns search. Fling handling turns BoxFlingArgs into RxScrollerArgs for
 * the next row, the previous row, a rebound or a continuous scroll within the row;
 * containerIdIndexedList is rebuilt only through initScale or setScale, not by setData.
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
import com.vallezo.android.sdk.geometry.data.BoxManagerViewArgs
import com.vallezo.android.sdk.geometry.data.DiscretePageTurnTransition
import com.vallezo.android.sdk.geometry.data.PageFlowDirection
import com.vallezo.android.sdk.geometry.data.PagePerScreen
import com.vallezo.android.sdk.geometry.extension.alignCenterHorizontal
import com.vallezo.android.sdk.geometry.extension.alignCenterVertical
import com.vallezo.android.sdk.geometry.extension.alignOrigin
import com.vallezo.android.sdk.geometry.extension.bottomAlign
import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.extension.leftAlign
import com.vallezo.android.sdk.geometry.extension.limitAndCenterHorizontalIf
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
import com.vallezo.android.sdk.utils.MathUtils

import kotlin.math.round

import range.DisplayScaleRange

class VDualBoxManager : BoxManager() {
    /**
     * Tolerance passed to verCheck when matching rows to the viewport; updateGapWithScale sets it
     * to zero on every initScale, so rows are matched with no extra tolerance.
     */
    private var gapWithScale = 0f
    /**
     * Pages per row. Page index i sits in row i / columnCount, and even indices form the first
     * column; for example, page 5 is in row 2, second column.
     */
    private val columnCount = 2
    /**
     * Zoom relative to currentMinScale, the scale at which the current page fits its column.
     * initScale sets it to boxScale / currentMinScale and never lets it fall below
     * minDisplayScale().
     */
    private var currentDisplayScale = 1f
    /**
     * One BoxInfo per row. Its id is the index of the row's first page as a string ("0", "2", "4",
     * ...), and its box spans the row's pages horizontally and the row's stacked height
     * vertically.
     */
    private val containerIdIndexedList = StringIndexedArrayList<BoxInfo>({ it.id })
    override val pageFlowDirection = PageFlowDirection.VERTICAL

    private fun updateGapWithScale() {
        gapWithScale = 0f
    }

    private fun gapWithScale(): Float = gapWithScale

    /**
     * Used by scrollTo(boxId, ...) when the row fits vertically. The viewport-sized target is
     * centred vertically on the row. If the row is no wider than the viewport, the target is also
     * centred horizontally and any offsets are added on top. For a wider row with no offsets, the
     * target aligns to the leading edge (right in RTL). With offsets, the viewport left is the
     * page's left plus offsetX and its top is the centred top plus offsetY. Every path ends in
     * updateFirstVisiblePage, which clamps the viewport to the row and refreshes
     * firstVisibleIndex.
     */
    private fun scrollToWhenHeightFits(
        currentDisplayRectF: RectF,
        boxInfo: BoxInfo,
        offsetX: Float,
        offsetY: Float
    ) {
        val adjustedTargetRectF = viewportSizedTargetRectF()
        adjustedTargetRectF.alignCenterVertical(currentDisplayRectF)
        if (currentDisplayRectF.width() <= viewport.width()) {
            adjustedTargetRectF.alignCenterHorizontal(currentDisplayRectF)
            viewport.box.alignOrigin(adjustedTargetRectF)
            // Both offsets zero means the caller wants the default centred position, so it is kept
            // exactly.
            if (offsetX != 0f || offsetY != 0f) {
                viewport.box.offset(offsetX, offsetY)
            }
            updateFirstVisiblePage()
        } else {
            if (offsetX == 0f && offsetY == 0f) {
                if (isBoxGeometryRtl(layoutDirection)) {
                    adjustedTargetRectF.rightAlign(currentDisplayRectF)
                } else {
                    adjustedTargetRectF.leftAlign(currentDisplayRectF)
                }
                viewport.box.alignOrigin(adjustedTargetRectF)
                updateFirstVisiblePage()
            } else {
                // offsetX is measured from the page's own left edge, but offsetY is measured from
                // the vertically centred top, not from the page top.
                viewport.box.offsetTo(
                    boxInfo.box.left + offsetX,
                    adjustedTargetRectF.top + offsetY
                )
                updateFirstVisiblePage()
            }
        }
    }

    /**
     * Used for rows taller than the viewport when no offset is given. The viewport top goes to the
     * row top. Horizontally, the viewport centres on a row that fits its width; otherwise it
     * aligns to the leading edge. For example, in LTR a row 1200 wide seen through a 1000-wide
     * viewport shows its left 1000 px.
     */
    private fun scrollToRowOrigin(currentDisplayRectF: RectF) {
        val adjustedTargetRectF = viewportSizedTargetRectF()
        adjustedTargetRectF.topAlign(currentDisplayRectF)
        if (currentDisplayRectF.width() <= viewport.width()) {
            adjustedTargetRectF.alignCenterHorizontal(currentDisplayRectF)
        } else {
            if (isBoxGeometryRtl(layoutDirection)) {
                adjustedTargetRectF.rightAlign(currentDisplayRectF)
            } else {
                adjustedTargetRectF.leftAlign(currentDisplayRectF)
            }
        }
        viewport.box.alignOrigin(adjustedTargetRectF)
        updateFirstVisiblePage()
    }

    /**
     * Runs after an offset scroll into a tall row. visibleContainerBoxes starts from
     * firstVisibleIndex, which scrollTo has already set to the target page, so the row count
     * begins at the target row.
     */
    private fun reboundViewportEnsureSingleDisplayContainerAfterScroll(
        rowBounds: RectF
    ) {
        // When more than one row container is visible, pull the viewport back into the given row.
        val visibleBoxes = visibleContainerBoxes()
        if (visibleBoxes.size > 1) {
            viewport.box.limitAndCenterIf(rowBounds, rowBounds)
            updateFirstVisiblePage()
        }
    }

    /**
     * Rebuilds the row layout. The layout viewport and both column halves are scaled by
     * currentDisplayScale(). Each page goes into its column rect and is pushed against the centre
     * gap: a left-column page is right-aligned and a right-column page is left-aligned. For
     * example, with a viewport 0..1000 and gap 10, the columns are 0..490 and 510..1000 at display
     * scale 1. A lone last page is fitted to the whole viewport instead. Finally, the bounding and
     * limit rects are recomputed from the new rows.
     */
    private fun onScaleChanged(scale: Float) {
        // Rows are rebuilt from scratch, so the row list from the previous scale is dropped first.
        containerIdIndexedList.clear()
        val vDualScale = currentDisplayScale()
        val exactViewportRectF = effectiveLayoutViewport()
        exactViewportRectF.scaleRect(vDualScale)
        val exactLeftContentViewportRectF = getLeftViewportRectF()
        exactLeftContentViewportRectF.scaleRect(vDualScale)
        val exactRightContentViewportRectF = getRightViewportRectF()
        exactRightContentViewportRectF.scaleRect(vDualScale)

        // Running top of the next row, summed in Double and converted to Float for each row.
        var offsetY = 0.0
        (0 until boxIdIndexedList.size step columnCount).forEach { index ->
            val containerBoxInfo = BoxInfo(index.toString(), exactViewportRectF.copy())
            containerBoxInfo.actualScale = vDualScale
            var height = containerBoxInfo.box.height().toDouble()

            val leftBoxInfo = boxIdIndexedList[index]
            // Null only for the last page when the page count is odd; that page then takes the
            // whole width.
            val rightBoxInfo = boxIdIndexedList.getOrNull(index + 1)
            val containerHitRectF = RectF()

            // In LTR the row's first page goes to the left half; in RTL it goes to the right half,
            // so reading order follows the layout direction.
            val isRtl = isBoxGeometryRtl(layoutDirection)
            if (rightBoxInfo != null) {
                if (!isRtl) {
                    leftBoxInfo.scaleToViewportWithAspectScaleCheck(
                        exactLeftContentViewportRectF,
                        false
                    )
                    leftBoxInfo.box.rightAlign(exactLeftContentViewportRectF)
                } else {
                    leftBoxInfo.scaleToViewportWithAspectScaleCheck(
                        exactRightContentViewportRectF,
                        false
                    )
                    leftBoxInfo.box.leftAlign(exactRightContentViewportRectF)
                }
            } else {
                leftBoxInfo.scaleToViewportWithAspectScaleCheck(exactViewportRectF, false)
            }
            val rowOffsetY = offsetY.toFloat()
            // Pages are laid out at the top of the layout space, then moved down to this row's top
            // before their children's display rects are refreshed from the final position.
            leftBoxInfo.box.offset(0f, rowOffsetY)
            leftBoxInfo.updateChildrenDisplayRectF()
            containerHitRectF.set(leftBoxInfo.box)

            // The row's hit rect grows to the union of both pages.
            rightBoxInfo?.let {
                if (!isRtl) {
                    rightBoxInfo.scaleToViewportWithAspectScaleCheck(
                        exactRightContentViewportRectF,
                        false
                    )
                    rightBoxInfo.box.leftAlign(exactRightContentViewportRectF)
                } else {
                    rightBoxInfo.scaleToViewportWithAspectScaleCheck(
                        exactLeftContentViewportRectF,
                        false
                    )
                    rightBoxInfo.box.rightAlign(exactLeftContentViewportRectF)
                }
                rightBoxInfo.box.offset(0f, rowOffsetY)
                rightBoxInfo.updateChildrenDisplayRectF()
                containerHitRectF.unionOrCopy(rightBoxInfo.box)
            }

            val containerHeight = containerHitRectF.height().toDouble()
            // Rounding ignores sub-pixel differences: pages 800.4 tall do not enlarge a row 800.3
            // tall, because both round to 800. A page union of 900 in an 800 row makes the row
            // stride 900.
            if (round(containerHeight) > round(height)) {
                containerBoxInfo.box.bottom = containerHeight.toFloat()
                height = containerHeight
            }

            // The row spans the pages horizontally and runs vertically from its top to the new
            // running offset. For example, rows 800 and 900 high give containers 0..800 and
            // 800..1700.
            val containerBox = containerBoxInfo.box
            containerBox.top = rowOffsetY
            containerBox.left = containerHitRectF.left
            containerBox.right = containerHitRectF.right
            offsetY += height
            containerBox.bottom = offsetY.toFloat()
            containerIdIndexedList.add(containerBoxInfo)
        }
        updatePagesBoundingRect()
    }

    /**
     * Returns the rows currently on screen. The scan starts at the row of firstVisibleIndex and
     * stops at the first row whose verCheck is non-zero. Rows that fail isVisibleIntersectHeight
     * are skipped without stopping the scan. The list is empty when search found no row (index
     * -1). Callers use its size to tell whether more than one row is showing.
     */
    private fun visibleContainerBoxes(): MutableList<BoxInfo> {
        val containerBoxInfoList = mutableListOf<BoxInfo>()
        if (firstVisibleIndex < 0) {
            return containerBoxInfoList
        }
        val index = firstVisibleIndex / columnCount
        val gapWithScale = gapWithScale()
        for (i in index until containerIdIndexedList.size) {
            val containerBoxInfo = containerIdIndexedList[i]
            if (containerBoxInfo.verCheck(
                    viewport,
                    gapWithScale
                ) != 0
            ) {
                break
            }
            if (!containerBoxInfo.isVisibleIntersectHeight(viewport)) {
                log("not visible height")
                continue
            }
            containerBoxInfoList.add(containerBoxInfo)
        }
        return containerBoxInfoList
    }

    /**
     * Picks the current page of a row. It returns the first page when there is no second page or
     * when the second page's visible rect misses the padded viewport. It returns the second page
     * when the first page misses. Otherwise the page with the wider visible part wins, and ties go
     * to the first page; for example, 300 against 450 picks the second. Copies are clipped, so the
     * stored visible rects stay unchanged.
     */
    private fun computeCurrentBox(boxInfo1: BoxInfo, boxInfo2: BoxInfo?): BoxInfo {
        boxInfo2 ?: return boxInfo1
        val viewportRect = getViewportRectWithPadding()
        val visibleRect2 = boxInfo2.visibleRect.copy()
        val intersect2 = visibleRect2.intersect(viewportRect)
        if (!intersect2) {
            return boxInfo1
        }
        val visibleRect1 = boxInfo1.visibleRect.copy()
        val intersect = visibleRect1.intersect(viewportRect)
        if (!intersect) {
            return boxInfo2
        }
        if (visibleRect2.width() > visibleRect1.width()) {
            return boxInfo2
        }
        return boxInfo1
    }

    /**
     * Union of the row pages' visible rects; the union of their layout boxes is built separately
     * by getRowDisplayRectF.
     */
    private fun getRowVisibleRectF(boxInfo1: BoxInfo, boxInfo2: BoxInfo?): RectF {
        val rectF = boxInfo1.visibleRect.copy()
        boxInfo2 ?: return rectF
        return rectF.unionOrCopy( boxInfo2.visibleRect)
    }

    /**
     * Zero-origin viewport rect inset by half the gap on every side; for example, a viewport
     * 1000x800 with gap 20 gives (10, 10, 990, 790).
     */
    private fun getViewportRectWithPadding(): RectF {
        val viewportRectF = viewport.toZeroOriginRoundRectF()
        viewportRectF.inset(gap / 2f, gap / 2f)
        return viewportRectF
    }

    /**
     * Called once per visible row with a shared currentVisibleRect that starts empty. The row's
     * union visible rect is clipped to the padded viewport. If the clipped height beats the best
     * so far, this row's chosen page becomes currentBoxId. The comparison is strictly greater, so
     * on a tie the earlier row keeps the current page; for example, rows showing 300 and 500 px
     * make the second row's page current.
     */
    private fun updateCurrentBoxInfo(
        visibleBoxInfoList: MutableList<BoxInfo>,
        currentVisibleRect: RectF
    ) {
        if (visibleBoxInfoList.isEmpty()) {
            return
        }
        val boxInfo1 = visibleBoxInfoList.first()
        val boxInfo2 = visibleBoxInfoList.getOrNull(1)
        val newVisibleRect = getRowVisibleRectF(boxInfo1, boxInfo2)
        val viewportRect = getViewportRectWithPadding()
        val intersect = newVisibleRect.intersect(viewportRect)
        if (!intersect) {
            return
        }

        if (newVisibleRect.height() > currentVisibleRect.height()) {
            currentBoxId = computeCurrentBox(boxInfo1, boxInfo2).id
            currentVisibleRect.set(newVisibleRect)
        }
    }

    /**
     * The first visible page is captured with its visible rect mapped through the gesture matrix
     * before setScale rebuilds the layout. Negating that rect's origin gives the viewport's offset
     * from the page, so the page keeps its on-screen position after rescaling. When nothing is
     * visible, the mapped viewport corner is used instead. updateCurrentBoxId then refreshes the
     * current page before the clamp and search.
     */
    override fun applyMatrix(gestureDeltaMatrix: Matrix, displayScaleRange: DisplayScaleRange) {
        val firstVisibleBoxInfo = getFirstVisibleBoxInfoWithMatrix(gestureDeltaMatrix)
        val viewArgs = toBoxManagerViewArgs(gestureDeltaMatrix, displayScaleRange)
        setScale(viewArgs.scale)
        if (firstVisibleBoxInfo == null) {
            scrollTo(viewArgs.viewportLeft, viewArgs.viewportTop)
        } else {
            scrollTo(
                firstVisibleBoxInfo.id,
                -firstVisibleBoxInfo.visibleRect.left,
                -firstVisibleBoxInfo.visibleRect.top
            )
        }
        updateCurrentBoxId()
        limitAndCenterCurrentDisplayRectF()
        updateFirstVisiblePage()
    }

    /**
     * The bounding rect is the union of all row containers and stays empty when there are no rows.
     * The first row is copied in because a union with an empty rect would keep the empty origin.
     */
    override fun updatePagesBoundingRect() {
        boundingRect.setEmpty()
        containerIdIndexedList.forEachIndexed { index, containerBoxInfo ->
            if (boundingRect.isEmpty) {
                boundingRect.set(containerBoxInfo.box)
            } else {
                boundingRect.union(containerBoxInfo.box)
            }
        }
        updateLimitRect()
    }

    /**
     * A fresh copy, so later changes to the limit rect do not move boundingRect.
     */
    private fun updateLimitRect() {
        viewportLimitRect = RectF(boundingRect)
    }

    /**
     * Maps the current page (or the first page) to its row, then to the union of that row's page
     * boxes in layout coordinates; for example, page 3 gives row 1, made of pages 2 and 3. Returns
     * null when there are no pages.
     */
    private fun getCurrentRowDisplayRectF(): RectF? {
        val boxInfo = currentOrFirstBoxInfo ?: return null
        val boxIndex = boxIdIndexedList.indexOfId(boxInfo.id)
        val rowIndex = boxIndex / columnCount
        return getRowDisplayRectF(rowIndex)
    }

    /**
     * Returns null when the row's first index is out of range. A negative row (for example, row
     * -1, which gives index -2) also returns null, and that is what ends previous-row moves at the
     * top.
     */
    private fun getRowDisplayRectF(rowIndex: Int): RectF? {
        val leftBoxInfo = boxIdIndexedList.getOrNull(rowIndex * columnCount) ?: return null
        val rightBoxInfo = boxIdIndexedList.getOrNull(rowIndex * columnCount + 1)
        return getRowDisplayRectF(leftBoxInfo, rightBoxInfo)
    }

    private fun getRowDisplayRectF(boxInfo1: BoxInfo, boxInfo2: BoxInfo?): RectF {
        val rowRectF = boxInfo1.box.copy()
        boxInfo2 ?: return rowRectF
        return rowRectF.unionOrCopy(boxInfo2.box)
    }

    /**
     * Maps the current page to its row container by integer division of the page index.
     */
    private fun getCurrentOrFirstContainer(): BoxInfo? {
        val boxInfo = currentOrFirstBoxInfo ?: return null
        val index = boxIdIndexedList.indexOfId(boxInfo.id) / columnCount
        return containerIdIndexedList.getOrNull(index)
    }

    /**
     * Sets currentMinScale to the scale at which the page fits its column at display scale 1. A
     * first-column page that is also the last page fits the whole viewport; otherwise the page
     * fits the left or right half. In RTL, an even-index page counts as the right half. A copy is
     * scaled, so the stored page is untouched. An unknown id falls back to the first page, and the
     * page used becomes currentBoxId.
     */
    override fun updateCurrentMinScale(pageId: String) {
        val exactViewportRectF = effectiveLayoutViewport()
        val leftViewportRectF = getLeftViewportRectF()
        val rightViewportRectF = getRightViewportRectF()
        val boxInfo = boxIdIndexedList.getWithId(pageId) ?: boxIdIndexedList.firstOrNull()
        boxInfo ?: return
        val index = boxIdIndexedList.indexOfId(boxInfo.id)
        val isFirstColumn = index % columnCount == 0
        val isLeftColumn = if (isBoxGeometryRtl(layoutDirection)) {
            !isFirstColumn
        } else {
            isFirstColumn
        }
        if (isFirstColumn && boxIdIndexedList.isLastElement(index)) {
            val origin = boxInfo.copy()
            origin.scaleToViewportWithAspectScaleCheck(exactViewportRectF)
            currentMinScale = origin.actualScale
        } else if (isLeftColumn) {
            val origin = boxInfo.copy()
            origin.scaleToViewportWithAspectScaleCheck(leftViewportRectF)
            currentMinScale = origin.actualScale
        } else {
            val origin = boxInfo.copy()
            origin.scaleToViewportWithAspectScaleCheck(rightViewportRectF)
            currentMinScale = origin.actualScale
        }
        currentBoxId = boxInfo.id
    }

    /**
     * visibleBoxes returns copies, so mapping the rect through the gesture matrix leaves the
     * stored page alone. The call also refreshes currentBoxId, currentMinScale and
     * viewport.actualScale.
     */
    private fun getFirstVisibleBoxInfoWithMatrix(matrix: Matrix): BoxInfo? {
        val targetBoxInfo = visibleBoxes().firstOrNull() ?: return null
        matrix.mapRect(targetBoxInfo.visibleRect)
        return targetBoxInfo
    }

    /**
     * Viewport-sized rect at the origin; callers align it to a row and then take the viewport
     * position from it.
     */
    private fun viewportSizedTargetRectF(): RectF {
        return RectF(0f, 0f, viewport.width(), viewport.height())
    }

    /**
     * Spans the row horizontally and has the viewport's current vertical extent, so only its
     * vertical alignment changes afterwards.
     */
    private fun getTargetDisplayRectF(rowRectF: RectF): RectF {
        return RectF(rowRectF.left, viewport.top(), rowRectF.right, viewport.bottom())
    }

    private fun geometryRtlFlag(): Boolean = isBoxGeometryRtl(layoutDirection)

    /**
     * Left column: from the viewport's left edge to its middle minus the gap. Together with the
     * right column from the middle plus the gap, the two columns are 2 * gap apart; for example,
     * 0..490 and 510..1000 for a width of 1000 and a gap of 10.
     */
    private fun getLeftViewportRectF(): RectF {
        val exactViewportRectF = effectiveLayoutViewport()
        val right = exactViewportRectF.left + exactViewportRectF.width() / 2f - gap
        return RectF(exactViewportRectF.left, exactViewportRectF.top, right, exactViewportRectF.bottom)
    }

    private fun getRightViewportRectF(): RectF {
        val exactViewportRectF = effectiveLayoutViewport()
        val left = exactViewportRectF.left + exactViewportRectF.width() / 2f + gap
        return RectF(left, exactViewportRectF.top, exactViewportRectF.right, exactViewportRectF.bottom)
    }

    /**
     * Builds the vertical rebound target over the current row. A row that fits is centred. For a
     * taller row, the target is bottom-aligned when the viewport has gone past the row's bottom
     * and top-aligned otherwise. For example, row 0..1500 with viewport 800..1600 gives the target
     * 700..1500.
     */
    private fun getCurrentReboundDisplayRectF(): RectF? {
        val currentRowDisplayRectF = getCurrentRowDisplayRectF() ?: return null
        val adjustedTargetRectF = getTargetDisplayRectF(currentRowDisplayRectF)
        if (currentRowDisplayRectF.height() <= viewport.height()) {
            log("alignCenterVertical")
            adjustedTargetRectF.alignCenterVertical(currentRowDisplayRectF)
        } else {
            if (viewport.box.bottom > currentRowDisplayRectF.bottom) {
                log("bottomAlign")
                adjustedTargetRectF.bottomAlign(currentRowDisplayRectF)
            } else if (viewport.box.top < currentRowDisplayRectF.top) {
                log("topAlign")
                adjustedTargetRectF.topAlign(currentRowDisplayRectF)
            } else {
                log("default align, topAlign")
                adjustedTargetRectF.topAlign(currentRowDisplayRectF)
            }
        }
        return adjustedTargetRectF
    }

    /**
     * For rows wider than the viewport, this snaps back to whichever side edge the viewport has
     * crossed; in RTL it aligns to the opposite edge, as HDualBoxManager does. With no edge crossed
     * it uses the leading edge: left in LTR, right in RTL.
     */
    private fun getCurrentHorizontalReboundDisplayRectF(currentDisplayRectF: RectF): RectF {
        val adjustedTargetRectF = viewportSizedTargetRectF()
        // Vertical centring suits this helper because its only caller uses it for rows that fit
        // the viewport height.
        adjustedTargetRectF.alignCenterVertical(currentDisplayRectF)
        val isRtl = geometryRtlFlag()
        if (!isRtl && viewport.box.right > currentDisplayRectF.right) {
            adjustedTargetRectF.rightAlign(currentDisplayRectF)
        } else if (!isRtl && viewport.box.left < currentDisplayRectF.left) {
            adjustedTargetRectF.leftAlign(currentDisplayRectF)
        } else if (isRtl && viewport.box.left < currentDisplayRectF.left) {
            adjustedTargetRectF.rightAlign(currentDisplayRectF)
        } else if (isRtl && viewport.box.right > currentDisplayRectF.right) {
            adjustedTargetRectF.leftAlign(currentDisplayRectF)
        } else if (!isRtl) {
            adjustedTargetRectF.leftAlign(currentDisplayRectF)
        } else {
            adjustedTargetRectF.rightAlign(currentDisplayRectF)
        }
        return adjustedTargetRectF
    }

    /**
     * Clamps the viewport fully into the current row, using the row as both the limit and the
     * bounds. Does nothing when there are no pages.
     */
    private fun limitAndCenterCurrentDisplayRectF() {
        val currentDisplayRectF = getCurrentRowDisplayRectF() ?: return
        viewport.box.limitAndCenterIf(currentDisplayRectF, currentDisplayRectF)
    }

    /**
     * Used while a discrete page-turn transition is set. The limit and bounding rects keep their
     * whole-document vertical extent, but their horizontal extent narrows to the current row.
     * Vertical movement across rows therefore stays free, while sideways movement stays inside the
     * row. Without a current row, the whole-document rects are used.
     */
    private fun limitAndCenterHorizontalIf() {
        val currentDisplayRectF = getCurrentRowDisplayRectF()
        if (currentDisplayRectF == null) {
            viewport.box.limitAndCenterHorizontalIf(viewportLimitRect, boundingRect)
            return
        }
        val rowLimitRect = viewportLimitRect.copy()
        rowLimitRect.left = currentDisplayRectF.left
        rowLimitRect.right = currentDisplayRectF.right
        val rowBoundingRect = boundingRect.copy()
        rowBoundingRect.left = currentDisplayRectF.left
        rowBoundingRect.right = currentDisplayRectF.right
        viewport.box.limitAndCenterHorizontalIf(rowLimitRect, rowBoundingRect)
    }

    /**
     * Runs after every viewport move in this class. With no discrete transition, the viewport is
     * clamped fully into the current row; otherwise it is clamped only horizontally. search then
     * recomputes firstVisibleIndex from the clamped position.
     */
    private fun updateFirstVisiblePage() {
        val nextDiscreteTransition = discretePageTurnTransition
        if (nextDiscreteTransition == DiscretePageTurnTransition.NONE) {
            limitAndCenterCurrentDisplayRectF()
        } else {
            limitAndCenterHorizontalIf()
        }
        search()
    }

    /**
     * Copies the current page's scale into the viewport; does nothing when there are no pages.
     */
    private fun updateViewportActualScale() {
        currentOrFirstBoxInfo?.let {
            viewport.actualScale = it.actualScale
        }
    }

    /**
     * Scans the rows from the top and takes the first one whose verCheck is zero.
     * firstVisibleIndex becomes that row's first page index (row * columnCount), and viewport.id
     * takes that page's id.
     */
    private fun search() {
        firstVisibleIndex = -1
        if (containerIdIndexedList.size <= 0) {
            return
        }
        val gapWithScale = gapWithScale()
        for (index in containerIdIndexedList.indices) {
            val containerBoxInfo = containerIdIndexedList[index]
            val verCheckValue = containerBoxInfo.verCheck(viewport, gapWithScale)
            if (verCheckValue == 0) {
                firstVisibleIndex = index * columnCount
                viewport.id = boxIdIndexedList[firstVisibleIndex].id
                return
            }
        }
        // If no row matched and the viewport lies above the first row, it is snapped to the first
        // row's top. If it lies below the last row, it is moved to the last row's bottom; for
        // example, with 5 pages that row is row 2, so the index is 4. In any other case
        // firstVisibleIndex stays -1.
        val firstContainerBoxInfo = containerIdIndexedList.first()
        if (viewport.bottom() < firstContainerBoxInfo.top()) {
            firstVisibleIndex = 0
            viewport.id = boxIdIndexedList.first().id
            viewport.box.topAlign(firstContainerBoxInfo.box)
            return
        }
        val lastContainerBoxInfo = containerIdIndexedList.last()
        if (viewport.bottom() > lastContainerBoxInfo.bottom()) {
            firstVisibleIndex = (containerIdIndexedList.size - 1) * columnCount
            viewport.id = boxIdIndexedList[firstVisibleIndex].id
            viewport.moveToBottom(lastContainerBoxInfo.bottom())
        }
    }

    /**
     * Finds the first page whose box intersects documentRectF, then walks pairs of pages in steps
     * of columnCount from that index. Each pair adds copies of the pages that intersect, and the
     * walk stops at the first pair that adds nothing. For example, a rect over pages 2 and 3 adds
     * them, then checks 4 and 5. Visible rects are computed against the current viewport, not
     * against documentRectF.
     */
    override fun collectIntersectsVisibleBoxList(documentRectF: RectF): MutableList<BoxInfo> {
        val intersectBoxList = mutableListOf<BoxInfo>()
        var startIndex = -1
        var offset = 0
        for (item in boxIdIndexedList) {
            if (RectF.intersects(documentRectF, item.box)) {
                startIndex = offset
                break
            }
            ++offset
        }
        if (startIndex < 0) {
            return intersectBoxList
        }
        for (index in startIndex until boxIdIndexedList.size step columnCount) {
            val leftBoxInfo = boxIdIndexedList[index]
            val rightBoxInfo = boxIdIndexedList.getOrNull(index + 1)
            var addAnyVisibleBox = addIntersectBoxInfo(documentRectF, leftBoxInfo, intersectBoxList)
            rightBoxInfo?.let {
                if (addIntersectBoxInfo(documentRectF, rightBoxInfo, intersectBoxList)) {
                    addAnyVisibleBox = true
                }
            }
            if (!addAnyVisibleBox) {
                break
            }
        }
        return intersectBoxList
    }

    /**
     * Adds a copy, so updating its visible rect does not change the stored page; returns whether
     * it was added.
     */
    private fun addIntersectBoxInfo(documentRect: RectF, boxInfo: BoxInfo, intersectBoxList: MutableList<BoxInfo>): Boolean {
        if (RectF.intersects(documentRect, boxInfo.box)) {
            val currentBoxInfo = boxInfo.copy()
            updateToVisibleBox(currentBoxInfo)
            intersectBoxList.add(currentBoxInfo)
            return true
        }
        return false
    }

    /**
     * Walks the same rows as visibleContainerBoxes, but collects page copies with visible rects.
     * Each row also competes, through the shared currentVisibleRect, to supply currentBoxId.
     * Afterwards currentMinScale and viewport.actualScale follow the chosen page. When
     * firstVisibleIndex is -1, it returns empty without touching these fields.
     */
    override fun visibleBoxes(): MutableList<BoxInfo> {
        val visibleBoxInfoList = mutableListOf<BoxInfo>()
        if (firstVisibleIndex < 0) {
            return visibleBoxInfoList
        }
        val gapWithScale = gapWithScale()
        val currentVisibleRect = RectF()
        val index = firstVisibleIndex / columnCount
        for (i in index until containerIdIndexedList.size) {
            val containerBoxInfo = containerIdIndexedList[i]
            if (containerBoxInfo.verCheck(viewport, gapWithScale) != 0) {
                break
            }
            if (!containerBoxInfo.isVisibleIntersectHeight(viewport)) {
                log("not visible height")
                continue
            }
            val tempBoxInfoList = mutableListOf<BoxInfo>()
            // Row i holds pages i * columnCount and i * columnCount + 1.
            val leftBoxInfo = boxIdIndexedList[i * columnCount]
            addVisibleBox(leftBoxInfo, tempBoxInfoList)
            val rightBoxInfo = boxIdIndexedList.getOrNull(i * columnCount + 1)
            rightBoxInfo?.let {
                addVisibleBox(rightBoxInfo, tempBoxInfoList)
            }
            updateCurrentBoxInfo(tempBoxInfoList, currentVisibleRect)
            visibleBoxInfoList.addAll(tempBoxInfoList)
        }
        updateCurrentMinScale(currentBoxId)
        updateViewportActualScale()
        if (DEBUG_LOG) {
            log("visibleBoxInfo size = " + visibleBoxInfoList.size)
        }
        return visibleBoxInfoList
    }

    private fun addVisibleBox(boxInfo: BoxInfo, visibleBoxList: MutableList<BoxInfo>) {
        val newBoxInfo = boxInfo.copy()
        newBoxInfo.updateVisibleRect(viewport.box)
        visibleBoxList.add(newBoxInfo)
    }

    /**
     * The gesture translation is negated, and a new matrix applies scale and then translate. The
     * display scale times the gesture's scale is clamped to the range and multiplied by
     * currentMinScale to give the absolute page scale. For example, min 0.5, display 1.2 and pinch
     * 2 give 2.4; with an upper bound of 2 this becomes 1.0. The viewport corner (100, 200) under
     * scale 2 and gesture translation (-30, 40) maps to (230, 360).
     */
    override fun toBoxManagerViewArgs(gestureDeltaMatrix: Matrix, displayScaleRange: DisplayScaleRange): BoxManagerViewArgs {
        val matrixValue = gestureDeltaMatrix.getMatrixValue()
        val tx = -matrixValue.getMatrixTransX()
        val ty = -matrixValue.getMatrixTransY()
        val scaleX = matrixValue.getMatrixScaleX()
        val scaleY = matrixValue.getMatrixScaleY()
        val changedMatrix = Matrix()
        changedMatrix.setScale(scaleX, scaleY)
        changedMatrix.postTranslate(tx, ty)
        val vDualScale = currentDisplayScale() * changedMatrix.getScaleX()
        val boxScale = currentMinScale * MathUtils.clamp(vDualScale, displayScaleRange.lower, displayScaleRange.upper)
        val exactBox = viewport.box.copy()
        val mappedPoint = PointF(exactBox.left, exactBox.top)
        changedMatrix.mapSelfPoint(mappedPoint)
        return BoxManagerViewArgs(boxScale, mappedPoint.x, mappedPoint.y)
    }

    /**
     * Absolute move of the viewport corner, followed by clamping to the row and a new search.
     */
    override fun scrollTo(offsetX: Float, offsetY: Float): BoxManager {
        viewport.box.offsetTo(offsetX, offsetY)
        updateFirstVisiblePage()
        return this
    }

    /**
     * Sets firstVisibleIndex, viewport.id and currentBoxId to the target page before any geometry
     * runs. An odd index is acceptable because readers divide by columnCount. Returns false when
     * the id or its row is missing. A row that fits uses the centred placement. A taller row goes
     * to its origin when both offsets are zero; otherwise the viewport goes to the page's top-left
     * plus the offsets and is pulled back only when more than one row shows.
     */
    override fun scrollTo(boxId: String, offsetX: Float, offsetY: Float): Boolean {
        val pair = boxIdIndexedList.getIndexElementPairWithId(boxId) ?: return false
        firstVisibleIndex = pair.first
        viewport.id = boxId
        currentBoxId = boxId
        val boxInfo = pair.second
        val currentDisplayRectF = getRowDisplayRectF(firstVisibleIndex / columnCount) ?: return false
        if (currentDisplayRectF.height() <= viewport.height()) {
            scrollToWhenHeightFits(currentDisplayRectF, boxInfo, offsetX, offsetY)
        } else {
            if (offsetX == 0f && offsetY == 0f) {
                scrollToRowOrigin(currentDisplayRectF)
            } else {
                viewport.box.offsetTo(boxInfo.box.left + offsetX, boxInfo.box.top + offsetY)
                reboundViewportEnsureSingleDisplayContainerAfterScroll(currentDisplayRectF)
            }
        }
        return true
    }

    /**
     * Each page is copied, so callers can change the snapshot freely.
     */
    override fun copyBoxList(): MutableList<BoxInfo> {
        val snapshot = boxIdIndexedList.map { box -> box.copy() }
        return snapshot.toMutableList()
    }

    /**
     * Updates the given items in place against the current viewport and returns the same list.
     */
    override fun convertToVisibleBoxList(list: List<BoxInfo>): List<BoxInfo> {
        list.forEach (this::updateToVisibleBox)
        return list
    }

    /**
     * Moves the viewport to viewArgs and scales its rect by oldViewport.actualScale /
     * viewArgs.scale; for example, 1.0 / 2.0 halves it. It then runs the clamp, search and
     * visibleBoxes, and collects the result. The finally block restores every field those calls
     * change, so the live state is unaffected. Any error is printed and leaves the list empty. The
     * visible rects are recomputed against the restored viewport before returning.
     */
    override fun collectVisibleBoxList(viewArgs: BoxManagerViewArgs): List<BoxInfo> {
        val oldViewport = viewport.copy()
        val oldFirstVisibleIndex = firstVisibleIndex
        val oldBoxId = currentBoxId
        val oldScale = currentMinScale
        val results = mutableListOf<BoxInfo>()
        try {
            val vDualScale = oldViewport.actualScale / viewArgs.scale
            viewport.box.offsetTo(
                viewArgs.viewportLeft,
                viewArgs.viewportTop
            )
            viewport.box.scaleRect(vDualScale)
            updateFirstVisiblePage()
            val boxList = visibleBoxes()
            results.addAll(boxList)
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            viewport = oldViewport
            firstVisibleIndex = oldFirstVisibleIndex
            currentMinScale = oldScale
            currentBoxId = oldBoxId
        }
        return convertToVisibleBoxList(results)
    }

    /**
     * Pages intersecting the area one viewport height below the current one.
     */
    override fun collectNextViewportVisibleBoxList(): MutableList<BoxInfo> {
        val rectF = viewport.box.copy()
        rectF.offset(0f, rectF.height())
        return collectIntersectsVisibleBoxList(rectF)
    }

    /**
     * Pages intersecting the area one viewport height above the current one.
     */
    override fun collectPrevViewportVisibleBoxList(): MutableList<BoxInfo> {
        val rectF = viewport.box.copy()
        rectF.offset(0f, -rectF.height())
        return collectIntersectsVisibleBoxList(rectF)
    }

    override fun updateToVisibleBox(box: BoxInfo) {
        box.updateVisibleRect(viewport.box)
    }

    /**
     * The order matters: pages are replaced, the scale is reapplied to rebuild the rows, and then
     * the viewport is clamped and searched against them.
     */
    override fun updateDataAndApplyScale(boxList: List<BoxInfo>) {
        setData(boxList)
        applyScalePreservingDisplayScale()
        updateFirstVisiblePage()
    }

    /**
     * Replaces the pages only; the row containers still describe the old data until the scale is
     * reapplied.
     */
    override fun setData(boxList: List<BoxInfo>) {
        boxIdIndexedList.clear()
        boxIdIndexedList.addAll(boxList)
    }

    /**
     * Relative move, followed by clamping to the row and a new search.
     */
    override fun scrollBy(offsetX: Float, offsetY: Float): BoxManager {
        viewport.offset(offsetX, offsetY)
        updateFirstVisiblePage()
        return this
    }

    /**
     * Allows 1 px of slack, so a page 801 tall counts as fitting a viewport 800 tall.
     */
    override fun isViewportFitsCurrentPage(pageBounds: RectF): Boolean =
        pageBounds.height() <= (viewport.height() + 1.0f)

    /**
     * Without preserveScale, the viewport is resized and then clamped against a limit rect rebuilt
     * from the current bounds. With it, the first visible page, its scale and the viewport's
     * offset into it (the negated visible origin) are remembered. The layout is then rebuilt at
     * that scale for the new size, and the viewport scrolls back to the same spot. With nothing
     * visible, the current page is used with zero offsets, which scrollTo treats as the default
     * row placement.
     */
    override fun updateViewportSize(size: Size, preserveScale: Boolean) {
        if (!preserveScale) {
            viewport.box.resize(size)
            updateLimitRect()
            updateFirstVisiblePage()
            return
        }

        var actualScale = viewport.actualScale
        var currentPageId = currentBoxId
        var viewportLeft = 0f
        var viewportTop = 0f
        visibleBoxes().firstOrNull()?.let { currentPage ->
            actualScale = currentPage.actualScale
            currentPageId = currentPage.id
            viewportLeft = -currentPage.visibleRect.left
            viewportTop = -currentPage.visibleRect.top
        }
        viewport.box.resize(size)
        initScale(actualScale)
        scrollTo(currentPageId, viewportLeft, viewportTop)
    }

    /**
     * Free movement is always reported off, and assignments are ignored.
     */
    override var enableFreeMovePaper: Boolean
        get() = false
        set(_) {}

    override fun isEnabledContinuousScroll(): Boolean = false

    override fun currentDisplayScale(): Float = currentDisplayScale

    /**
     * A copy, so callers cannot move the row geometry.
     */
    override fun currentPageScrollBounds(): RectF? = getCurrentRowDisplayRectF()?.copy()

    /**
     * Bundles copies of the pages, viewport and limit rect with the current id and columnCount,
     * then extends the snapshot with intra-page fields.
     */
    override fun buildViewportNavigationSnapshot(): ViewportNavigationSnapshot {
        val snapshot = ViewportNavigationSnapshot(
            ViewportNavigationKind.DUAL_COLUMN_VERTICAL_LAYOUT,
            copyBoxList(),
            viewport.box.copy(),
            viewportLimitRect.copy(),
            currentBoxId,
            null,
            columnCount,
            0f,
            true,
        )
        return withIntraPageNavigationFields(snapshot)
    }

    /**
     * The minimum scale is computed first so that the ratio refers to the current page. For
     * example, boxScale 0.6 with min 0.5 gives display scale 1.2 and viewport scale 0.6. boxScale
     * 0.4 would give 0.8, so it is raised to 1 and the viewport scale becomes 0.5. The rows are
     * then rebuilt at the new scale.
     */
    override fun initScale(boxScale: Float) {
        updateCurrentMinScale(currentBoxId)
        currentDisplayScale = boxScale / currentMinScale
        val vDualMinScale = minDisplayScale()
        if (currentDisplayScale < vDualMinScale) {
            currentDisplayScale = vDualMinScale
            val minScale = currentMinScale * vDualMinScale
            viewport.actualScale = minScale
        } else {
            viewport.actualScale = boxScale
        }
        updateGapWithScale()
        onScaleChanged(boxScale)
    }

    override fun setScale(boxScale: Float) = initScale(boxScale)

    override fun indexOf(id: String): Int = boxIdIndexedList.indexOfId(id)

    /**
     * Applies the same clamp as updateFirstVisiblePage but leaves firstVisibleIndex as it is.
     */
    override fun alignCenter() {
        val nextDiscreteTransition = discretePageTurnTransition
        if (nextDiscreteTransition == DiscretePageTurnTransition.NONE) {
            limitAndCenterCurrentDisplayRectF()
        } else {
            limitAndCenterHorizontalIf()
        }
    }

    /**
     * Replaces only the viewport rect; firstVisibleIndex and the clamp wait for the next
     * updateFirstVisiblePage.
     */
    override fun setViewport(viewport: RectF): BoxManager {
        this.viewport.box.set(viewport)
        return this
    }

    /**
     * Called only for the side effects of visibleBoxes on currentBoxId and the scales; the
     * returned list is discarded.
     */
    private fun updateCurrentBoxId() {
        visibleBoxes()
    }

    override fun pageCount(): Int = boxIdIndexedList.size

    /**
     * Zooming out therefore stops where the current page fits its column.
     */
    fun minDisplayScale(): Float {
        return 1.0f
    }

    override fun pagePerScreen() = PagePerScreen.DOUBLE

    /**
     * Maps the viewport corner through the matrix, using scaleX for both axes, and scales the
     * current row by the same factor. It clamps the mapped viewport into that row and returns a
     * copy of the matrix, post-translated by the negated correction. For example, a clamp that
     * moves the left edge from 50 to 0 adds a translation of +50. Returns the input matrix when
     * there are no pages.
     */
    override fun loadReboundMatrix(matrix: Matrix): Matrix {
        val currentDisplayRectF = getCurrentRowDisplayRectF() ?: return matrix
        val rowRectF = currentDisplayRectF.copy()
        val boxRectF = viewport.box.copy()
        val limitRect = currentDisplayRectF.copy()
        val values = FloatArray(9)
        matrix.getValues(values)
        val scaleX = values[Matrix.MSCALE_X]
        val offsetX = -values[Matrix.MTRANS_X]
        val offsetY = -values[Matrix.MTRANS_Y]
        val left = boxRectF.left * scaleX + offsetX
        val top = boxRectF.top * scaleX + offsetY
        boxRectF.offsetTo(left, top)
        rowRectF.scaleRect(scaleX)
        limitRect.scaleRect(scaleX)
        boxRectF.limitAndCenterIf(rowRectF, limitRect)
        val reboundMatrix = Matrix(matrix)
        reboundMatrix.postTranslate(-(boxRectF.left - left), -(boxRectF.top - top))
        return reboundMatrix
    }

    /**
     * Used when the row fits vertically but is wider than the viewport. The crossed edge decides
     * the direction, mirrored in RTL; with no edge crossed, the leading edge is used. The result
     * is marked as a current-screen rebound.
     */
    private fun createHorizontalReboundCurrentScreenScrollerArgs(
        currentDisplayRectF: RectF
    ): RxScrollerArgs? {
        val currentReboundDisplayRectF = getCurrentHorizontalReboundDisplayRectF(currentDisplayRectF)
        val isRtl = geometryRtlFlag()
        val horizontalResult = if (!isRtl && viewport.box.right > currentReboundDisplayRectF.right) {
            createReboundRightScrollArgs(currentReboundDisplayRectF)
        } else if (!isRtl && viewport.box.left < currentReboundDisplayRectF.left) {
            createReboundLeftScrollArgs(currentReboundDisplayRectF)
        } else if (isRtl && viewport.box.left < currentReboundDisplayRectF.left) {
            createReboundRightScrollArgs(currentReboundDisplayRectF)
        } else if (isRtl && viewport.box.right > currentReboundDisplayRectF.right) {
            createReboundLeftScrollArgs(currentReboundDisplayRectF)
        } else if (isRtl) {
            createReboundRightScrollArgs(currentReboundDisplayRectF)
        } else {
            createReboundLeftScrollArgs(currentReboundDisplayRectF)
        }
        horizontalResult.flingActionType = RxScrollerArgs.FlingActionType.REBOUND_CURRENT_SCREEN
        return horizontalResult
    }

    /**
     * A row that fits vertically but is too wide rebounds horizontally. Otherwise the viewport
     * rebounds vertically to getCurrentReboundDisplayRectF: bottom rebound when it sits below the
     * target, top rebound in every other case. Returns null when there are no pages.
     */
    private fun createReboundCurrentScreenScrollerArgs(): RxScrollerArgs? {
        val currentDisplayRectF = getCurrentRowDisplayRectF() ?: return null
        if (currentDisplayRectF.height() <= viewport.height() && currentDisplayRectF.width() > viewport.width()) {
            return createHorizontalReboundCurrentScreenScrollerArgs(currentDisplayRectF)
        }
        val currentReboundDisplayRectF = getCurrentReboundDisplayRectF() ?: return null
        val result = if (viewport.box.bottom > currentReboundDisplayRectF.bottom) {
            log("rebound bottom, targetRectF = $currentReboundDisplayRectF, viewportRect = ${viewport.box}")
            createReboundBottomScrollArgs(currentReboundDisplayRectF)
        } else if (viewport.box.top < currentReboundDisplayRectF.top) {
            log("rebound top, targetRectF = $currentReboundDisplayRectF, viewportRect = ${viewport.box}")
            createReboundTopScrollArgs(currentReboundDisplayRectF)
        } else {
            log("else, rebound top, targetRectF = $currentReboundDisplayRectF, viewportRect = ${viewport.box}")
            createReboundTopScrollArgs(currentReboundDisplayRectF)
        }
        result.flingActionType = RxScrollerArgs.FlingActionType.REBOUND_CURRENT_SCREEN
        return result
    }

    /**
     * Targets the row after the fling's start page, centred if it fits and top-aligned if not. The
     * limit is the target shifted up one viewport height, so its bottom is the target top the
     * scroll must reach. Its top is lowered to the start so that the current position lies in
     * range. For example, start 1000, height 800, next row 1800..2600 gives a limit of 1000..1800
     * and a distance of 800. Returns null after the last row.
     */
    private fun createNextScreenScrollerArgs(boxFlingArgs: BoxFlingArgs): RxScrollerArgs? {
        val boxIndex = boxIdIndexedList.indexOfId(boxFlingArgs.scrollBeginBoxId)
        val rowIndex = boxIndex / columnCount + 1
        val currentDisplayRectF = getRowDisplayRectF(rowIndex) ?: return null
        val adjustedTargetRectF = getTargetDisplayRectF(currentDisplayRectF)

        if (currentDisplayRectF.height() <= viewport.height()) {
            adjustedTargetRectF.alignCenterVertical(currentDisplayRectF)
        } else {
            adjustedTargetRectF.topAlign(currentDisplayRectF)
        }

        val result = RxScrollerArgs()
        result.startX = viewport.box.left
        result.startY = viewport.box.top
        result.velocityX = 0f

        adjustedTargetRectF.offset(0f, -viewport.height())
        adjustedTargetRectF.top = Math.min(result.startY, adjustedTargetRectF.top)
        result.limitRect = adjustedTargetRectF
        val velocityYForTargetPage = boxFlingArgs.velocityY
        val distance = result.limitRect.bottom - viewport.box.top
        // The fling velocity is kept only if it is at least the automatic velocity for the
        // distance.
        result.velocityY = Math.max(velocityYForTargetPage, getAutoScrollToNewBoxVelocityValue(distance))
        result.frictionY = autoScrollToNewBoxFriction
        result.flingActionType = RxScrollerArgs.FlingActionType.NEXT_SCREEN
        return result
    }

    /**
     * Targets the row before the fling's start page, centred if it fits and bottom-aligned if not,
     * so a tall row shows its end. The limit's top is the target top, and its bottom is raised to
     * the start. For example, start 1800 with previous row 1000..1800 gives a limit of 1000..1800
     * and a distance of 800. The velocity is negated for the upward direction. Returns null before
     * the first row.
     */
    private fun createPrevScreenScrollerArgs(boxFlingArgs: BoxFlingArgs): RxScrollerArgs? {
        val boxIndex = boxIdIndexedList.indexOfId(boxFlingArgs.scrollBeginBoxId)
        val rowIndex = boxIndex / columnCount - 1
        val currentDisplayRectF = getRowDisplayRectF(rowIndex) ?: return null
        val adjustedTargetRectF = getTargetDisplayRectF(currentDisplayRectF)

        if (currentDisplayRectF.height() <= viewport.height()) {
            adjustedTargetRectF.alignCenterVertical(currentDisplayRectF)
        } else {
            adjustedTargetRectF.bottomAlign(currentDisplayRectF)
        }

        val result = RxScrollerArgs()
        result.startX = viewport.box.left
        result.startY = viewport.box.top
        result.velocityX = 0f
        adjustedTargetRectF.bottom = Math.max(result.startY, adjustedTargetRectF.bottom)
        result.limitRect = adjustedTargetRectF

        val direction = boxFlingArgs.velocityY
        val velocityYForTargetPage = Math.abs(direction)

        val distance = viewport.box.top - result.limitRect.top
        result.velocityY = -Math.max(velocityYForTargetPage, getAutoScrollToNewBoxVelocityValue(distance))
        result.frictionY = autoScrollToNewBoxFriction
        result.flingActionType = RxScrollerArgs.FlingActionType.PREV_SCREEN
        return result
    }

    /**
     * The limit is the passed rect itself, so the caller's rect changes too. Its top becomes the
     * target bottom minus the viewport height. For example, a target of 700..1500 with height 800
     * gives a top of 700; a start of 800 then gives a distance of 100, scrolled upward.
     */
    private fun createReboundBottomScrollArgs(targetRectF: RectF): RxScrollerArgs {
        val result = RxScrollerArgs()
        result.startX = viewport.box.left
        result.startY = viewport.box.top
        result.velocityX = 0f
        result.limitRect = targetRectF
        result.limitRect.top = result.limitRect.bottom - viewport.height()
        val distance = result.startY - result.limitRect.top
        result.velocityY = -getAutoScrollToNewBoxVelocityValue(distance)
        result.frictionY = reboundToCurrentBoxInfoFriction
        return result
    }

    /**
     * Shifting the target up by its own height puts its bottom at the old target top, so the
     * distance is the start Y minus the target top.
     */
    private fun createReboundTopScrollArgs(targetRectF: RectF): RxScrollerArgs {
        val result = RxScrollerArgs()
        result.startX = viewport.box.left
        result.startY = viewport.box.top
        result.velocityX = 0f
        result.limitRect = targetRectF
        result.limitRect.offset(0f, -result.limitRect.height())
        val distance = result.startY - result.limitRect.bottom
        result.velocityY = getAutoScrollToNewBoxVelocityValue(distance)
        result.frictionY = reboundToCurrentBoxInfoFriction
        return result
    }

    /**
     * Horizontal counterpart of the top rebound: the shifted limit's right edge is the old target
     * left, and the distance is the start X minus that edge.
     */
    private fun createReboundLeftScrollArgs(targetRectF: RectF): RxScrollerArgs {
        val result = RxScrollerArgs()
        result.startX = viewport.box.left
        result.startY = viewport.box.top
        result.velocityY = 0f
        result.limitRect = targetRectF
        result.limitRect.offset(-result.limitRect.width(), 0f)
        val distance = result.startX - result.limitRect.right
        result.velocityX = getAutoScrollToNewBoxVelocityValue(distance)
        result.frictionX = reboundToCurrentBoxInfoFriction
        return result
    }

    /**
     * The limit's left becomes the target right minus the viewport width, which is the target's
     * own left because the target has viewport width. The velocity is negated.
     */
    private fun createReboundRightScrollArgs(targetRectF: RectF): RxScrollerArgs {
        val result = RxScrollerArgs()
        result.startX = viewport.box.left
        result.startY = viewport.box.top
        result.velocityY = 0f
        result.limitRect = targetRectF
        result.limitRect.left = result.limitRect.right - viewport.width()
        val distance = result.startX - result.limitRect.left
        result.velocityX = -getAutoScrollToNewBoxVelocityValue(distance)
        result.frictionX = reboundToCurrentBoxInfoFriction
        return result
    }

    /**
     * Limits the viewport's top-left corner within the current row by shrinking the row's right
     * and bottom by the viewport size. For example, row 0..1200 x 0..1600 with viewport 1000x800
     * gives 0..200 x 0..800. Without a current row, the whole-document limit and the default
     * action type remain.
     */
    private fun createContinuousScrollCurrentScrollerArgs(boxFlingArgs: BoxFlingArgs): RxScrollerArgs {
        log("create continuous fling in current display rect")
        val result = createContinuousFlingScrollerArgs(boxFlingArgs)
        getCurrentRowDisplayRectF()?.let {
            val limitRect = it.copy()
            limitRect.bottom = limitRect.bottom - viewport.height()
            limitRect.right = limitRect.right - viewport.width()
            result.limitRect = limitRect
            result.flingActionType = RxScrollerArgs.FlingActionType.CONTINUOUS_SCROLL_IN_CURRENT_SCREEN
        }
        return result
    }

    /**
     * The dominant axis wins. On the other axis, Float.MAX_VALUE friction locks motion and
     * isRestoreScrollBegin puts its start back at the scroll begin. For example, vx 3000 with vy
     * 500 becomes a horizontal fling.
     */
    private fun createContinuousFlingScrollerArgs(boxFlingArgs: BoxFlingArgs): RxScrollerArgs {
        val result = RxScrollerArgs()
        result.velocityX = boxFlingArgs.velocityX
        result.velocityY = boxFlingArgs.velocityY
        result.limitRect = viewportLimitRect.copy()
        if (Math.abs(boxFlingArgs.velocityX) > Math.abs(boxFlingArgs.velocityY)) {
            result.startX = viewport.box.left
            val startY = if (boxFlingArgs.isRestoreScrollBegin) boxFlingArgs.scrollBeginY else viewport.box.top
            result.startY = startY
            result.frictionX = 1f
            result.frictionY = Float.MAX_VALUE
        } else {
            result.startX =
                if (boxFlingArgs.isRestoreScrollBegin) boxFlingArgs.scrollBeginX else viewport.box.left
            result.startY = viewport.box.top
            result.frictionX = Float.MAX_VALUE
            result.frictionY = 1f
        }
        return result
    }

    override fun createRxScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        // Rows on screen are counted before anything moves, for the single-row check below.
        val visibleBoxes = visibleContainerBoxes()
        val currentDisplayRectF = getCurrentRowDisplayRectF() ?: return createContinuousScrollCurrentScrollerArgs(args)

        val direction = args.velocityY
        // userVelocity holds the horizontal distance moved since the scroll began, and
        // pageScrollDistance holds the vertical one.
        val userVelocity = Math.abs(viewport.left() - args.scrollBeginX)
        val pageScrollDistance = Math.abs(viewport.top() - args.scrollBeginY)
        val edgeCheck = isAtVerticalPageTurnEdge(
            currentDisplayRectF
        )

        val pageTurnIntent = resolveVerticalFlingPageTurnIntent(
            VerticalFlingPageTurnIntentArgs(
                direction,
                args.velocityX,
                pageScrollDistance,
                userVelocity,
                edgeCheck.atBottom,
                edgeCheck.atTop,
            ),
        )
        val towardNextBox = pageTurnIntent.towardNext
        val towardPrevBox = pageTurnIntent.towardPrev

        // Stays within the row when at most one row shows, the row is meaningfully taller than the
        // viewport, the viewport lies fully inside the row vertically, and the edge check does not
        // ask for a page turn.
        if (
            visibleBoxes.size <= 1 &&
            hasMeaningfulScrollableOverflow(currentDisplayRectF.height(), viewport.height()) &&
            viewport.bottom() <= currentDisplayRectF.bottom &&
            viewport.top() >= currentDisplayRectF.top &&
            !shouldFlingPageTurnAtCurrentScreenEdge(
                FlingPageTurnEdgeCheckArgs(
                    towardNextBox,
                    towardPrevBox,
                    edgeCheck.atBottom,
                    edgeCheck.atTop,
                ),
            )
        ) {
            log("continuous fling in current display rect")
            return createContinuousScrollCurrentScrollerArgs(args)
        }

        // Next or previous builders return null when there is no such row; the resolver below
        // receives whatever came out.
        val result = if (towardNextBox) {
            log("next screen")
            createNextScreenScrollerArgs(args)
        } else if (towardPrevBox) {
            log("prev screen")
            createPrevScreenScrollerArgs(args)
        } else {
            log("rebound screen")
            createReboundCurrentScreenScrollerArgs()
        }

        // The resolver gets the candidate plus callbacks for an instant turn, a rebound and an
        // in-row continuous scroll; which one it uses is decided inside
        // resolvePageTurnTransitionScrollerArgs.
        val pageTurnResolvedResult = resolvePageTurnTransitionScrollerArgs(
            PageTurnTransitionScrollerResolveArgs(
                result,
                { applyInstantPageTurnByIntent(args, pageTurnIntent) },
                { createReboundCurrentScreenScrollerArgs() },
                { createContinuousScrollCurrentScrollerArgs(args) },
            ),
        )

        if (DEBUG_LOG) {
            log("userVelocity = $direction, minFlingVelocity = $minFlingVelocity, scrollArgs = ${pageTurnResolvedResult.debugString}")
        }
        return pageTurnResolvedResult
    }

    /**
     * Applies the turn immediately in the direction of the intent; returns false when the intent
     * has no direction.
     */
    private fun applyInstantPageTurnByIntent(
        boxFlingArgs: BoxFlingArgs,
        pageTurnIntent: FlingPageTurnIntentResult,
    ): Boolean {
        return when {
            pageTurnIntent.towardNext -> applyInstantNextScreen(boxFlingArgs)
            pageTurnIntent.towardPrev -> applyInstantPrevScreen(boxFlingArgs)
            else -> false
        }
    }

    /**
     * Jumps to the first page of the following row; for example, start page 3 leads to page 4.
     * Returns false when the start page is unknown or its row is the last one.
     */
    private fun applyInstantNextScreen(boxFlingArgs: BoxFlingArgs): Boolean {
        val boxIndex = boxIdIndexedList.indexOfId(boxFlingArgs.scrollBeginBoxId).takeIf { it >= 0 } ?: return false
        val nextCurrentContainer = boxIdIndexedList.getOrNull(((boxIndex / columnCount) + 1) * columnCount) ?: return false
        return scrollTo(nextCurrentContainer.id)
    }

    /**
     * Places the viewport at once where createPrevScreenScrollerArgs would animate to: centred on
     * the previous row, or bottom-aligned when that row is taller. For example, start page 2 leads
     * to row 0, page 0. Returns false on the first row or for an unknown start page.
     */
    private fun applyInstantPrevScreen(boxFlingArgs: BoxFlingArgs): Boolean {
        val boxIndex = boxIdIndexedList.indexOfId(boxFlingArgs.scrollBeginBoxId).takeIf { it >= 0 } ?: return false
        val rowIndex = boxIndex / columnCount - 1
        if (rowIndex < 0) {
            return false
        }
        val targetBoxInfo = boxIdIndexedList.getOrNull(rowIndex * columnCount) ?: return false
        val currentDisplayRectF = getRowDisplayRectF(rowIndex) ?: return false
        firstVisibleIndex = rowIndex * columnCount
        viewport.id = targetBoxInfo.id
        currentBoxId = targetBoxInfo.id

        val adjustedTargetRectF = getTargetDisplayRectF(currentDisplayRectF)
        if (currentDisplayRectF.height() <= viewport.height()) {
            adjustedTargetRectF.alignCenterVertical(currentDisplayRectF)
        } else {
            adjustedTargetRectF.bottomAlign(currentDisplayRectF)
        }
        viewport.box.alignOrigin(adjustedTargetRectF)
        updateFirstVisiblePage()
        return true
    }


    /**
     * Static entry points for callers outside the class; two of them expose private scroller
     * builders.
     */
    companion object {
        @JvmStatic
        fun mapBoxInfo(boxInfo: BoxInfo): String = boxInfo.id

        // the fallback of createRxScrollerArgs
        @JvmStatic
        fun createScrollerArgs(manager: VDualBoxManager, args: BoxFlingArgs): RxScrollerArgs = manager.createContinuousScrollCurrentScrollerArgs(args)

        // the rebound of createRxScrollerArgs
        @JvmStatic
        fun reboundCurrentScreenArgsFor(manager: VDualBoxManager): RxScrollerArgs? = manager.createReboundCurrentScreenScrollerArgs()
    }
}
