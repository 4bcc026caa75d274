/*
 * Carries a slice, a success flag that defaults to false, and two optional rectangles that are
 * null unless given.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.RectF

class SliceBitmapUpdateResult(
    val sliceInfo: SliceInfo,
    var isSuccess: Boolean = false,
    val dirtyPageDisplayRect: RectF? = null,
    var dirtyBitmapRect: RectF? = null
)
