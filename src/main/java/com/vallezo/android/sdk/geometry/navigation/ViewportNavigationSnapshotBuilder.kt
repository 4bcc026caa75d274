/*
 * Fills a snapshot's intra-page fields from the manager's current page scroll bounds and page
 * repeat value, and leaves all other snapshot fields as passed in.
 */
package com.vallezo.android.sdk.geometry.navigation

import android.graphics.RectF
import com.vallezo.android.sdk.geometry.boxmanager.BoxManager
import com.vallezo.android.sdk.geometry.extension.copy

/**
 * 把 [BoxManager] 自身的一部分 intra-page 几何字段（`currentPageBounds`、
 * `viewportFitsPage`、`pageRepeat`）填充到 [ViewportNavigationSnapshot] 上。
 */
fun BoxManager.withIntraPageNavigationFields(snapshot: ViewportNavigationSnapshot): ViewportNavigationSnapshot {
    // With no current page bounds an empty RectF is stored, and an empty rect sets
    // viewportFitsPage to true without calling isViewportFitsCurrentPage.
    val pageBounds = currentPageScrollBounds()?.copy() ?: RectF()
    return snapshot.copy(
        currentPageBounds = pageBounds,
        viewportFitsPage = pageBounds.isEmpty || isViewportFitsCurrentPage(pageBounds),
        pageRepeat = navigationPageRepeat()
    )
}
