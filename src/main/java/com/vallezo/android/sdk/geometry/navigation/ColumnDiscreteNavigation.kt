/*
 * Moves one box forward or back in the snapshot's box order. It finds the current box by id and
 * emits a ColumnDiscreteFlip to the neighbouring box, anchored at the viewport's current left
 * edge.
 */
package com.vallezo.android.sdk.geometry.navigation

/** Steps to the adjacent box in the snapshot's box list. */
class ColumnDiscreteNavigation : ViewportNavigation {
    /**
     * Returns -1 when currentBoxId matches no box, and canNext and canPrev both treat that as no
     * move; if ids repeat, the first match is used.
     */
    private fun indexOfCurrent(snapshot: ViewportNavigationSnapshot): Int {
        return snapshot.boxes.indexOfFirst { it.id == snapshot.currentBoxId }
    }

    override fun canNext(snapshot: ViewportNavigationSnapshot): Boolean {
        val i = indexOfCurrent(snapshot)
        if (i < 0) return false
        // With 3 boxes and the current box at index 2, 3 < 3 is false, so the last box cannot step
        // forward.
        return i + 1 < snapshot.boxes.size
    }

    override fun canPrev(snapshot: ViewportNavigationSnapshot): Boolean {
        val i = indexOfCurrent(snapshot)
        if (i < 0) return false
        return i - 1 >= 0
    }

    override fun computeNext(
        snapshot: ViewportNavigationSnapshot,
        args: ViewportNavigationArgs,
    ): ViewportNavigationCommand? {
        // The check is repeated here so a direct call cannot index past either end of the list.
        if (!canNext(snapshot)) return null
        val i = indexOfCurrent(snapshot)
        val targetBox = snapshot.boxes[i + 1]
        // Both directions anchor at the viewport's left edge as it is now.
        val scrollAnchor = snapshot.viewportRect.left
        return ViewportNavigationCommand.ColumnDiscreteFlip(
            targetBox.id,
            scrollAnchor,
        )
    }

    override fun computePrev(
        snapshot: ViewportNavigationSnapshot,
        args: ViewportNavigationArgs,
    ): ViewportNavigationCommand? {
        if (!canPrev(snapshot)) return null
        val i = indexOfCurrent(snapshot)
        val targetBox = snapshot.boxes[i - 1]
        val scrollAnchor = snapshot.viewportRect.left
        return ViewportNavigationCommand.ColumnDiscreteFlip(
            targetBox.id,
            scrollAnchor,
        )
    }
}
