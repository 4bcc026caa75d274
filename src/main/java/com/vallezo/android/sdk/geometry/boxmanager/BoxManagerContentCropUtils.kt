/*
 * Applies per-page content crop rectangles and then rescales and repositions the viewport.
 * updateContentCropRectMap passes each map entry through updateContentCropRectEntry, which writes
 * the crop onto the page's box info only when that page and its content info exist. If at least
 * one page changed and applyScale is set, applyScaleAfterContentCrop runs on the current or first
 * visible page. It recomputes that page's minimum scale, calls initScale with the new scale, and
 * then scrolls back to the same page.
 */
package com.vallezo.android.sdk.geometry.boxmanager

import android.graphics.RectF

import com.vallezo.android.sdk.base.utils.Debug

private const val TAG = "PageContentCrop"

fun BoxManager.applyScaleAfterContentCrop(pageId: String) {
    val croppedBoxInfo = getBoxInfoById(pageId) ?: currentOrFirstBoxInfo
    if (croppedBoxInfo == null) {
        Debug.e(TAG, "applyScaleAfterContentCrop skip, no boxInfo, pageId=$pageId")
        return
    }
    // Copied before initScale, so the offset restored in the final else branch is the one seen
    // before rescaling.
    val originalVisibleRect = RectF(croppedBoxInfo.visibleRect)

    val targetPageId = croppedBoxInfo.id
    val oldDisplayScale = currentDisplayScale()
    val oldMinScale = currentMinScale
    // Must run before currentMinScale is read again, because the new scale is derived from the
    // recomputed value.
    updateCurrentMinScale(targetPageId)
    val newMinScale = currentMinScale
    // For example, a display scale of 1.5 and a new minimum scale of 0.8 give initScale(1.2).
    val newScale = oldDisplayScale * newMinScale
    val cropRect = croppedBoxInfo.extraInfo?.contentCropRect
    val viewportPadding = viewportPaddingPx
    Debug.d(
        TAG,
        "applyScaleAfterContentCrop pageId=$targetPageId, currentDisplayScale=$oldDisplayScale, " +
            "minScaleBefore=$oldMinScale, minScaleAfter=$newMinScale, actualScale=$newScale, " +
            "crop=$cropRect, padding=$viewportPadding, originW=${croppedBoxInfo.originRectF.width()}, " +
            "marginW=${croppedBoxInfo.originRectFWithMargin.width()}"
    )
    initScale(newScale)
    // Looked up again after initScale, falling back to the current or first box info as above.
    val resetBoxInfo = getBoxInfoById(targetPageId) ?: currentOrFirstBoxInfo
    if (resetBoxInfo != null && isViewportFitsCurrentPage(resetBoxInfo.box)) {
        scrollTo(targetPageId)
    } else {
        // Negated offsets: a visible rect whose left is 120 and top is 40 scrolls with -120 and
        // -40.
        scrollTo(targetPageId, -originalVisibleRect.left, -originalVisibleRect.top)
    }
}

fun BoxManager.updateContentCropRectMap(
    pageIdContentRectMap: Map<String, RectF>,
    applyScale: Boolean = true
): List<String> {
    if (pageIdContentRectMap.isEmpty()) {
        return emptyList()
    }
    // Pages skipped by updateContentCropRectEntry are dropped, and the returned ids follow the
    // map's iteration order.
    val updatedPageIds = pageIdContentRectMap.asSequence()
        .mapNotNull { updateContentCropRectEntry(it) }
        .toList()

    // When nothing was updated, no rescale happens.
    if (updatedPageIds.isEmpty()) {
        return emptyList()
    }

    if (applyScale) {
        val visibleBoxInfo = copyCurrentOrFirstVisibleBoxInfo()
        // Falls back to the viewport's id when there is no visible box info.
        val applyPageId = visibleBoxInfo?.id ?: viewport.id
        applyScaleAfterContentCrop(applyPageId)
    }

    return updatedPageIds
}

// updates one page's crop; returns its id, or null when the page was skipped
fun BoxManager.updateContentCropRectEntry(entry: Map.Entry<String, RectF>): String? {
    val (pageId, contentCropRect) = entry
    val boxInfo = getBoxInfoById(pageId)
    if (boxInfo == null) {
        Debug.d(TAG, "updateContentCropRectMap skip, boxInfo null, pageId=$pageId")
        return null
    }
    if (boxInfo.contentInfo == null) {
        Debug.d(TAG, "updateContentCropRectMap skip, contentInfo null, pageId=$pageId")
        return null
    }
    boxInfo.updatePageContentCropRect(contentCropRect)
    return pageId
}
