/*
 * Keeps the mutable per-box state for page ranges, content cropping, page kind, grid cell and the
 * last time the box was visible. The mode and stage fields are plain enum flags, and the helper
 * methods test them or the crop rect.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.RectF
import com.vallezo.android.sdk.data.PageRange
import com.vallezo.android.sdk.extension.copy
import com.vallezo.android.sdk.geometry.extension.copy

class BoxExtraInfo {
    var pageRange: PageRange? = null
    var subPageRange: PageRange? = null
    var contentPath: String = ""
    var contentCropRect: RectF = RectF()
    var pageBoundMode: PageBoundMode = PageBoundMode.FULL_PAGE
    var contentCropStage: ContentCropStage = ContentCropStage.NONE
    var boxCellInfo: BoxCellInfo = BoxCellInfo()
    var timeStamp: Long = System.currentTimeMillis()
    var pageKind: BoxPageKind = BoxPageKind.NORMAL

    /**
     * Copies every field, and gives the crop rect, both ranges and the cell their own copies. The
     * timestamp is carried over, not reset to now.
     */
    fun copy(): BoxExtraInfo {
        return BoxExtraInfo().also {
            it.contentPath = contentPath
            it.contentCropRect = contentCropRect.copy()
            it.pageBoundMode = pageBoundMode
            it.contentCropStage = contentCropStage
            it.pageRange = pageRange?.copy()
            it.subPageRange = subPageRange?.copy()
            it.boxCellInfo = boxCellInfo.copy()
            it.timeStamp = timeStamp
            it.pageKind = pageKind
        }
    }

    /**
     * A RectF counts as empty when left >= right or top >= bottom, so the default all-zero rect
     * means there is no crop.
     */
    fun hasContentCropRect(): Boolean = !contentCropRect.isEmpty

    fun isNormalPage(): Boolean = pageKind == BoxPageKind.NORMAL

    fun isVirtualCover(): Boolean = pageKind == BoxPageKind.VIRTUAL_COVER

    /**
     * True only while the crop stage is SUB_PAGE_BOUND.
     */
    fun isSubPageWhiteBorderCropPending(): Boolean = contentCropStage == ContentCropStage.SUB_PAGE_BOUND

    fun updateVisibleTimeStamp() {
        timeStamp = System.currentTimeMillis()
    }
}
