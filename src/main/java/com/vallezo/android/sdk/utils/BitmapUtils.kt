/*
 * Recycles each non-null bitmap in the list; null entries are skipped.
 */
package com.vallezo.android.sdk.utils

import android.graphics.Bitmap

object BitmapUtils {
    @JvmStatic
    fun recycle(bitmaps: List<Bitmap?>) {
        bitmaps.forEach { it?.recycle() }
    }
}
