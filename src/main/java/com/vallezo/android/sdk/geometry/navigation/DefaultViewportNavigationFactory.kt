/*
 * Chooses the navigation strategy for a snapshot from its kind. Every kind except NONE gets a
 * strategy wrapped in InPageViewportStepNavigation together with a scroll axis, and new objects
 * are built on each create call.
 */
package com.vallezo.android.sdk.geometry.navigation

/**
 * Default policy: map [ViewportNavigationSnapshot.kind] to a concrete [ViewportNavigation].
 */
class DefaultViewportNavigationFactory : ViewportNavigationFactory {
    override fun create(snapshot: ViewportNavigationSnapshot): ViewportNavigation {
        // This when is an expression with no else branch, so a new kind value will not compile
        // until it is mapped here.
        return when (snapshot.kind) {
            // NONE returns a shared object rather than a new instance.
            ViewportNavigationKind.NONE -> NonNavigableViewportNavigation
            ViewportNavigationKind.CONTINUOUS_VERTICAL ->
                InPageViewportStepNavigation(
                    ContinuousViewportNavigation(ViewportScrollAxis.VERTICAL),
                    ViewportScrollAxis.VERTICAL,
                )
            ViewportNavigationKind.CONTINUOUS_HORIZONTAL ->
                InPageViewportStepNavigation(
                    ContinuousViewportNavigation(ViewportScrollAxis.HORIZONTAL),
                    ViewportScrollAxis.HORIZONTAL,
                )
            // Row layouts also pass VERTICAL to the wrapper; only the two horizontal kinds below
            // and above pass HORIZONTAL.
            ViewportNavigationKind.DISCRETE_ROW ->
                InPageViewportStepNavigation(PageAlignRowDiscreteNavigation(), ViewportScrollAxis.VERTICAL)
            // These two kinds share one branch and produce identical strategies.
            ViewportNavigationKind.DISCRETE_COLUMN,
            ViewportNavigationKind.DISCRETE_SINGLE_PAGE,
            ->
                InPageViewportStepNavigation(PageAlignColumnDiscreteNavigation(), ViewportScrollAxis.VERTICAL)
            ViewportNavigationKind.DUAL_PAGE_PAIR ->
                InPageViewportStepNavigation(DualPagePairNavigation(), ViewportScrollAxis.VERTICAL)
            ViewportNavigationKind.DUAL_COLUMN_VERTICAL_LAYOUT ->
                InPageViewportStepNavigation(PageAlignDualColumnDiscreteNavigation(), ViewportScrollAxis.VERTICAL)
            // Same strategy class as the vertical dual-column layout; only the axis given to the
            // wrapper differs.
            ViewportNavigationKind.DUAL_COLUMN_HORIZONTAL_LAYOUT ->
                InPageViewportStepNavigation(PageAlignDualColumnDiscreteNavigation(), ViewportScrollAxis.HORIZONTAL)
        }
    }
}
