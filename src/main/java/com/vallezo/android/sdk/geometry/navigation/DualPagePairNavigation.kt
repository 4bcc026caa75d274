/*
 * Moves pageTurnStep boxes (at least one) away from the current box and emits a ScrollToPage to
 * the box at that index. Unlike the dual-column strategy, the offset is relative to the current
 * index and is not snapped to a group.
 */
package com.vallezo.android.sdk.geometry.navigation

/** Steps by [ViewportNavigationSnapshot.pageTurnStep] boxes (at least one). */
class DualPagePairNavigation : ViewportNavigation {
    private fun indexOfCurrent(snapshot: ViewportNavigationSnapshot): Int {
        return snapshot.boxes.indexOfFirst { it.id == snapshot.currentBoxId }
    }

    override fun canNext(snapshot: ViewportNavigationSnapshot): Boolean {
        val i = indexOfCurrent(snapshot)
        if (i < 0) return false
        // A pageTurnStep below 1 falls back to 1, so a zero or negative step cannot stall or
        // reverse direction.
        val step = if (snapshot.pageTurnStep < 1) 1 else snapshot.pageTurnStep
        // A box must exist exactly step ahead: with 6 boxes, i=4 and step=2 give 6 < 6, which is
        // false, so index 5 is never reached from 4.
        return i + step < snapshot.boxes.size
    }

    override fun canPrev(snapshot: ViewportNavigationSnapshot): Boolean {
        val i = indexOfCurrent(snapshot)
        if (i < 0) return false
        val step = if (snapshot.pageTurnStep < 1) 1 else snapshot.pageTurnStep
        // Symmetric with next: from i=1 with step 2, 1-2 is negative and the step is refused, even
        // though index 0 exists.
        return i - step >= 0
    }

    override fun computeNext(
        snapshot: ViewportNavigationSnapshot,
        args: ViewportNavigationArgs,
    ): ViewportNavigationCommand? {
        if (!canNext(snapshot)) return null
        val i = indexOfCurrent(snapshot)
        val step = if (snapshot.pageTurnStep < 1) 1 else snapshot.pageTurnStep
        // The target is not aligned: i=3 with step 2 targets index 5.
        val targetBox = snapshot.boxes[i + step]
        return ViewportNavigationCommand.ScrollToPage(targetBox.id)
    }

    override fun computePrev(
        snapshot: ViewportNavigationSnapshot,
        args: ViewportNavigationArgs,
    ): ViewportNavigationCommand? {
        if (!canPrev(snapshot)) return null
        val i = indexOfCurrent(snapshot)
        val step = if (snapshot.pageTurnStep < 1) 1 else snapshot.pageTurnStep
        val targetBox = snapshot.boxes[i - step]
        return ViewportNavigationCommand.ScrollToPage(targetBox.id)
    }
}
