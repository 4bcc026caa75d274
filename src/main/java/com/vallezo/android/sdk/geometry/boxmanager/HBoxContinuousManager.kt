/*
 * Lays out every box in list order as one continuous horizontal strip and moves a viewport rect
 * over it, with boxes laid out in scaled units. A scale change lays each box out again, then
 * rebuilds the bounding rect, the vertical centering and the viewport limit rect. Each scroll
 * moves the viewport, clamps it to the limit rect and then searches for the first visible box.
 * visibleBoxes walks forward from that index and picks the box with the widest visible part as
 * current, which also resets currentMinScale. Gesture matrices become view args whose display
 * scale is clamped to a range and multiplied by currentMinScale.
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
import com.vallezo.android.sdk.geometry.data.BoxManagerViewArgs
import com.vallezo.android.sdk.geometry.data.HorizontalPageTurnAdvance
import com.vallezo.android.sdk.geometry.data.PageFlowDirection
import com.vallezo.android.sdk.geometry.extension.alignCenterVertical
import com.vallezo.android.sdk.geometry.extension.alignCenterVerticalIf
import com.vallezo.android.sdk.geometry.extension.alignOrigin
import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.extension.leftAlign
import com.vallezo.android.sdk.geometry.extension.limit
import com.vallezo.android.sdk.geometry.extension.moveToEnd
import com.vallezo.android.sdk.geometry.extension.resize
import com.vallezo.android.sdk.geometry.extension.rightAlign
import com.vallezo.android.sdk.geometry.extension.scaleRect
import com.vallezo.android.sdk.geometry.navigation.ViewportNavigationKind
import com.vallezo.android.sdk.geometry.navigation.ViewportNavigationSnapshot
import com.vallezo.android.sdk.geometry.navigation.ViewportScrollAxis
import com.vallezo.android.sdk.geometry.navigation.withIntraPageNavigationFields
import com.vallezo.android.sdk.rx.RxScrollerArgs
import range.DisplayScaleRange
import com.vallezo.android.sdk.utils.MathUtils
import kotlin.math.abs

open class HBoxContinuousManager : BoxManager() {

    override val pageFlowDirection: PageFlowDirection = PageFlowDirection.HORIZONTAL

    /**
     * Both page-turn collectors pass this to viewportStepXForPageTurn; the previous collector
     * negates the step, so next and previous always shift the probe rect in opposite directions.
     */
    open var horizontalPageTurnAdvance: HorizontalPageTurnAdvance = HorizontalPageTurnAdvance.TOWARD_POSITIVE_X

    /**
     * Only the edge snapping at the end of search reads this flag.
     */
    private fun geometryRtlFlag(): Boolean {
        return isBoxGeometryRtl(layoutDirection)
    }

    /**
     * Scale is applied before the scroll because setScale rebuilds the bounding and limit rects,
     * which scrollTo then clamps against.
     */
    override fun applyMatrix(gestureDeltaMatrix: Matrix, displayScaleRange: DisplayScaleRange) {
        val viewArgs = toBoxManagerViewArgs(gestureDeltaMatrix, displayScaleRange)
        this.setScale(viewArgs.scale)
        this.scrollTo(viewArgs.viewportLeft, viewArgs.viewportTop)
    }

    /**
     * 按新的缩放重新横向排列所有box, 相邻box之间留出缩放后的间距.
     */
    private fun onScaleChanged(newScale: Float) {
        // Sums in Double so rounding does not build up over many pages. Example: gap 10 at scale 2
        // gives 20, so widths 100 and 120 become [0,100] and [120,240].
        val gap: Double = gapWithScale().toDouble()
        var totalWidth = 0.0
        this.boxIdIndexedList.forEachIndexed { index, boxInfo ->
            boxInfo.setScale(newScale)
            // The width is read after setScale, so it already reflects the new scale.
            val width: Double = boxInfo.width().toDouble()
            // The gap is added only between boxes, never before the first one.
            totalWidth += if (index > 0) gap else 0.0
            val left = totalWidth.toFloat()
            totalWidth += width
            boxInfo.box.left = left
            boxInfo.box.right = totalWidth.toFloat()
        }
        // The boxes have moved, so the bounding rect, the centering and the limit rect are all
        // derived again from their new positions.
        this.updatePagesBoundingRect()
    }

    private fun gapWithScale(): Float {
        return gap * viewport.actualScale
    }

    /**
     * Display scale is relative to the fit scale: actualScale 3 with currentMinScale 1.5 gives 2.
     */
    override fun currentDisplayScale(): Float {
        return viewport.actualScale / currentMinScale
    }

    /**
     * Clamps first, then centers vertically only when free movement is off.
     */
    private fun limitAndCenterVertical() {
        viewport.box.limit(viewportLimitRect)
        if (!enableFreeMovePaper) {
            viewport.box.alignCenterVerticalIf(boundingRect)
        }
    }

    override fun setScale(newScale: Float) {
        // An unchanged scale skips the relayout; initScale has no such check.
        if (viewport.actualScale == newScale) {
            return
        }
        viewport.actualScale = newScale
        this.onScaleChanged(newScale)
    }

    /**
     * 更新当前box的信息， 包括最小缩放等
     * @param currentBoxInfo 当前box
     * @param allInViewPortRect box在视区里显示的缩放比大小的rect
     * @param compareFunction 比较条件
     */
    private fun updateCurrentBoxInfo(
        currentBoxInfo: BoxInfo,
        allInViewPortRect: RectF,
        compareFunction: (RectF, RectF) -> Boolean
    ) {
        // Intersect mutates its receiver, so it works on a copy to keep the box's visibleRect
        // intact.
        val tmpAllInViewPort: RectF = currentBoxInfo.visibleRect.copy()

        // With no overlap against the viewport's zero-origin rect, the current winner stays
        // unchanged.
        val hasIntersect: Boolean = tmpAllInViewPort.intersect(this.viewport.toZeroOriginRoundRectF())
        if (!hasIntersect) {
            return
        }
        // When a box wins, it becomes current, currentMinScale is taken from a fitted copy, and
        // the winning rect is stored so later boxes are compared against it. Example: widths 300
        // and then 500 means the second box wins.
        if (compareFunction.invoke(tmpAllInViewPort, allInViewPortRect)) {
            this.currentBoxId = currentBoxInfo.id
            val box = currentBoxInfo.copy()
            // The fit is computed on a copy, so the real box keeps its scale.
            box.scaleToViewportWithAspectScaleCheck(effectiveLayoutViewport())
            this.currentMinScale = box.actualScale
            allInViewPortRect.set(tmpAllInViewPort)
        }
    }

    private fun updateFirstVisiblePage() {
        // Clamping comes before search so that search sees the constrained viewport.
        this.limitAndCenterVertical()
        this.search()
    }

    private fun updateLimitRect() {
        // Without free movement, the limit is exactly the bounding rect.
        this.viewportLimitRect = RectF(this.boundingRect)
        if (!enableFreeMovePaper) {
            return
        }
        // Expands by the viewport size on each side, then shrinks by 300: bounding width 1000 with
        // viewport width 400 gives -400..1400, then -100..1100.
        viewportLimitRect.inset(-viewport.box.width(), -viewport.box.height())
        viewportLimitRect.inset(300f, 300f)
    }

    override fun updateViewportSize(size: Size, updateMinScale: Boolean) {
        viewport.box.resize(size)
        if (updateMinScale) {
            // An empty or unknown id falls back to the first box inside updateCurrentMinScale,
            // provided the lookup returns null.
            this.updateCurrentMinScale(currentBoxId ?: "")
        }
        this.updateLimitRect()
        this.updateFirstVisiblePage()
    }

    /**
     * 搜索当前视图下,应该显示的boxList
     */
    private fun search() {
        // Reset first; if nothing is found or snapped below, the index stays -1 and visibleBoxes
        // returns an empty list.
        this.firstVisibleIndex = -1
        if (this.boxIdIndexedList.size <= 0) {
            return
        }
        val gap: Float = this.gapWithScale()
        var posResult: Int
        for (i in 0 until this.boxIdIndexedList.size) {
            val box: BoxInfo = this.boxIdIndexedList[i]
            // The first box for which horCheck returns 0 is taken as the first visible box.
            posResult = box.horCheck(viewport, gap)
            if (posResult == 0) {
                this.firstVisibleIndex = i
                viewport.id = box.id
                return
            }
        }

        // No box matched: snap the viewport to the first or last box it has moved beyond
        val geometryRtlFlag = this.geometryRtlFlag()
        val firstBox: BoxInfo = this.boxIdIndexedList.first()
        // In left-to-right geometry, a viewport that lies entirely before the first box snaps its
        // left edge to that box; RTL mirrors this with right edges.
        if (!geometryRtlFlag) {
            if (this.viewport.right() < firstBox.left()) {
                this.firstVisibleIndex = 0
                viewport.id = firstBox.id
                viewport.box.leftAlign(firstBox.box)
                return
            }
        } else {
            if (this.viewport.left() > firstBox.right()) {
                this.firstVisibleIndex = 0
                viewport.id = firstBox.id
                viewport.box.rightAlign(firstBox.box)
                return
            }
        }

        // A viewport past the end snaps to the last box through moveToEnd, with the flag set for
        // RTL. If no case applies, firstVisibleIndex remains -1.
        val lastBox: BoxInfo = this.boxIdIndexedList.last()
        if (!geometryRtlFlag) {
            if (this.viewport.right() > lastBox.right()) {
                this.firstVisibleIndex = this.boxIdIndexedList.size - 1
                viewport.id = lastBox.id
                viewport.box.moveToEnd(lastBox.box, false)
                return
            }
        } else {
            if (this.viewport.left() < lastBox.left()) {
                this.firstVisibleIndex = this.boxIdIndexedList.size - 1
                viewport.id = lastBox.id
                viewport.box.moveToEnd(lastBox.box, true)
                return
            }
        }

    }
    /**
     * @return 有些显示了box被回收部分，要更新，保持知道有了box的完整的虚拟位置，但是显示的时候，显示一部分
     */
    override fun visibleBoxes(): List<BoxInfo> {

        val visibleBoxes = mutableListOf<BoxInfo>()
        // -1 means search found no visible box.
        if (this.firstVisibleIndex < 0) {
            return visibleBoxes
        }
        val gap: Float = this.gapWithScale()
        val compareRect: RectF = RectF()
        // The scan stops at the first box whose horCheck is non-zero, so the result is a
        // contiguous run starting at firstVisibleIndex.
        for (i in this.firstVisibleIndex until this.boxIdIndexedList.size) {
            val box: BoxInfo = this.boxIdIndexedList[i]
            val comparePos: Int = box.horCheck(this.viewport, gap)
            if (comparePos != 0) {
                break
            }
            // Only a copy receives the visible rect; the stored boxes are left untouched.
            val visibleBox: BoxInfo = box.copy()
            visibleBox.updateVisibleRect(this.viewport.box)
            // A box that passes horCheck but does not intersect is skipped without ending the
            // scan.
            if (box.intersect(viewport)) {
                visibleBoxes.add(visibleBox)
                // compareRect starts empty with width 0, so the first box with positive visible
                // width wins at first. The lambda is the same test as compareRects.
                updateCurrentBoxInfo(visibleBox, compareRect) { current, last ->
                    current.width() > last.width()
                }
            }
        }
        return visibleBoxes
    }

    override fun scrollTo(x: Float, y: Float): BoxManager {
        // An absolute move, followed by clamping and search.
        viewport.offsetTo(x, y)
        this.updateFirstVisiblePage()
        return this
    }

    override fun scrollTo(boxId: String, scrollX: Float, scrollY: Float): Boolean {
        // An unknown id returns false and leaves the viewport untouched.
        val posObj = this.boxIdIndexedList.getIndexElementPairWithId(boxId)
        if (posObj == null) {
            return false
        }
        this.firstVisibleIndex = posObj.first
        viewport.id = boxId
        val searchedBox = posObj.second
        // Aligns to the box origin, then applies the offset. scrollBy re-runs clamping and search,
        // so the index set above may be replaced.
        viewport.box.alignOrigin(searchedBox.box)
        this.scrollBy(scrollX, scrollY)
        return true
    }

    private fun alignCenter(boxList: List<BoxInfo>, alignRect: RectF) {
        // Centers each box vertically in alignRect and refreshes its children's display rects.
        for (box in boxList) {
            box.box.alignCenterVertical(alignRect)
            box.updateChildrenDisplayRectF()
        }
    }
    override fun initScale(initScale: Float) {
        // Always lays out again, even when the scale is unchanged.
        viewport.actualScale = initScale
        this.onScaleChanged(initScale)
    }

    override fun indexOf(id: String): Int {
        return boxIdIndexedList.indexOfId(id)
    }

    override fun scrollBy(dx: Float, dy: Float): BoxManager {
        // A relative move; clamping and search run the same way as in scrollTo.
        viewport.offset(dx, dy)
        this.updateFirstVisiblePage()
        return this
    }

    override fun isEnabledContinuousScroll(): Boolean {
        return true
    }

    override fun collectNextViewportVisibleBoxList(): List<BoxInfo> {
        // Probes a copy shifted by one page-turn step; the real viewport does not move.
        val newRect: RectF = viewport.box.copy()
        val shiftX: Float =
            viewportStepXForPageTurn(horizontalPageTurnAdvance, newRect.width())
        newRect.offset(shiftX, 0f)
        return collectIntersectsVisibleBoxList(newRect)
    }

    override fun collectPrevViewportVisibleBoxList(): List<BoxInfo> {
        val newRect: RectF = viewport.box.copy()
        val shiftX: Float =
            viewportStepXForPageTurn(horizontalPageTurnAdvance, newRect.width())
        newRect.offset(-shiftX, 0f)
        return collectIntersectsVisibleBoxList(newRect)
    }

    override fun pageCount(): Int = boxIdIndexedList.size

    override fun collectIntersectsVisibleBoxList(documentRectF: RectF): List<BoxInfo> {
        val list = mutableListOf<BoxInfo>()
        // The first pass finds the first box that intersects the rect.
        var startIndex = -1
        for ((index, box) in boxIdIndexedList.withIndex()) {
            if (RectF.intersects(documentRectF, box.box)) {
                startIndex = index
                break
            }
        }
        if (startIndex < 0) {
            return list
        }
        // The second pass collects the contiguous run until the first box that misses. Example: a
        // rect covering boxes 2 and 3 returns copies of those two. It relies on the list being
        // ordered along x, as onScaleChanged lays it out.
        for (idx in startIndex until boxIdIndexedList.size) {
            val box = boxIdIndexedList[idx]
            if (!RectF.intersects(documentRectF, box.box)) {
                break
            }
            val visibleBox = box.copy()
            updateToVisibleBox(visibleBox)
            list.add(visibleBox)
        }
        return list
    }

    override fun copyBoxList(): List<BoxInfo> {
        return boxIdIndexedList.map { it.copy() }.toMutableList()
    }

    override fun setViewport(viewport: RectF) :BoxManager{
        // Unlike scrollTo, this neither clamps nor runs search.
        this.viewport.box.set(viewport)
        return this
    }

    override fun setData(boxList: List<BoxInfo>) {
        // Replaces the list without laying it out; updateDataAndApplyScale follows with scaling
        // and search.
        this.boxIdIndexedList.clear()
        this.boxIdIndexedList.addAll(boxList)
    }

    override fun alignCenter() {
        this.limitAndCenterVertical()
    }

    override fun updateToVisibleBox(box: BoxInfo) {
        box.updateVisibleRect(this.viewport.box)
    }

    override fun updatePagesBoundingRect() :Unit{
        this.boundingRect.setEmpty()
        // Ensures only the first NaN box found during a pass logs its trace; every NaN box still
        // logs a warning and is left out of the union.
        var last = true
        this.boxIdIndexedList.forEachIndexed {index, it->
            if (it.isNaNBox()) {
                Debug.w(
                    this.toSimpleNameString(),
                    "updatePagesBoundingRect, find NANBox, index = $index, ${it.debugString}"
                )
                if (last) {
                    last = false
                    it.logNaNTrace()
                }
            } else {
                // The first valid box seeds the rect, and later boxes are unioned in.
                if (this.boundingRect.isEmpty) {
                    this.boundingRect.set(it.box)
                } else {
                    this.boundingRect.union(it.box)
                }
            }
        }
        // Centering comes after the union so every box is centered in the full strip height, and
        // the limit rect is then derived from the new bounds.
        this.alignCenter(this.boxIdIndexedList, this.boundingRect)
        // update limit area
        this.updateLimitRect()
    }

    override fun isViewportFitsCurrentPage(pageBounds: RectF): Boolean {
        // Allows one unit of slack: a page 401 wide fits a viewport 400 wide.
        return pageBounds.width() <= this.viewport.width() + 1
    }

    /**
     * 有些手势不会真正改变viewport的位置， 只是整体更新box的位置， 所以把viewport当作一个不变的整体移动，
     * 得到约束后的位置，然后根据这个位置去修正matrixDelta.
     */
    override fun loadReboundMatrix(matrix: Matrix): Matrix {
        // Works on copies so manager state is untouched; only the corrected matrix is returned.
        val limitRect = this.viewportLimitRect.copy()
        val viewportRect = viewport.box.copy()
        val boundingRect = this.boundingRect.copy()
        // 直接复用这个方法获取matrix的移动和缩放值
        val values = FloatArray(9)
        matrix.getValues(values)
        // The X scale is used for both axes.
        val scaleX = values[Matrix.MSCALE_X]
        val transX = -values[Matrix.MTRANS_X]
        val transY = -values[Matrix.MTRANS_Y]
        // The translation is negated: with scale 2 and translation -50, left 100 maps to 100*2+50
        // = 250.
        val movedLeft = (viewportRect.left * scaleX) + transX
        val movedTop = (viewportRect.top * scaleX) + transY
        viewportRect.offsetTo(movedLeft, movedTop)

        // The limit and bounding rects are scaled to match the mapped viewport.
        limitRect.scaleRect(scaleX)
        boundingRect.scaleRect(scaleX)
        viewportRect.limit(limitRect)
        if (!enableFreeMovePaper) {
            viewportRect.alignCenterVerticalIf(boundingRect)
        }
        val rebound = Matrix(matrix)
        // Adds the negative of the clamp correction: if clamping moved left from 250 to 200, the
        // result translates by +50.
        rebound.postTranslate(-(viewportRect.left - movedLeft), -(viewportRect.top - movedTop))
        return rebound
    }

    override fun createRxScrollerArgs(
        args: BoxFlingArgs
    ): RxScrollerArgs {
        return RxScrollerArgs().apply {
            setVelocityX(args.velocityX)
            setVelocityY(args.velocityY)
            setLimitRect(viewportLimitRect.copy())
            // Picks the dominant fling axis. It gets friction 1, and the other axis gets
            // Float.MAX_VALUE. The start of the cross axis can be restored to where the scroll
            // began.
            if (abs(args.velocityX) > abs(args.velocityY)) {
                // scroll left or right, Swipe left or right
                setStartX(viewport.box.left)
                setStartY(if (args.isRestoreScrollBegin) args.scrollBeginY else viewport.box.top)
                setFrictionX(1f)
                setFrictionY(Float.MAX_VALUE)
            } else {
                setStartX(if (args.isRestoreScrollBegin) args.scrollBeginX else viewport.box.left)
                setStartY(viewport.box.top)
                setFrictionX(Float.MAX_VALUE)
                setFrictionY(1f)
            }
        }
    }

    /**
     * 列出修改后的box位置Rect
     * @param viewArgs 新的viewport值
     * @return 指定viewport中的boxList
     */
    override fun collectVisibleBoxList(viewArgs: BoxManagerViewArgs): List<BoxInfo> {
        // Saves state before the preview; finally restores the viewport and fields, so the method
        // leaves no lasting change to them. On an exception the trace is printed and a partial
        // list is returned.
        val originViewport = this.viewport.copy()
        val firstVisibleIndex = this.firstVisibleIndex
        val currentBoxId = this.currentBoxId
        val currentMinScale = this.currentMinScale
        val visibleBoxList: MutableList<BoxInfo> = mutableListOf()
        try {
            // Boxes are not laid out again; only the viewport is scaled, by the ratio of the
            // current scale to the target. Example: actual 2 and target 4 pass 0.5 to scaleRect.
            val viewportScale = this.viewport.actualScale / viewArgs.scale
            this.viewport.box.offsetTo(viewArgs.viewportLeft, viewArgs.viewportTop)
            this.viewport.box.scaleRect(
                viewportScale
            )
            this.updateFirstVisiblePage()
            visibleBoxList.addAll(this.visibleBoxes())
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            this.viewport = originViewport
            this.firstVisibleIndex = firstVisibleIndex
            this.currentMinScale = currentMinScale
            this.currentBoxId = currentBoxId
        }
        // Runs after the restore, so the visible rects are recomputed against the original
        // viewport.
        return this.convertToVisibleBoxList(visibleBoxList)
    }

    override fun convertToVisibleBoxList(list: List<BoxInfo>): List<BoxInfo> {
        list.forEach {
            this.updateToVisibleBox(it)
        }
        return list
    }

    override fun toBoxManagerViewArgs(gestureDeltaMatrix: Matrix, displayScaleRange: DisplayScaleRange): BoxManagerViewArgs {
        val matrixValue: FloatArray = gestureDeltaMatrix.getMatrixValue()
        // The translation is negated so the viewport moves opposite to the content.
        val transX = -matrixValue.getMatrixTransX()
        val transY = -matrixValue.getMatrixTransY()
        val matrix = Matrix()
        matrix.setScale(matrixValue.getMatrixScaleX(), matrixValue.getMatrixScaleY())
        matrix.postTranslate(transX, transY)
        // Example: display 1.5 times matrix scale 2 gives 3, clamped to an upper bound of 2.5;
        // with currentMinScale 0.8 the viewport scale is 2.0. The origin point is still mapped
        // with the unclamped matrix scale.
        var recalculatedDisplayScale = currentDisplayScale() * matrix.getScaleX()
        recalculatedDisplayScale = MathUtils.clamp(
            recalculatedDisplayScale, displayScaleRange.lower, displayScaleRange.upper
        )
        val viewportScale = recalculatedDisplayScale * currentMinScale
        val currentViewportRect = viewport.box.copy()
        val viewportPoint = PointF(currentViewportRect.left, currentViewportRect.top)
        matrix.mapSelfPoint(viewportPoint)
        return BoxManagerViewArgs(viewportScale, viewportPoint.x, viewportPoint.y)
    }

    override fun buildViewportNavigationSnapshot(): ViewportNavigationSnapshot {
        // Box list, viewport and limit rect are copied, so later changes do not alter the
        // snapshot.
        return withIntraPageNavigationFields(
            ViewportNavigationSnapshot(
                ViewportNavigationKind.CONTINUOUS_HORIZONTAL,
                this.copyBoxList(),
                this.viewport.box.copy(),
                this.viewportLimitRect.copy(),
                this.currentBoxId,
                ViewportScrollAxis.HORIZONTAL,
                1,
                0f,
                true
            )
        )
    }

    override fun updateCurrentMinScale(pageId: String) {
        // Falls back to the first box; an empty list leaves currentMinScale and currentBoxId
        // unchanged.
        var currentBoxInfo: BoxInfo? = boxIdIndexedList.getWithId(pageId)
        if (null == currentBoxInfo) {
            currentBoxInfo = boxIdIndexedList.firstOrNull()
        }
        if (null == currentBoxInfo) {
            return
        }
        val fitScaleBox = currentBoxInfo.copy()
        fitScaleBox.scaleToViewportWithAspectScaleCheck(effectiveLayoutViewport())
        currentMinScale = fitScaleBox.actualScale
        currentBoxId = fitScaleBox.id
    }

    override fun updateDataAndApplyScale(boxList: List<BoxInfo>) {
        // Order: replace the data, apply the scale, then clamp and search.
        this.setData(boxList)
        this.applyScalePreservingDisplayScale()
        this.updateFirstVisiblePage()
    }

    /**
     * Holds the same width comparison that visibleBoxes uses inline to choose the current box.
     */
    companion object {
        // the page with the wider visible part wins
        @JvmStatic
        fun compareRects(current: RectF, last: RectF): Boolean = current.width() > last.width()
    }
}
