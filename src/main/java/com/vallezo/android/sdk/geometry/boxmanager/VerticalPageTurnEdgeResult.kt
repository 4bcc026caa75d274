/*
 * Holds whether the view is at its bottom edge, top edge, or both.
 */
package com.vallezo.android.sdk.geometry.boxmanager

data class VerticalPageTurnEdgeResult(
    val atBottom: Boolean,
    val atTop: Boolean
)
