/*
 * Lays out boxes on an open-ended grid keyed by row and column, with every cell sized like the
 * first box's origin rect times the viewport's actual scale. To find grid indices, the code
 * divides a rect's edges by that scaled cell size and then looks the indices up in table. setData
 * fills table, and ensureBoxInfo can add cells later through boxInfoCreator. Scrolling and scaling
 * change the shared viewport, and updateFirstVisiblePage then re-derives firstVisibleIndex, the
 * bounding rect and the clamped viewport. Collected lists are copies sorted row first, then
 * column, with visible rects snapped so neighbouring cells touch.
 */
package com.vallezo.android.sdk.geometry.boxmanager

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF

import com.vallezo.android.sdk.base.utils.Debug
import com.vallezo.android.sdk.base.utils.ResManager
import com.vallezo.android.sdk.data.Size
import com.vallezo.android.sdk.extension.area
import com.vallezo.android.sdk.extension.floor
import com.vallezo.android.sdk.extension.getMatrixScaleX
import com.vallezo.android.sdk.extension.getMatrixScaleY
import com.vallezo.android.sdk.extension.getMatrixTransX
import com.vallezo.android.sdk.extension.getMatrixTransY
import com.vallezo.android.sdk.extension.getMatrixValue
import com.vallezo.android.sdk.extension.getScaleX
import com.vallezo.android.sdk.extension.mapSelfPoint
import com.vallezo.android.sdk.extension.toSimpleNameString
import com.vallezo.android.sdk.geometry.data.BoxCellInfo
import com.vallezo.android.sdk.geometry.data.BoxFlingArgs
import com.vallezo.android.sdk.geometry.data.BoxInfo
import com.vallezo.android.sdk.geometry.data.BoxManagerViewArgs
import com.vallezo.android.sdk.geometry.data.PageFlowDirection
import com.vallezo.android.sdk.geometry.extension.alignCenterIf
import com.vallezo.android.sdk.geometry.extension.alignOrigin
import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.extension.limit
import com.vallezo.android.sdk.geometry.extension.resize
import com.vallezo.android.sdk.geometry.extension.scaleRect
import com.vallezo.android.sdk.rx.RxScrollerArgs
import com.vallezo.android.sdk.utils.MathUtils

import range.DisplayScaleRange

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToLong

/**
 * boxInfoCreator builds the BoxInfo for a cell that table lacks; createCell calls it and also
 * registers the result in boxIdIndexedList and boundingRect.
 */
internal class DraftBoxManager(val boxInfoCreator: (BoxCellInfo) -> BoxInfo): BoxManager() {

    /**
     * Fixed rect from -2.1474836E9 to 2.1474836E9 on both axes, returned by viewportLimitRect and
     * copied into fling args, so scrolling is not held to the boxes.
     */
    private val draftLimitRectF = RectF(
        -2.1474836E9f,
        -2.1474836E9f,
        2.1474836E9f,
        2.1474836E9f)

    override val pageFlowDirection = PageFlowDirection.UNCONSTRAINED

    /**
     * Maps each cell coordinate to its box, so lookups depend on BoxCellInfo equality; callers
     * that need a stable order sort with comparator rather than trusting insertion order.
     */
    val table: MutableMap<BoxCellInfo, BoxInfo> = LinkedHashMap()

    /**
     * Orders boxes row first, then column: (0,5) sorts before (1,0), and (2,1) before (2,3).
     */
    private val comparator = Comparator<BoxInfo> { info1, info2 ->
        val cmp = info1.rowIndex().compareTo(info2.rowIndex())
        return@Comparator if (cmp == 0) info1.columnIndex().compareTo(info2.columnIndex()) else cmp
    }

    /**
     * Always returns draftLimitRectF; assignments are discarded, so the limit cannot be changed
     * from outside.
     */
    override var viewportLimitRect: RectF
        get() = draftLimitRectF
        set(_) {
        }

    override fun isEnabledContinuousScroll(): Boolean {
        return true
    }

    /**
     * The matrix comes back unchanged, so no rebound correction is applied after a gesture.
     */
    override fun loadReboundMatrix(matrix: Matrix): Matrix {
        return matrix
    }

    /**
     * Scaled row height used to turn document Y values into row indices, e.g. origin height 800 at
     * scale 1.5 gives 1200.
     */
    private fun cellHeightWithScale(): Double {
        return firstCellOriginRect().height() * viewport.actualScale.toDouble()
    }

    private fun cellWidthWithScale(): Double {
        return firstCellOriginRect().width() * viewport.actualScale.toDouble()
    }

    /**
     * computeIfAbsent stores the created box in table, so a second call with the same indices
     * returns the same instance instead of creating another.
     */
    private fun ensureBoxInfo(rowIndex: Int, columnIndex: Int): BoxInfo {
        val cell = BoxCellInfo(rowIndex, columnIndex)
        return table.computeIfAbsent(cell) { createCell(this, cell, it) }
    }

    /**
     * Snaps each visible rect to a floored left and top with size taken from the box's width and
     * height, then places it against the previous entry so float rounding leaves no gaps. The list
     * must be sorted row first, since each rect is positioned from the one before it: after
     * (0,0,100,50), a same-row rect at (99.6,0.2) floors to (99,0) and is then moved to (100,0).
     */
    private fun ensureNotContainBlankRectList(list: List<BoxInfo>) {
        for (index in list.indices) {
            val boxInfo = list[index]

            val left = boxInfo.visibleRect.left.floor()
            val top = boxInfo.visibleRect.top.floor()
            val right = left + boxInfo.width().toInt()
            val bottom = top + boxInfo.height().toInt()
            boxInfo.visibleRect.set(left, top, right, bottom)

            val preBoxInfo = list.getOrNull(index - 1)
            if (preBoxInfo != null) {
                // 同一行的连接上一个BoxInfo
                if (boxInfo.rowIndex() == preBoxInfo.rowIndex()) {
                    // Same row: start at the previous rect's right edge and share its top.
                    boxInfo.visibleRect.offsetTo(preBoxInfo.visibleRect.right, preBoxInfo.visibleRect.top)

                } else {
                    // 不同行, 直接点连上一行的left,bottom
                    boxInfo.visibleRect.offsetTo(left, preBoxInfo.visibleRect.bottom)
                }
            }

            // Content and note children take the snapped rect, so they sit at the same gap-free
            // position as their box.
            boxInfo.contentInfo?.visibleRect = boxInfo.visibleRect.copy()
            boxInfo.noteInfo?.visibleRect = boxInfo.visibleRect.copy()
        }
    }

    /**
     * Size template for every grid cell; it falls back to the screen rect when no boxes are
     * loaded.
     */
    private fun firstCellOriginRect(): RectF {
        return boxIdIndexedList.firstOrNull()?.originRectF ?: ResManager.getScreenRectF()
    }

    /**
     * Lookup only: unlike ensureBoxInfo, a cell missing from table yields null, so callers skip it
     * rather than create it.
     */
    private fun getBoxInfo(rowIndex: Int, columnIndex: Int): BoxInfo? {
        return table[BoxCellInfo(rowIndex, columnIndex)]
    }

    /**
     * Clamps the viewport into boundingRect, then aligns it against boundingRect through
     * alignCenterIf unless enableFreeMovePaper is set.
     */
    private fun limitAndCenter() {
        viewport.box.limit(boundingRect)
        if (!enableFreeMovePaper) {
            viewport.box.alignCenterIf(boundingRect)
        }
    }

    /**
     * Boxes are rescaled before the bounding rect is rebuilt, because updatePagesBoundingRect
     * unions each box's scaled box.
     */
    private fun onScaleChanged(newScale: Float) {
        boxIdIndexedList.forEach {
            updateCellScale(it, newScale)
        }
        updatePagesBoundingRect()
    }

    /**
     * Rounds to three decimals before floor or ceil so float noise does not shift an index:
     * 2.9999997 becomes 3.0 and floors to 3, not 2.
     */
    private fun roundToNearest(value: Double): Double {
        return (value * 1000).roundToLong() / 1000.0
    }

    /**
     * Picks the cell under the viewport's top-left corner as the first visible box and the
     * viewport's id. firstVisibleIndex is reset to 0 first, so it stays 0 when there are no boxes
     * or that cell is absent. Example: left 2500 and top 1300 with a 1000 by 1200 scaled cell give
     * column 2, row 1.
     */
    private fun search() {
        // 即将获取到的firstVisibleIndex
        var newIndex = 0
        firstVisibleIndex = newIndex
        if (boxIdIndexedList.size <= 0) {
            return
        }
        val column = floor(roundToNearest(viewport.box.left / cellWidthWithScale())).toInt()
        val row = floor(roundToNearest(viewport.box.top / cellHeightWithScale())).toInt()
        val cellInfo = getBoxInfo(row, column) ?: return
        // Position in boxIdIndexedList, which can differ from row/column order because createCell
        // appends cells as they are made.
        newIndex = boxIdIndexedList.indexOfId(cellInfo.id)

        firstVisibleIndex = newIndex
        viewport.id = cellInfo.id
    }

    /**
     * Sets box to the cell's origin rect scaled by actualScale; a scale of exactly 1 skips the
     * scaling step.
     */
    private fun updateBoxDisplay(boxInfo: BoxInfo) {
        val cellOriginRect = boxInfo.cellOriginRectFCopy
        if (boxInfo.actualScale != 1f) {
            cellOriginRect.scaleRect(boxInfo.actualScale)
        }
        boxInfo.box = cellOriginRect
    }

    private fun updateCellScale(boxInfo: BoxInfo, scale: Float) {
        // Stored first because updateBoxDisplay reads actualScale; children are refreshed only
        // after box has been rebuilt.
        boxInfo.actualScale = scale

        updateBoxDisplay(boxInfo)

        boxInfo.updateChildrenDisplayRectF()
    }

    /**
     * Clips the box's visible rect to the zero-origin viewport, and when func prefers the clipped
     * rect to intersectRect, makes this box current. intersectRect holds the best clipped rect
     * across calls, so one instance is passed for a whole pass, starting empty.
     */
    private fun updateCurrentBoxInfo(boxInfo: BoxInfo, intersectRect: RectF, func: (RectF, RectF) -> Boolean) {
        val rect = boxInfo.visibleRect.copy()
        if (!rect.intersect(viewport.toZeroOriginRoundRectF())) {
            return
        }
        if (func(rect, intersectRect)) {
            currentBoxId = boxInfo.id
            // Measure and save currentMinScale.
            val copyBoxInfo = boxInfo.copy()
            copyBoxInfo.scaleToViewportWithAspectScaleCheck(effectiveLayoutViewport())
            // The fitted scale becomes currentMinScale, the scale that currentDisplayScale reports
            // as 1.
            currentMinScale = copyBoxInfo.actualScale
            intersectRect.set(rect)
        }
    }

    /**
     * search needs the new viewport position, and the bounding rect is rebuilt before
     * limitAndCenter clamps against it.
     */
    private fun updateFirstVisiblePage() {
        search()
        updatePagesBoundingRect()
        limitAndCenter()
    }

    /**
     * Scale is applied before scrolling so that updateFirstVisiblePage, reached from scrollTo,
     * divides by the new cell size.
     */
    override fun applyMatrix(gestureDeltaMatrix: Matrix, displayScaleRange: DisplayScaleRange) {
        val args = toBoxManagerViewArgs(gestureDeltaMatrix, displayScaleRange)
        setScale(args.scale)
        scrollTo(args.viewportLeft, args.viewportTop)
    }

    override fun alignCenter() {

    }

    /**
     * Collects copies of existing cells whose grid range covers documentRectF, without changing
     * currentBoxId. The ranges are half open, and an empty span is widened to one: left 0 and
     * right 0 with width 1000 give columns 0 until 1.
     */
    override fun collectIntersectsVisibleBoxList(documentRectF: RectF): List<BoxInfo> {
        val result = ArrayList<BoxInfo>()

        var column = floor(roundToNearest(documentRectF.left / cellWidthWithScale())).toInt()
        var row = floor(roundToNearest(documentRectF.top / cellHeightWithScale())).toInt()
        var colEnd = ceil(roundToNearest(documentRectF.right / cellWidthWithScale())).toInt()
        if (colEnd <= column) {
            colEnd = column + 1
        }
        var rowEnd = ceil(roundToNearest(documentRectF.bottom / cellHeightWithScale())).toInt()
        if (rowEnd <= row) {
            rowEnd = row + 1
        }
        // A box reached twice under the same cellKey is logged and kept only once.
        val cellHashMap = LinkedHashMap<String, BoxInfo>()
        while (row < rowEnd) {
            var columnIndex = column
            while (columnIndex < colEnd) {
                val boxInfo = getBoxInfo(row, columnIndex)
                if (boxInfo != null) {
                    val cellKey = boxInfo.cellKey
                    if (cellHashMap.containsKey(cellKey)) {
                        log("cell exist, $cellKey")
                    } else {
                        val newBoxInfo = boxInfo.copy()
                        newBoxInfo.updateVisibleRect(viewport.box)
                        result.add(newBoxInfo)
                        cellHashMap[cellKey] = newBoxInfo
                    }
                }
                columnIndex++
            }
            row++
        }
        ensureNotContainBlankRectList(result)
        return result
    }

    override fun collectNextViewportVisibleBoxList(): List<BoxInfo> {
        val nextViewportScreenRect = viewport.box.copy()
        // Same-size rect one viewport height lower, e.g. top 500 with height 1200 becomes top
        // 1700.
        nextViewportScreenRect.offset(0f, nextViewportScreenRect.height())
        return collectIntersectsVisibleBoxList(nextViewportScreenRect)
    }

    override fun collectPrevViewportVisibleBoxList(): List<BoxInfo> {
        val prevViewportScreenRect = viewport.box.copy()
        prevViewportScreenRect.offset(0f, -prevViewportScreenRect.height())
        return collectIntersectsVisibleBoxList(prevViewportScreenRect)
    }

    /**
     * Shows which boxes would be visible at viewArgs without moving. It saves viewport,
     * firstVisibleIndex, currentBoxId and currentMinScale, moves and rescales the viewport, and
     * runs visibleBoxes. The finally block restores every saved field, even when that run throws.
     */
    override fun collectVisibleBoxList(viewArgs: BoxManagerViewArgs): List<BoxInfo> {
        val targetBoxList = mutableListOf<BoxInfo>()

        val oldViewport = viewport.copy()
        val oldFirstVisibleIndex = firstVisibleIndex
        val oldCurrentBoxId = currentBoxId
        val oldCurrentMinScale = currentMinScale
        try {
            // Current over target scale: actual 2 and target 1 give 2, doubling the viewport so it
            // spans the document area the target scale would show over boxes still laid out at the
            // current scale.
            val scaleRatio = viewport.actualScale / viewArgs.scale
            viewport.box.offsetTo(viewArgs.viewportLeft, viewArgs.viewportTop)
            viewport.box.scaleRect(scaleRatio)

             updateFirstVisiblePage()

            val boxList = visibleBoxes()

            targetBoxList.addAll(boxList)
        } catch (error: Throwable) {
            error.printStackTrace()
        } finally {
            viewport = oldViewport
            firstVisibleIndex = oldFirstVisibleIndex
            currentBoxId = oldCurrentBoxId
            currentMinScale = oldCurrentMinScale
        }

        // Runs after the restore, so visible rects are measured against the original viewport.
        return convertToVisibleBoxList(targetBoxList)
    }

    override fun convertToVisibleBoxList(list: List<BoxInfo>): List<BoxInfo> {
        // Sorting first is required because ensureNotContainBlankRectList places each rect from
        // the previous entry.
        val sortedList = list.sortedWith(comparator)
        sortedList.forEach {
            it.updateVisibleRect(viewport.box)
        }
        ensureNotContainBlankRectList(sortedList)
        return sortedList
    }

    override fun copyBoxList(): List<BoxInfo> {
        // Snapshot of every cell in row/column order, including cells that createCell added later.
        return table.values.sortedWith(comparator).map { it.copy() }.toList()
    }

    /**
     * Locks the fling to the faster axis: it gets friction 1 and the other gets Float.MAX_VALUE.
     * The locked axis may start from the scroll-begin position when isRestoreScrollBegin is set.
     * Equal speeds take the vertical branch.
     */
    override fun createRxScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        val rxArgs = RxScrollerArgs()
        rxArgs.velocityX = args.velocityX
        rxArgs.velocityY = args.velocityY
        rxArgs.limitRect = viewportLimitRect.copy()

        if (abs(args.velocityX) > abs(args.velocityY)) {
            rxArgs.startX = viewport.box.left
            var startY = if (args.isRestoreScrollBegin) args.scrollBeginY else viewport.box.top
            rxArgs.startY = startY
            rxArgs.frictionX = 1f
            rxArgs.frictionY = Float.MAX_VALUE
        } else {
            val startX = if (args.isRestoreScrollBegin) args.scrollBeginX else viewport.box.left
            rxArgs.startX = startX
            rxArgs.startY = viewport.box.top
            rxArgs.frictionX = Float.MAX_VALUE
            rxArgs.frictionY = 1f
        }
        return rxArgs
    }

    override fun currentDisplayScale(): Float {
        // Display scale is relative to the fit scale: actual 3 over currentMinScale 1.5 gives 2.
        return viewport.actualScale / currentMinScale
    }

    override fun indexOf(id: String): Int {
        return boxIdIndexedList.indexOfId(id)
    }

    /**
     * Unlike setScale, this reruns onScaleChanged even when the scale is unchanged.
     */
    override fun initScale(scale: Float) {
        viewport.actualScale = scale
        onScaleChanged(scale)
    }

    override fun pageCount(): Int {
        return boxIdIndexedList.size
    }

    override fun scrollBy(dx: Float, dy: Float): BoxManager {
        viewport.offset(dx, dy)
        updateFirstVisiblePage()
        return this
    }

    /**
     * Moves the viewport origin onto the box's top-left, then scrolls by (x, y) from there; an
     * unknown id returns false with nothing changed.
     */
    override fun scrollTo(boxId: String, x: Float, y: Float): Boolean {
        val targetIndex = boxIdIndexedList.getIndexElementPairWithId(boxId) ?: return false
        firstVisibleIndex = targetIndex.first
        viewport.id = boxId
        viewport.box.alignOrigin(targetIndex.second.box)
        scrollBy(x, y)
        return true
    }

    /**
     * Refills both indexes together. When two boxes share a cell, table keeps the last one while
     * the list holds both.
     */
    override fun setData(boxList: List<BoxInfo>) {
        boxIdIndexedList.clear()
        boxIdIndexedList.addAll(boxList)
        table.clear()
        boxList.forEach {
            table[it.cellInfoCopy] = it
        }
    }

    override fun setScale(scale: Float) {
        // Exact float comparison; an unchanged scale skips rescaling every box.
        if (viewport.actualScale == scale) return
        viewport.actualScale = scale
        onScaleChanged(scale)
    }

    /**
     * Only the rect changes; firstVisibleIndex and boundingRect are not refreshed here.
     */
    override fun setViewport(viewport: RectF): BoxManager {
        this.viewport.box.set(viewport)
        return this
    }

    /**
     * Builds a matrix from the delta's scale and negated translation, clamps the combined display
     * scale to displayScaleRange, and maps the old origin through the unclamped matrix. Example:
     * delta scale 2 at display scale 1, range 1 to 4, and currentMinScale 0.5 give display 2 and
     * actual scale 1, while origin (100,50) maps to (200 - tx, 100 - ty).
     */
    override fun toBoxManagerViewArgs(gestureDeltaMatrix: Matrix, displayScaleRange: DisplayScaleRange): BoxManagerViewArgs {
        val deltaMatrixValues = gestureDeltaMatrix.getMatrixValue()

        val transX = -deltaMatrixValues.getMatrixTransX()
        val transY = -deltaMatrixValues.getMatrixTransY()

        val convertMatrix = Matrix()
        convertMatrix.setScale(deltaMatrixValues.getMatrixScaleX(), deltaMatrixValues.getMatrixScaleY())
        convertMatrix.postTranslate(transX, transY)

        val deltaScale = convertMatrix.getScaleX() * currentDisplayScale()
        val newDisplayScale = MathUtils.clamp(deltaScale, displayScaleRange.lower, displayScaleRange.upper)

        val newActualScale = currentMinScale * newDisplayScale

        val oldViewportRect = viewport.box.copy()
        val pointF = PointF(oldViewportRect.left, oldViewportRect.top)
        convertMatrix.mapSelfPoint(pointF)

        return BoxManagerViewArgs(newActualScale, pointF.x, pointF.y)
    }

    /**
     * Fits the page with pageId, or the first box when that id is unknown, and makes it current
     * with its fitted scale; with no boxes nothing changes.
     */
    override fun updateCurrentMinScale(pageId: String) {
        // Determine the page.
        val box = boxIdIndexedList.getWithId(pageId) ?: boxIdIndexedList.firstOrNull()
        if (box == null) {
            return
        }
        // Calculate the new minimum scale.
        val copyBoxInfo = box.copy()
        copyBoxInfo.scaleToViewportWithAspectScaleCheck(effectiveLayoutViewport())
        this.currentMinScale = copyBoxInfo.actualScale
        this.currentBoxId = copyBoxInfo.id
    }

    /**
     * Data first, then a rescale that keeps the display scale, then the first page and bounds are
     * refreshed against the new layout.
     */
    override fun updateDataAndApplyScale(boxList: List<BoxInfo>) {
        setData(boxList)
        applyScalePreservingDisplayScale()
        updateFirstVisiblePage()
    }

    /**
     * NaN boxes are left out and logged, and only the first one per pass also gets logNaNTrace.
     * The first valid box seeds the rect and later ones are unioned in.
     */
    override fun updatePagesBoundingRect() {
        boundingRect.setEmpty()
        var isFirstNaNPageByLoop = true
        for ((index, box) in boxIdIndexedList.withIndex()) {
            if (box.isNaNBox()) {
                Debug.w(toSimpleNameString(),
                    "updatePagesBoundingRect, find NANBox, index = $index, " + box.debugString)
                if (isFirstNaNPageByLoop) {
                    isFirstNaNPageByLoop = false
                    box.logNaNTrace()
                }
            } else if (boundingRect.isEmpty) {
                boundingRect.set(box.box)
            } else {
                boundingRect.union(box.box)
            }
        }
    }

    override fun updateToVisibleBox(box: BoxInfo) {
        box.updateVisibleRect(viewport.box)
    }

    override fun updateViewportSize(size: Size, updateScale: Boolean) {
        // updateScale is not read; only the viewport size changes before the refresh.
        viewport.box.resize(size)
        updateFirstVisiblePage()
    }

    /**
     * Works like collectIntersectsVisibleBoxList over the viewport, but keeps only boxes that
     * intersect it and picks the current box. tempRect starts empty and holds the largest clipped
     * area so far, so a later box must cover strictly more area to take over.
     */
    override fun visibleBoxes(): List<BoxInfo> {
        val result: MutableList<BoxInfo> = ArrayList()
        val startColumn = floor(roundToNearest(viewport.box.left / cellWidthWithScale())).toInt()
        val startRow = floor(roundToNearest(viewport.box.top / cellHeightWithScale())).toInt()
        var endColumn = ceil(roundToNearest(viewport.box.right / cellWidthWithScale())).toInt()
        if (endColumn <= startColumn) {
            endColumn = startColumn + 1
        }
        var endRow = ceil(roundToNearest(viewport.box.bottom / cellHeightWithScale())).toInt()
        if (endRow <= startRow) {
            endRow = startRow + 1
        }
        val tempRect = RectF()
        val cellHashMap = LinkedHashMap<String, BoxInfo>()
        for (row in startRow until endRow) {
            for (column in startColumn until endColumn) {
                val boxInfo = getBoxInfo(row, column)
                if (boxInfo != null) {
                    val cellKey = boxInfo.cellKey
                    if (cellHashMap.containsKey(cellKey)) {
                        log("cell exist, $cellKey")
                    } else {
                        val newBoxInfo = boxInfo.copy()
                        newBoxInfo.updateVisibleRect(viewport.box)

                        // The test uses the stored box, while the copy with its updated visible
                        // rect is what gets returned.
                        if (boxInfo.intersect(viewport)) {
                            result.add(newBoxInfo)
                            cellHashMap[cellKey] = newBoxInfo
                            // Keep the box whose visible part covers the largest area as current.
                            updateCurrentBoxInfo(newBoxInfo, tempRect) { current, last ->
                                current.area() > last.area()
                            }
                        }
                    }
                }
            }
        }
        ensureNotContainBlankRectList(result)
        return result
    }

    override fun scrollTo(x: Float, y: Float): BoxManager {
        // Absolute move of the viewport origin, followed by the same refresh as scrollBy.
        viewport.offsetTo(x, y)
        updateFirstVisiblePage()
        return this
    }

    companion object {
        // the comparator: row first, then column
        @JvmStatic
        fun compareCells(info1: BoxInfo?, info2: BoxInfo?): Int {
            // Both arguments must be non-null, because !! throws for a null argument.
            val cmp = info1!!.rowIndex().compareTo(info2!!.rowIndex())
            return if (cmp == 0) info1.columnIndex().compareTo(info2.columnIndex()) else cmp
        }

        // creates the missing cell through boxInfoCreator and adds it to the layout
        @JvmStatic
        fun createCell(manager: DraftBoxManager, cell: BoxCellInfo, key: BoxCellInfo): BoxInfo {
            val boxInfo = manager.boxInfoCreator(cell)
            manager.boxIdIndexedList.add(boxInfo)
            // Scaled to the viewport's scale before the union, so boundingRect grows by the box's
            // scaled size without a full rebuild.
            manager.updateCellScale(boxInfo, manager.viewport.actualScale)
            manager.boundingRect.union(boxInfo.box)
            return boxInfo
        }

        // the box whose visible part covers the largest area wins
        @JvmStatic
        fun compareRects(current: RectF, last: RectF): Boolean = current.area() > last.area()
    }
}
