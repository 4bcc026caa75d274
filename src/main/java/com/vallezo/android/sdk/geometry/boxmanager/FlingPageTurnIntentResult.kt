package com.vallezo.android.sdk.geometry.boxmanager

/**
 * Whether a fling turns to the next or the previous screen.
 */
data class FlingPageTurnIntentResult(
    val towardNext: Boolean,
    val towardPrev: Boolean
)
