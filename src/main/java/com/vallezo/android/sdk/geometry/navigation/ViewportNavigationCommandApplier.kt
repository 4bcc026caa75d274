/*
 * Turns each navigation command into calls on BoxManager and reports whether it was applied. The
 * three discrete flips share one order: first jump to the target page with scrollTo(pageId, 0f,
 * 0f), stop and return false if that fails, then compute the final top or left and scroll to that
 * coordinate pair. The resolvers run after the jump, so any viewport position they read is the
 * post-jump one. They all look up page bounds through pageBoundsFor, and each alignment check
 * tests page end before page start.
 */
package com.vallezo.android.sdk.geometry.navigation

import android.graphics.RectF
import com.vallezo.android.sdk.geometry.boxmanager.BoxManager

/**
 * 将 [ViewportNavigationCommand] 应用到 [BoxManager] 上。
 */
object ViewportNavigationCommandApplier {

    /**
     * ScrollBy and AbsoluteViewportRect always return true. ScrollToPage returns whatever
     * scrollToAsPairLeft reports. Flips return false only when the first jump fails. The when has
     * no else branch, so a new command type must get a branch here.
     */
    fun execute(manager: BoxManager, command: ViewportNavigationCommand): Boolean {
        return when (command) {
            is ViewportNavigationCommand.ScrollBy -> {
                manager.scrollBy(command.dx, command.dy)
                true
            }

            is ViewportNavigationCommand.AbsoluteViewportRect -> {
                manager.setViewport(command.rect)
                true
            }

            is ViewportNavigationCommand.ScrollToPage -> {
                manager.scrollToAsPairLeft(command.pageId, command.offsetX, command.offsetY)
            }

            is ViewportNavigationCommand.ColumnDiscreteFlip -> {
                // If neither alignment flag is set, the top stays where this jump left the
                // viewport. The left is always restored from preservedViewportLeft.
                if (!manager.scrollTo(command.targetPageId, 0f, 0f)) {
                    false
                } else {
                    val targetTop = resolveViewportTopAfterColumnFlip(manager, command)
                    manager.scrollTo(command.preservedViewportLeft, targetTop)
                    true
                }
            }

            is ViewportNavigationCommand.RowDiscreteFlip -> {
                if (!manager.scrollTo(command.targetPageId, 0f, 0f)) {
                    false
                } else {
                    // The left is the viewport left after the jump plus the carried offset. For
                    // example, a left of 1000 with an offset of 120 gives 1120.
                    val targetCanvasLeft = manager.viewport.box.left + command.horizontalOffsetFromVisibleLeft
                    manager.scrollTo(
                        targetCanvasLeft,
                        resolveViewportTopAfterRowFlip(manager, command)
                    )
                    true
                }
            }

            is ViewportNavigationCommand.DualColumnDiscreteFlip -> {
                if (!manager.scrollTo(command.targetPageId, 0f, 0f)) {
                    false
                } else {
                    // A vertical dual layout flips along y and keeps x from
                    // preservedOrthogonalViewportPos. A horizontal layout flips along x and keeps
                    // y.
                    if (command.verticalDualLayout) {
                        val targetTop = resolveDualVerticalTop(manager, command)
                        manager.scrollTo(command.preservedOrthogonalViewportPos, targetTop)
                    } else {
                        val targetLeft = resolveDualHorizontalLeft(manager, command)
                        manager.scrollTo(targetLeft, command.preservedOrthogonalViewportPos)
                    }
                    true
                }
            }
        }
    }

    // ---------------------------------------------------------------
    // 离散翻页的 targetTop/targetLeft 解析
    // 对齐到页底/页顶时用页面边界+视口尺寸计算，否则使用传入的保留值
    // ---------------------------------------------------------------

    private fun resolveViewportTopAfterColumnFlip(
        manager: BoxManager,
        command: ViewportNavigationCommand.ColumnDiscreteFlip
    ): Float =
        resolveAlignedViewportTop(
            manager,
            command.targetPageId,
            command.alignViewportBottomToPageEnd,
            command.alignViewportTopToPageStart,
            manager.viewport.box.top
        )

    /**
     * Unlike the column and dual vertical flips, the unaligned case uses the command's
     * preservedViewportTop rather than the live viewport top.
     */
    private fun resolveViewportTopAfterRowFlip(
        manager: BoxManager,
        command: ViewportNavigationCommand.RowDiscreteFlip
    ): Float =
        resolveAlignedViewportTop(
            manager,
            command.targetPageId,
            command.alignViewportBottomToPageEnd,
            command.alignViewportTopToPageStart,
            command.preservedViewportTop
        )

    private fun resolveDualHorizontalLeft(
        manager: BoxManager,
        command: ViewportNavigationCommand.DualColumnDiscreteFlip
    ): Float {
        val targetPageBounds = pageBoundsFor(manager, command.targetPageId)
        return when {
            // Puts the viewport's right edge on the page's right edge, but never left of the
            // page's left edge. With a page from 0 to 800 and a viewport 1000 wide, 800 - 1000 =
            // -200 is raised to 0.
            command.alignViewportBottomToPageEnd ->
                (targetPageBounds.right - manager.viewport.width()).coerceAtLeast(targetPageBounds.left)
            command.alignViewportTopToPageStart -> targetPageBounds.left
            else -> manager.viewport.box.left
        }
    }

    private fun resolveDualVerticalTop(
        manager: BoxManager,
        command: ViewportNavigationCommand.DualColumnDiscreteFlip
    ): Float =
        resolveAlignedViewportTop(
            manager,
            command.targetPageId,
            command.alignViewportBottomToPageEnd,
            command.alignViewportTopToPageStart,
            manager.viewport.box.top
        )

    // ---------------------------------------------------------------
    // 共享小工具
    // ---------------------------------------------------------------

    private fun resolveAlignedViewportTop(
        manager: BoxManager,
        targetPageId: String,
        alignToPageEnd: Boolean,
        alignToPageStart: Boolean,
        preservedTop: Float
    ): Float = when {
        // Page-end alignment wins when both flags are set. With neither flag, preservedTop is
        // returned.
        alignToPageEnd -> viewportTopAlignedToPageBottom(manager, targetPageId)
        alignToPageStart -> viewportTopAlignedToPageStart(manager, targetPageId)
        else -> preservedTop
    }

    private fun viewportTopAlignedToPageBottom(manager: BoxManager, pageId: String): Float {
        val pageBounds = pageBoundsFor(manager, pageId)
        // Puts the viewport's bottom on the page's bottom. A page bottom of 2000 with a viewport
        // height of 800 gives a top of 1200.
        return pageBounds.bottom - manager.viewport.height()
    }

    private fun viewportTopAlignedToPageStart(manager: BoxManager, pageId: String): Float =
        pageBoundsFor(manager, pageId).top

    /**
     * Falls back from the target page's box to the current page's scroll bounds, then to the
     * viewport's own box, so the helpers always get a rect.
     */
    private fun pageBoundsFor(manager: BoxManager, pageId: String): RectF =
        manager.findBoxInfoByPageId(pageId)?.box
            ?: manager.currentPageScrollBounds()
            ?: manager.viewport.box
}
