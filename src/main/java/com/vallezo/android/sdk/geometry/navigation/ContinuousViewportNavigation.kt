/*
 * Scrolls along one axis by a fraction of the viewport size. canNext and canPrev compare the
 * viewport edge with the limit rect's edge, allowing a 1-unit margin. The compute methods emit a
 * ScrollBy whose delta is distancePercent times the viewport height or width, negated for prev.
 */
package com.vallezo.android.sdk.geometry.navigation

/**
 * Continuous scrolling in [axis] by a fraction of the viewport size.
 */
class ContinuousViewportNavigation(
    private val axis: ViewportScrollAxis,
) : ViewportNavigation {
    override fun canNext(snapshot: ViewportNavigationSnapshot): Boolean = when (axis) {
        // An edge within one unit of the limit counts as already at the end: bottom 999.5 with a
        // limit of 1000 gives 999.5 < 999, which is false, so there is no next step.
        ViewportScrollAxis.VERTICAL -> snapshot.viewportRect.bottom < snapshot.viewportLimitRect.bottom - 1f
        ViewportScrollAxis.HORIZONTAL -> snapshot.viewportRect.right < snapshot.viewportLimitRect.right - 1f
    }

    override fun canPrev(snapshot: ViewportNavigationSnapshot): Boolean = when (axis) {
        ViewportScrollAxis.VERTICAL -> snapshot.viewportRect.top > snapshot.viewportLimitRect.top + 1f
        ViewportScrollAxis.HORIZONTAL -> snapshot.viewportRect.left > snapshot.viewportLimitRect.left + 1f
    }

    override fun computeNext(
        snapshot: ViewportNavigationSnapshot,
        args: ViewportNavigationArgs,
    ): ViewportNavigationCommand? {
        if (!canNext(snapshot)) return null
        // distancePercent is used as a plain multiplier: 0.8 with a viewport 1000 tall gives
        // ScrollBy(0, 800).
        val p = args.screenScroll.distancePercent
        return when (axis) {
            ViewportScrollAxis.VERTICAL ->
                ViewportNavigationCommand.ScrollBy(0f, p * snapshot.viewportRect.height())
            ViewportScrollAxis.HORIZONTAL ->
                ViewportNavigationCommand.ScrollBy(p * snapshot.viewportRect.width(), 0f)
        }
    }

    override fun computePrev(
        snapshot: ViewportNavigationSnapshot,
        args: ViewportNavigationArgs,
    ): ViewportNavigationCommand? {
        if (!canPrev(snapshot)) return null
        val p = args.screenScroll.distancePercent
        // Same magnitude as next with the sign flipped, moving up or left; 0.8 with a height of
        // 1000 gives ScrollBy(0, -800).
        return when (axis) {
            ViewportScrollAxis.VERTICAL ->
                ViewportNavigationCommand.ScrollBy(0f, -p * snapshot.viewportRect.height())
            ViewportScrollAxis.HORIZONTAL ->
                ViewportNavigationCommand.ScrollBy(-p * snapshot.viewportRect.width(), 0f)
        }
    }
}
