/*
 * Models viewport movement requests as a closed set of data-class value types, so a handler can
 * switch exhaustively over every kind of move.
 */
package com.vallezo.android.sdk.geometry.navigation

import android.graphics.RectF

/**
 * Sealed, so a when expression over these subclasses needs no else branch.
 */
sealed class ViewportNavigationCommand {

    data class ScrollBy(
        val dx: Float,
        val dy: Float
    ) : ViewportNavigationCommand()

    /**
     * Both offsets default to zero, so omitting them targets the page's origin.
     */
    data class ScrollToPage(
        val pageId: String,
        val offsetX: Float = 0f,
        val offsetY: Float = 0f
    ) : ViewportNavigationCommand()

    /**
     * Equality compares the rect through RectF.equals, and the held RectF itself stays mutable
     * after construction.
     */
    data class AbsoluteViewportRect(
        val rect: RectF
    ) : ViewportNavigationCommand()

    /**
     * Both alignment flags default to false when not passed.
     */
    data class RowDiscreteFlip(
        val targetPageId: String,
        val preservedViewportTop: Float,
        val horizontalOffsetFromVisibleLeft: Float,
        val alignViewportTopToPageStart: Boolean = false,
        val alignViewportBottomToPageEnd: Boolean = false
    ) : ViewportNavigationCommand()

    data class ColumnDiscreteFlip(
        val targetPageId: String,
        val preservedViewportLeft: Float,
        val alignViewportTopToPageStart: Boolean = false,
        val alignViewportBottomToPageEnd: Boolean = false
    ) : ViewportNavigationCommand()

    data class DualColumnDiscreteFlip(
        val targetPageId: String,
        val verticalDualLayout: Boolean,
        val preservedOrthogonalViewportPos: Float,
        val alignViewportTopToPageStart: Boolean = false,
        val alignViewportBottomToPageEnd: Boolean = false
    ) : ViewportNavigationCommand()
}
