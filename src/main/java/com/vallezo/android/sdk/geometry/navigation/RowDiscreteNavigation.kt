/*
 * Steps between boxes in list order. The current box is found by matching currentBoxId against
 * snapshot.boxes, and next or prev targets the neighbour at index plus or minus one. Each flip
 * carries the current viewport top and the snapshot's row horizontal offset alongside the target
 * id.
 */
package com.vallezo.android.sdk.geometry.navigation

class RowDiscreteNavigation : ViewportNavigation {
    /**
     * Returns -1 when no box has the current id. With duplicate ids the first match wins.
     */
    private fun indexOfCurrent(snapshot: ViewportNavigationSnapshot): Int {
        return snapshot.boxes.indexOfFirst { it.id == snapshot.currentBoxId }
    }

    override fun canNext(snapshot: ViewportNavigationSnapshot): Boolean {
        val index = indexOfCurrent(snapshot)
        // An unknown current box disables both directions rather than starting from an end.
        if (index < 0) return false
        return index + 1 < snapshot.boxes.size
    }

    override fun canPrev(snapshot: ViewportNavigationSnapshot): Boolean {
        val index = indexOfCurrent(snapshot)
        if (index < 0) return false
        return index > 0
    }

    override fun computeNext(
        snapshot: ViewportNavigationSnapshot,
        args: ViewportNavigationArgs,
    ): ViewportNavigationCommand? {
        // The canNext guard ensures currentIndex is at least 0 and currentIndex + 1 is in range,
        // so the lookup below cannot throw.
        if (!canNext(snapshot)) return null

        val currentIndex = indexOfCurrent(snapshot)
        val next = snapshot.boxes[currentIndex + 1]
        return ViewportNavigationCommand.RowDiscreteFlip(
            targetPageId = next.id,
            preservedViewportTop = snapshot.viewportRect.top,
            horizontalOffsetFromVisibleLeft = snapshot.rowHorizontalOffsetFromVisible,
        )
    }

    override fun computePrev(
        snapshot: ViewportNavigationSnapshot,
        args: ViewportNavigationArgs,
    ): ViewportNavigationCommand? {
        // canPrev guarantees currentIndex is at least 1, so currentIndex - 1 is a valid index.
        if (!canPrev(snapshot)) return null

        val currentIndex = indexOfCurrent(snapshot)
        val prev = snapshot.boxes[currentIndex - 1]
        return ViewportNavigationCommand.RowDiscreteFlip(
            targetPageId = prev.id,
            preservedViewportTop = snapshot.viewportRect.top,
            horizontalOffsetFromVisibleLeft = snapshot.rowHorizontalOffsetFromVisible,
        )
    }
}
