package com.vallezo.android.sdk.geometry.boxmanager

/**
 * A fling direction together with the screen edges the viewport has reached.
 */
data class FlingPageTurnEdgeCheckArgs(
    val towardNext: Boolean,
    val towardPrev: Boolean,
    val atNextEdge: Boolean,
    val atPrevEdge: Boolean
)
