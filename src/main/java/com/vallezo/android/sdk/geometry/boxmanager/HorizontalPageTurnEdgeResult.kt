package com.vallezo.android.sdk.geometry.boxmanager

/**
 * 水平翻页用边缘语义：是否位于右边缘 / 左边缘。
 */
data class HorizontalPageTurnEdgeResult(
    val atRight: Boolean,
    val atLeft: Boolean
)
