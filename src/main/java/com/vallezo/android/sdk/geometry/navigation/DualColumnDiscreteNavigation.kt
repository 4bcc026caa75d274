/*
 * Treats the box list as consecutive groups of columnCount boxes (at least one) and moves to the
 * first box of the neighbouring group. Target indices come from integer division, so the result
 * snaps to a group start. The emitted DualColumnDiscreteFlip carries the verticalDualLayout flag
 * and an anchor taken from the left or top edge.
 */
package com.vallezo.android.sdk.geometry.navigation

/** Steps by whole groups of [ViewportNavigationSnapshot.columnCount] boxes. */
class DualColumnDiscreteNavigation : ViewportNavigation {
    private fun indexOfCurrent(snapshot: ViewportNavigationSnapshot): Int {
        return snapshot.boxes.indexOfFirst { it.id == snapshot.currentBoxId }
    }

    override fun canNext(snapshot: ViewportNavigationSnapshot): Boolean {
        val i = indexOfCurrent(snapshot)
        if (i < 0) return false
        // A columnCount below 1 falls back to 1, which avoids division by zero and reduces
        // navigation to single-box steps.
        val n = if (snapshot.columnCount < 1) 1 else snapshot.columnCount
        // This is the start of the next group: n=2 and i=3 give (1+1)*2=4, which is valid only if
        // there are at least 5 boxes.
        return ((i / n + 1) * n) < snapshot.boxes.size
    }

    override fun canPrev(snapshot: ViewportNavigationSnapshot): Boolean {
        val i = indexOfCurrent(snapshot)
        if (i < 0) return false
        val n = if (snapshot.columnCount < 1) 1 else snapshot.columnCount
        // This is the start of the previous group: i=3 and n=2 give 0, so it is allowed, while any
        // i in the first group gives -n and is refused.
        return ((i / n - 1) * n) >= 0
    }

    override fun computeNext(
        snapshot: ViewportNavigationSnapshot,
        args: ViewportNavigationArgs,
    ): ViewportNavigationCommand? {
        if (!canNext(snapshot)) return null
        val i = indexOfCurrent(snapshot)
        val n = if (snapshot.columnCount < 1) 1 else snapshot.columnCount
        // The target snaps to a group start even when the current box sits mid-group: i=5 and n=2
        // give (2+1)*2=6.
        val targetIndex = (i / n + 1) * n
        val targetBox = snapshot.boxes[targetIndex]
        // The vertical dual layout anchors at the left edge and any other layout at the top edge;
        // the flag itself also travels in the command.
        val scrollAnchor = if (snapshot.verticalDualLayout) {
            snapshot.viewportRect.left
        } else {
            snapshot.viewportRect.top
        }
        return ViewportNavigationCommand.DualColumnDiscreteFlip(
            targetBox.id,
            snapshot.verticalDualLayout,
            scrollAnchor,
        )
    }

    override fun computePrev(
        snapshot: ViewportNavigationSnapshot,
        args: ViewportNavigationArgs,
    ): ViewportNavigationCommand? {
        if (!canPrev(snapshot)) return null
        val i = indexOfCurrent(snapshot)
        val n = if (snapshot.columnCount < 1) 1 else snapshot.columnCount
        // This mirrors next: i=5 and n=2 give (2-1)*2=2, the start of the previous group.
        val targetIndex = (i / n - 1) * n
        val targetBox = snapshot.boxes[targetIndex]
        val scrollAnchor = if (snapshot.verticalDualLayout) {
            snapshot.viewportRect.left
        } else {
            snapshot.viewportRect.top
        }
        return ViewportNavigationCommand.DualColumnDiscreteFlip(
            targetBox.id,
            snapshot.verticalDualLayout,
            scrollAnchor,
        )
    }
}
