/*
 * Manages a viewport that shows one box at a time out of an id-indexed list, the one at
 * firstVisibleIndex, and keeps the viewport clamped to that box. The scale is tracked relative to
 * the box's fit scale. Gestures arrive as matrices: toBoxManagerViewArgs turns one into a clamped
 * scale and viewport origin, and applyMatrix applies that through setScale and scrollTo before
 * clamping again. Scroll, resize and data paths end in updateFirstVisiblePage, which clamps via
 * limitAndCenter and then rebuilds boundingRect and viewportLimitRect. visibleBoxes also sets
 * currentBoxId, currentMinScale and the stored box's visible rect, and several methods call it
 * only for those effects.
 */
package com.vallezo.android.sdk.geometry.boxmanager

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
import com.vallezo.android.sdk.geometry.data.BoxFlingArgs
import com.vallezo.android.sdk.geometry.data.BoxInfo
import com.vallezo.android.sdk.geometry.data.BoxManagerViewArgs
import com.vallezo.android.sdk.geometry.data.PageFlowDirection
import com.vallezo.android.sdk.geometry.extension.alignOrigin
import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.extension.limitAndCenterIf
import com.vallezo.android.sdk.geometry.extension.resize
import com.vallezo.android.sdk.geometry.extension.scaleRect
import com.vallezo.android.sdk.geometry.extension.unionOrCopy
import com.vallezo.android.sdk.rx.RxScrollerArgs
import com.vallezo.android.sdk.utils.CollectionUtils
import com.vallezo.android.sdk.utils.MathUtils

import kotlin.math.abs

import range.DisplayScaleRange

class SinglePageBoxManager : BoxManager() {

    /**
     * Ratio of the viewport's actual scale to currentMinScale, the box's fit scale; initScale
     * keeps it at or above minDisplayScale.
     */
    private var currentDisplayScale = 1.0f

    override val pageFlowDirection: PageFlowDirection = PageFlowDirection.NOT_APPLICABLE

    override fun isEnabledContinuousScroll(): Boolean = false

    /**
     * Every fling here is built as a scroll inside the current box, whatever the args request.
     */
    override fun createRxScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        return createContinuousScrollCurrentScrollerArgs(args)
    }

    /**
     * The axis with the larger absolute velocity gets friction 1 and the other gets
     * Float.MAX_VALUE; equal velocities take the vertical branch. On the other axis the start may
     * be restored to the scroll-begin position.
     */
    private fun createContinuousFlingScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        val scrollerArgs = RxScrollerArgs()
        scrollerArgs.velocityX = args.velocityX
        scrollerArgs.velocityY = args.velocityY
        scrollerArgs.limitRect = viewportLimitRect.copy()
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
     * When there is a current box, the limit becomes that box with right and bottom pulled in by
     * the viewport size, so it bounds the viewport's top-left corner. For example, a box spanning
     * 0..1000 with a 400-wide viewport gives a left range of 0..600. Without a box the viewport
     * limit rect and the default fling type stay.
     */
    private fun createContinuousScrollCurrentScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        log("create continuous fling in current display rect")
        val scrollerArgs = createContinuousFlingScrollerArgs(args)
        getCurrentDisplayRectF()?.let { rect ->
            scrollerArgs.limitRect = rect.copy().apply {
                bottom -= viewport.height()
                right -= viewport.width()
            }
            scrollerArgs.flingActionType = RxScrollerArgs.FlingActionType.CONTINUOUS_SCROLL_IN_CURRENT_SCREEN
        }
        return scrollerArgs
    }

    override fun currentDisplayScale(): Float = currentDisplayScale

    /**
     * Temporarily moves and rescales the viewport to the requested view args, gathers the visible
     * box, then restores the viewport, index, fit scale and box id in finally. This makes the call
     * a query even if it throws.
     */
    override fun collectVisibleBoxList(viewArgs: BoxManagerViewArgs): List<BoxInfo> {
        val cacheViewport = viewport.copy()
        val cacheFirstVisibleIndex = firstVisibleIndex
        val cacheFirstVisiblePageScale = currentMinScale
        val cacheCurrentPageId = currentBoxId
        val visibleBoxList = ArrayList<BoxInfo>()
        try {
            // Ratio handed to scaleRect, for example actualScale 2 and a target scale of 4 give
            // 0.5.
            val displayRectFScaleMultiple = cacheViewport.actualScale / viewArgs.scale
            viewport.box.offsetTo(viewArgs.viewportLeft, viewArgs.viewportTop)
            viewport.box.scaleRect(displayRectFScaleMultiple)
            updateFirstVisiblePage()
            visibleBoxList.addAll(visibleBoxes())
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            // Reassigns the untouched copy, because the live viewport's box was moved and scaled
            // above.
            viewport = cacheViewport
            firstVisibleIndex = cacheFirstVisibleIndex
            currentMinScale = cacheFirstVisiblePageScale
            currentBoxId = cacheCurrentPageId
        }
        // This runs after the restore, so the visible rects are measured against the restored
        // viewport.
        return convertToVisibleBoxList(visibleBoxList)
    }

    override fun convertToVisibleBoxList(list: List<BoxInfo>): List<BoxInfo> {
        list.forEach {
            updateToVisibleBox(it)
        }
        return list
    }

    /**
     * Only the neighbour at firstVisibleIndex + 1 is considered; it is copied so the stored box
     * keeps its visible rect, and an index out of range yields an empty list.
     */
    override fun collectNextViewportVisibleBoxList(): List<BoxInfo> =
            boxIdIndexedList.getOrNull(firstVisibleIndex + 1)?.copy()?.also {
                updateToVisibleBox(it)
            }?.let { listOf(it) } ?: emptyList()

    override fun collectPrevViewportVisibleBoxList(): List<BoxInfo> =
            boxIdIndexedList.getOrNull(firstVisibleIndex - 1)?.copy()
                    ?.also { updateToVisibleBox(it) }
                    ?.let { listOf(it) }
                    ?: emptyList()

    /**
     * Only the current box is tested; a copy is returned when it intersects the given rect.
     */
    override fun collectIntersectsVisibleBoxList(documentRectF: RectF): List<BoxInfo> {
        val result = mutableListOf<BoxInfo>()
        boxIdIndexedList.getOrNull(firstVisibleIndex)?.run {
            if (RectF.intersects(documentRectF, box)) {
                result += this.copy().also(::updateToVisibleBox)
            }
        }
        return result
    }

    /**
     * The view args must be computed before setScale, because they read currentDisplayScale and
     * currentMinScale, which setScale rewrites. With a visible box, the viewport is aligned to
     * that box and offset by the negated left and top of its matrix-mapped visible rect.
     */
    override fun applyMatrix(gestureDeltaMatrix: Matrix, displayScaleRange: DisplayScaleRange) {
        val pair = getFirstVisibleBoxInfoWithMatrix(gestureDeltaMatrix)
        val boxManagerViewArgs = toBoxManagerViewArgs(gestureDeltaMatrix, displayScaleRange)
        setScale(boxManagerViewArgs.scale)
        if (pair == null) {
            scrollTo(boxManagerViewArgs.viewportLeft, boxManagerViewArgs.viewportTop)
        } else {
            scrollTo(pair.id, -pair.visibleRect.left, -pair.visibleRect.top)
        }
        // Called for its side effects of refreshing currentBoxId, currentMinScale and the visible
        // rect.
        updateCurrentBoxId()
        limitAndCenterCurrentDisplayRectF()
        updateFirstVisiblePage()
    }

    override fun scrollBy(dx: Float, dy: Float): BoxManager {
        viewport.offset(dx, dy)
        updateFirstVisiblePage()
        return this
    }

    override fun scrollTo(x: Float, y: Float): BoxManager {
        viewport.box.offsetTo(x, y)
        updateFirstVisiblePage()
        return this
    }

    /**
     * currentMinScale is first recomputed for the current box. For example, a fit scale of 0.5 and
     * a requested scale of 0.4 give 0.8, which is below 1, so the display scale becomes 1 and
     * actualScale becomes 0.5. A request of 1.0 gives 2 and keeps 1.0.
     */
    override fun initScale(scale: Float) {
        updateCurrentMinScale(currentBoxId)
        currentDisplayScale = scale / currentMinScale
        val minDisplayScale = minDisplayScale()
        if (currentDisplayScale < minDisplayScale) {
            currentDisplayScale = minDisplayScale
            viewport.actualScale = minDisplayScale * currentMinScale
        } else {
            viewport.actualScale = scale
        }
        // Boxes get the same scale as the viewport, including when it was raised.
        onScaleChanged(viewport.actualScale)
    }

    private fun getCurrentDisplayRectF(): RectF? = currentOrFirstBoxInfo?.box?.let { it.copy() }

    /**
     * mapRect rewrites the stored box's visibleRect in place, since visibleBoxes returns the
     * stored instance.
     */
    private fun getFirstVisibleBoxInfoWithMatrix(matrix: Matrix): BoxInfo? =
            visibleBoxes().firstOrNull()?.also { matrix.mapRect(it.visibleRect) }

    /**
     * With a current box, the horizontal limits come from that box while the vertical limits stay
     * from viewportLimitRect and boundingRect. Without one, both rects are used as they are.
     */
    private fun limitAndCenter() {
        val rect = getCurrentDisplayRectF()
        if (rect == null) {
            viewport.box.limitAndCenterIf(viewportLimitRect, boundingRect)
        } else {
            val limitRectF = viewportLimitRect.copy()
            limitRectF.left = rect.left
            limitRectF.right = rect.right
            val boundingRectF = boundingRect.copy()
            boundingRectF.left = rect.left
            boundingRectF.right = rect.right
            viewport.box.limitAndCenterIf(limitRectF, boundingRectF)
        }
    }

    private fun limitAndCenterCurrentDisplayRectF() {
        getCurrentDisplayRectF()?.let { rect ->
            viewport.box.limitAndCenterIf(rect, rect)
        }
    }

    /**
     * All boxes get the same scale, so boundingRect must be rebuilt afterwards.
     */
    private fun onScaleChanged(scale: Float) {
        boxIdIndexedList.forEach { it.setScale(scale) }
        updatePagesBoundingRect()
    }

    private fun updateCurrentBoxId() {
        visibleBoxes()
    }

    /**
     * Clamp first so the bounding and limit rects are built from the viewport's final position.
     */
    private fun updateFirstVisiblePage() {
        limitAndCenter()
        updatePagesBoundingRect()
    }

    /**
     * Falls back to the first box when the id is unknown, and returns with nothing changed when
     * the list is empty. A copy is scaled, so the stored box keeps its scale.
     */
    override fun updateCurrentMinScale(pageId: String) {
        val firstVisibleBoxInfo =
                boxIdIndexedList.getWithId(pageId)
                        ?: boxIdIndexedList.firstOrNull()
                        ?: return
        val pageInfo = firstVisibleBoxInfo.copy()
        pageInfo.scaleToViewportWithAspectScaleCheck(effectiveLayoutViewport())
        currentMinScale = pageInfo.actualScale
        currentBoxId = pageInfo.id
    }

    override fun updateDataAndApplyScale(boxList: List<BoxInfo>) {
        setData(boxList)
        applyScalePreservingDisplayScale()
        updateFirstVisiblePage()
    }

    /**
     * Finds the translation that brings the gesture's viewport back inside the current box at the
     * matrix scale, and returns the matrix unchanged when there is no box. Only MSCALE_X is read,
     * and it is used for both axes.
     */
    override fun loadReboundMatrix(matrix: Matrix): Matrix {
        val document = getCurrentDisplayRectF() ?: return matrix
        val pageRectF = document.copy()
        val cacheViewportRectF = viewport.box.copy()
        val viewportRectF = document.copy()
        val values = FloatArray(9)
        matrix.getValues(values)
        val scale = values[Matrix.MSCALE_X]
        val transX = -values[Matrix.MTRANS_X]
        val transY = -values[Matrix.MTRANS_Y]
        // For example, a viewport left of 100, scale 2 and MTRANS_X of -50 give 2*100 + 50 = 250.
        val realViewportLeft = cacheViewportRectF.left * scale + transX
        val realViewportTop = cacheViewportRectF.top * scale + transY
        cacheViewportRectF.offsetTo(realViewportLeft, realViewportTop)
        pageRectF.scaleRect(scale)
        viewportRectF.scaleRect(scale)
        cacheViewportRectF.limitAndCenterIf(pageRectF, viewportRectF)
        val reboundMatrix = Matrix(matrix)
        // Shifts by the opposite of the clamp's correction; if the clamp moved left from 250 to
        // 200, the matrix gains +50 in x.
        reboundMatrix.postTranslate(-(cacheViewportRectF.left - realViewportLeft), -(cacheViewportRectF.top - realViewportTop))
        return reboundMatrix
    }

    /**
     * Replaces the list contents only; firstVisibleIndex and the scales are left for the caller to
     * refresh.
     */
    override fun setData(boxList: List<BoxInfo>) {
        boxIdIndexedList.clear()
        boxIdIndexedList.addAll(boxList)
    }

    override fun copyBoxList(): List<BoxInfo> = boxIdIndexedList.map { it.copy() }

    /**
     * A display scale of 1 means the box at its fit scale, so the box never shows smaller than
     * that.
     */
    fun minDisplayScale(): Float = 1f

    override fun setScale(scale: Float) {
        initScale(scale)
    }

    /**
     * Keeps the previous limit when the list is empty or firstVisibleIndex is out of range.
     */
    private fun updateLimitRect() {
        if (CollectionUtils.isNullOrEmpty(boxIdIndexedList)) {
            return
        }
        boxIdIndexedList.getOrNull(firstVisibleIndex)?.let { boxInfo ->
            viewportLimitRect = boxInfo.box.copy()
        }
    }

    /**
     * Starts from an empty rect and unions the visible boxes, of which there is at most one here;
     * then the limit rect follows the current box.
     */
    override fun updatePagesBoundingRect() {
        boundingRect.setEmpty()
        for (info in visibleBoxes()) {
            boundingRect = boundingRect.unionOrCopy(info.box)
        }
        updateLimitRect()
    }

    /**
     * Returns at most one box, the stored instance rather than a copy. It is empty when the list
     * is empty or the index is negative or past the end.
     */
    override fun visibleBoxes(): List<BoxInfo> {
        val result = mutableListOf<BoxInfo>()
        if (CollectionUtils.isNullOrEmpty(boxIdIndexedList)) {
            return result
        }
        if (firstVisibleIndex < 0) {
            return result
        }
        boxIdIndexedList.getOrNull(firstVisibleIndex)?.let { firstInfo ->
            result += firstInfo
            currentBoxId = firstInfo.id
            // Scale a copy so the stored box keeps its own scale
            firstInfo.copy().run {
                // The fit scale is measured against the viewport box copied as it is now.
                scaleToViewport(viewport.box.copy())
                currentMinScale = actualScale
                firstInfo.updateVisibleRect(viewport.box)
            }
        }
        return result
    }

    /**
     * Only sets the rect; it does not clamp or refresh derived state.
     */
    override fun setViewport(viewport: RectF): BoxManager {
        this.viewport.box.set(viewport)
        return this
    }

    override fun updateToVisibleBox(box: BoxInfo) {
        box.updateVisibleRect(viewport.box)
    }

    override fun pageCount(): Int = boxIdIndexedList.size

    override fun updateViewportSize(size: Size, resized: Boolean) {
        viewport.box.resize(size)
        updateLimitRect()
        updateFirstVisiblePage()
    }

    /**
     * Returns false for an unknown id. Otherwise the viewport's origin is aligned to the box and
     * then moved by dx and dy through scrollBy, which also clamps; dx = dy = 0 puts the viewport's
     * top-left on the box's.
     */
    override fun scrollTo(boxId: String, dx: Float, dy: Float): Boolean {
        val boxInfo = findBoxInfoByPageId(boxId) ?: return false
        firstVisibleIndex = indexOf(boxId)
        viewport.id = boxId
        viewport.box.alignOrigin(boxInfo.box)
        currentBoxId = boxId
        scrollBy(dx, dy)
        return true
    }

    override fun indexOf(id: String): Int = boxIdIndexedList.indexOfId(id)

    override fun alignCenter() {
        limitAndCenter()
    }

    /**
     * The gesture's scale and negated translation form a matrix whose x scale multiplies the
     * current display scale before it is clamped to the range. For example, 1.5 times 2 gives 3,
     * which an upper bound of 2.5 cuts to 2.5.
     */
    override fun toBoxManagerViewArgs(gestureDeltaMatrix: Matrix, displayScaleRange: DisplayScaleRange): BoxManagerViewArgs {
        val matrixValue = gestureDeltaMatrix.getMatrixValue()
        val viewportLeft = -matrixValue.getMatrixTransX()
        val viewportTop = -matrixValue.getMatrixTransY()
        val matrix = Matrix()
        matrix.setScale(matrixValue.getMatrixScaleX(), matrixValue.getMatrixScaleY())
        matrix.postTranslate(viewportLeft, viewportTop)
        val mirrorScale = matrix.getScaleX()
        val minDisplayScale = currentDisplayScale()
        val newDisplayScale = MathUtils.clamp(minDisplayScale * mirrorScale, displayScaleRange.lower, displayScaleRange.upper)
        val newScale = currentMinScale * newDisplayScale
        val newViewportRect = viewport.box.copy()
        val point = PointF(newViewportRect.left, newViewportRect.top)
        // The viewport's top-left is mapped through that matrix. For example, left 100, scale 2
        // and MTRANS_X of -30 give 100*2 + 30 = 230.
        matrix.mapSelfPoint(point)
        return BoxManagerViewArgs(newScale, point.x, point.y)
    }

}
