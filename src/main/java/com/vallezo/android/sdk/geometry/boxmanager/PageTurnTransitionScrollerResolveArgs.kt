package com.vallezo.android.sdk.geometry.boxmanager

import com.vallezo.android.sdk.rx.RxScrollerArgs

/**
 * 翻页过渡滚动解析的入参收束：
 * [slideArgs] 为 slide 分支参数（可为空）。
 */
data class PageTurnTransitionScrollerResolveArgs(
    val slideArgs: RxScrollerArgs?,
    val applyInstantPageTurn: () -> Boolean,
    val rebound: () -> RxScrollerArgs?,
    val fallback: () -> RxScrollerArgs
)
