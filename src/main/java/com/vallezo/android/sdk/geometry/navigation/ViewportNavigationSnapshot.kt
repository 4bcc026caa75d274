package com.vallezo.android.sdk.geometry.navigation

import android.graphics.RectF
import com.vallezo.android.sdk.geometry.data.BoxInfo

/**
 * 页面坐标系下的导航快照。
 */
data class ViewportNavigationSnapshot(
    val kind: ViewportNavigationKind,
    val boxes: List<BoxInfo>,
    val viewportRect: RectF,
    val viewportLimitRect: RectF,
    val currentBoxId: String,
    val scrollAxis: ViewportScrollAxis?,
    val columnCount: Int,
    val rowHorizontalOffsetFromVisible: Float,
    val verticalDualLayout: Boolean,
    /** 当前页内容边界。 */
    val currentPageBounds: RectF = RectF(),
    /** 视口是否能完整容纳当前页。 */
    val viewportFitsPage: Boolean = true,
    /** 页面重复次数。 */
    val pageRepeat: Int = 0,
    /** 翻页步长。 */
    val pageTurnStep: Int = 2
)
