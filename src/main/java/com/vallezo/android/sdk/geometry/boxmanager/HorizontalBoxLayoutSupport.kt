/*
 * Helpers for horizontal box paging: they map a reading-advance direction to an index delta of +1
 * or -1 or to a signed viewport step, and pick neighbouring boxes to pre-render. Both collectors
 * find the current box by id, then take either one neighbour at an offset or a whole neighbouring
 * page. They return copies passed through the caller's updateToVisibleBox callback, so the
 * callback never receives the entries of boxes.
 */
package com.vallezo.android.sdk.geometry.boxmanager

import com.vallezo.android.sdk.geometry.data.BoxInfo
import com.vallezo.android.sdk.geometry.data.BoxLayoutDirection
import com.vallezo.android.sdk.geometry.data.HorizontalPageTurnAdvance

/**
 * 阅读推进时框列表索引递增（[HorizontalPageTurnAdvance.TOWARD_POSITIVE_X]）或递减（[HorizontalPageTurnAdvance.TOWARD_NEGATIVE_X]）。
 */
internal fun boxIndexDeltaForReadingAdvance(advance: HorizontalPageTurnAdvance): Int =
    when (advance) {
        HorizontalPageTurnAdvance.TOWARD_POSITIVE_X -> 1
        HorizontalPageTurnAdvance.TOWARD_NEGATIVE_X -> -1
    }

/**
 * 离散预渲染：在 [boxes] 中按 [offset] 取 [currentBoxId] 的相邻框，返回经 [updateToVisibleBox] 处理的副本。
 * [currentBoxId] 未找到或相邻下标越界时返回空列表。
 */
internal fun collectAdjacentBoxesForDiscretePreRender(
    boxes: List<BoxInfo>,
    currentBoxId: String,
    offset: Int,
    updateToVisibleBox: (BoxInfo) -> Unit
): List<BoxInfo> {
    val index = boxes.indexOfFirst { it.id == currentBoxId }
    if (index < 0) return emptyList()
    // getOrNull yields null for a negative or past-end index, so any offset is accepted without a
    // range check.
    val adjacent = boxes.getOrNull(index + offset) ?: return emptyList()
    return listOf(adjacent.copy().also(updateToVisibleBox))
}

/**
 * 取**相邻一页**的框列表（逻辑页索引 ±1），每页 [pageSize] 个框。
 *
 * @return 相邻页内各框副本，顺序为页内 localIndex 0..pageSize-1；越界时部分或全部缺失属正常裁切。
 */
internal fun collectAdjacentContainerBoxesForDiscretePreRender(
    boxes: List<BoxInfo>,
    currentBoxId: String,
    pageSize: Int,
    forward: Boolean,
    updateToVisibleBox: (BoxInfo) -> Unit
): List<BoxInfo> {
    val currentIndex = boxes.indexOfFirst { it.id == currentBoxId }
    if (currentIndex < 0) return emptyList()
    // Integer division gives the page; with pageSize 3 and currentIndex 4 the page is 1, and
    // forward makes containerStart 6. A pageSize of zero throws ArithmeticException.
    val pageIndex = currentIndex / pageSize
    val adjacentPageIndex = if (forward) pageIndex + 1 else pageIndex - 1
    if (adjacentPageIndex < 0) return emptyList()
    val containerStart = adjacentPageIndex * pageSize
    if (containerStart >= boxes.size) return emptyList()
    val result = mutableListOf<BoxInfo>()
    // The loop breaks at the first missing index, so the last page may be short; with 7 boxes and
    // start 6, only one box is returned.
    for (localIndex in 0 until pageSize) {
        boxes.getOrNull(containerStart + localIndex)?.let { box ->
            result.add(box.copy().also(updateToVisibleBox))
        } ?: break
    }
    return result
}

/**
 * 将视口 X 轴步进按翻页推进方向换算为实际滚屏步进。
 */
internal fun viewportStepXForPageTurn(
    advance: HorizontalPageTurnAdvance,
    stepX: Float
): Float = when (advance) {
    HorizontalPageTurnAdvance.TOWARD_POSITIVE_X -> stepX
    HorizontalPageTurnAdvance.TOWARD_NEGATIVE_X -> -stepX
}

/** 布局方向是否为 RTL。 */
internal fun isBoxGeometryRtl(layoutDirection: BoxLayoutDirection): Boolean =
    layoutDirection == BoxLayoutDirection.RTL
