/*
 * Adds scrolling within a single page in front of another navigation. While the viewport does not
 * fit the page and the page bounds are non-empty, next and prev first scroll along the configured
 * axis toward the current page's far or near edge. Once no step of at least one pixel is left,
 * they hand off to the delegate. canNext and canPrev report true when either an in-page step or a
 * delegate move is possible. No state is kept between calls.
 */
package com.vallezo.android.sdk.geometry.navigation

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class InPageViewportStepNavigation(
    private val delegate: ViewportNavigation,
    private val scrollAxis: ViewportScrollAxis,
) : ViewportNavigation {
    /**
     * In-page stepping applies only when the viewport does not fit the page and the page bounds
     * are non-empty. Otherwise every call defers to the delegate.
     */
    private fun isInPageStepEnabled(snapshot: ViewportNavigationSnapshot): Boolean {
        return !snapshot.viewportFitsPage && !snapshot.currentPageBounds.isEmpty
    }

    private fun canStepNextWithinPage(snapshot: ViewportNavigationSnapshot): Boolean {
        if (!isInPageStepEnabled(snapshot)) return false
        return when (scrollAxis) {
            // The one-pixel margin ends stepping once the viewport edge is within a pixel of the
            // page edge. For example, a viewport bottom of 1999.5 against a page bottom of 2000
            // reports false.
            ViewportScrollAxis.VERTICAL -> snapshot.viewportRect.bottom < snapshot.currentPageBounds.bottom - 1f
            ViewportScrollAxis.HORIZONTAL -> snapshot.viewportRect.right < snapshot.currentPageBounds.right - 1f
        }
    }

    private fun canStepPrevWithinPage(snapshot: ViewportNavigationSnapshot): Boolean {
        if (!isInPageStepEnabled(snapshot)) return false
        return when (scrollAxis) {
            ViewportScrollAxis.VERTICAL -> snapshot.viewportRect.top > snapshot.currentPageBounds.top + 1f
            ViewportScrollAxis.HORIZONTAL -> snapshot.viewportRect.left > snapshot.currentPageBounds.left + 1f
        }
    }

    /** Clamps the raw scroll distance to the nearest page edge so we never scroll past it. */
    private fun clampStepToPageRemaining(
        step: Float,
        forward: Boolean,
        viewportStart: Float,
        viewportEnd: Float,
        pageStart: Float,
        pageEnd: Float,
    ): Float {
        // Forward with step 850, viewport end 1800 and page end 2200 gives min(850, 400) = 400.
        // Backward with viewport start 100 and page start 0 gives -min(850, 100) = -100. The max
        // with 0 stops a viewport already past the edge from producing a reversed step.
        return if (forward) {
            min(step, max(pageEnd - viewportEnd, 0f))
        } else {
            -min(step, max(viewportStart - pageStart, 0f))
        }
    }

    private fun computeStepWithinPage(
        snapshot: ViewportNavigationSnapshot,
        args: ViewportNavigationArgs,
        forward: Boolean,
    ): ViewportNavigationCommand? {
        val canStep = if (forward) canStepNextWithinPage(snapshot) else canStepPrevWithinPage(snapshot)
        if (!canStep) return null

        val percent = args.screenScroll.distancePercent
        val overlap = snapshot.pageRepeat

        return when (scrollAxis) {
            ViewportScrollAxis.VERTICAL -> {
                // Viewport height times the scroll percent, minus the pageRepeat overlap, floored
                // at zero. For example, height 1000, percent 0.9 and overlap 50 give 850.
                val rawStep = max(snapshot.viewportRect.height() * percent - overlap, 0f)
                val step = clampStepToPageRemaining(
                    step = rawStep,
                    forward = forward,
                    viewportStart = snapshot.viewportRect.top,
                    viewportEnd = snapshot.viewportRect.bottom,
                    pageStart = snapshot.currentPageBounds.top,
                    pageEnd = snapshot.currentPageBounds.bottom,
                )
                // A step under one pixel yields null, so computeNext or computePrev falls through
                // to the delegate instead of issuing a negligible scroll.
                if (abs(step) < 1f) null else ViewportNavigationCommand.ScrollBy(0f, step)
            }

            ViewportScrollAxis.HORIZONTAL -> {
                val rawStep = max(snapshot.viewportRect.width() * percent - overlap, 0f)
                val step = clampStepToPageRemaining(
                    step = rawStep,
                    forward = forward,
                    viewportStart = snapshot.viewportRect.left,
                    viewportEnd = snapshot.viewportRect.right,
                    pageStart = snapshot.currentPageBounds.left,
                    pageEnd = snapshot.currentPageBounds.right,
                )
                if (abs(step) < 1f) null else ViewportNavigationCommand.ScrollBy(step, 0f)
            }
        }
    }

    override fun canNext(snapshot: ViewportNavigationSnapshot): Boolean {
        return canStepNextWithinPage(snapshot) || delegate.canNext(snapshot)
    }

    override fun canPrev(snapshot: ViewportNavigationSnapshot): Boolean {
        return canStepPrevWithinPage(snapshot) || delegate.canPrev(snapshot)
    }

    override fun computeNext(
        snapshot: ViewportNavigationSnapshot,
        args: ViewportNavigationArgs,
    ): ViewportNavigationCommand? {
        return if (isInPageStepEnabled(snapshot)) {
            // A null in-page step, whether the edge is reached or the clamped step is under one
            // pixel, hands the move to the delegate.
            computeStepWithinPage(snapshot, args, forward = true) ?: delegate.computeNext(snapshot, args)
        } else {
            delegate.computeNext(snapshot, args)
        }
    }

    override fun computePrev(
        snapshot: ViewportNavigationSnapshot,
        args: ViewportNavigationArgs,
    ): ViewportNavigationCommand? {
        return if (isInPageStepEnabled(snapshot)) {
            computeStepWithinPage(snapshot, args, forward = false) ?: delegate.computePrev(snapshot, args)
        } else {
            delegate.computePrev(snapshot, args)
        }
    }
}
