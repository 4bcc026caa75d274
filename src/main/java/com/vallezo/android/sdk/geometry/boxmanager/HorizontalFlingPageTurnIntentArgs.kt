package com.vallezo.android.sdk.geometry.boxmanager

/**
 * 水平向 fling 翻页决策输入。
 */
data class HorizontalFlingPageTurnIntentArgs(
    val velocityX: Float,
    val velocityY: Float,
    val distanceX: Float,
    val distanceY: Float,
    val atNextEdge: Boolean,
    val atPrevEdge: Boolean,
    val isNextByVelocity: Boolean,
    val isPrevByVelocity: Boolean
)
