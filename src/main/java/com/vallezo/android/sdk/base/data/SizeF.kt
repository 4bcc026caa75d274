/*
 * Float width and height pair that reports its orientation and computes a page rectangle limited
 * by a maximum page size.
 */
package com.vallezo.android.sdk.base.data

import android.graphics.RectF
import com.vallezo.android.sdk.data.Size
import kotlin.math.max

data class SizeF(var width: Float = 0.0f, var height: Float = 0.0f) {
    fun isVertical(): Boolean {
        return height > width
    }

    // Scales this size down to fit inside maxPageSize, keeping the aspect ratio; otherwise returns it unchanged.
    fun ratioPageSize(maxPageSize: Size): RectF {
        val maxLargeSize = max(maxPageSize.width, maxPageSize.height).toFloat()
        val largeSize = max(width, height)
        if (maxLargeSize > largeSize || maxPageSize.isEmpty) {
            return RectF(0.0f, 0.0f, width, height)
        }
        // Landscape sizes swap the limit's sides, so 2000x1000 with a 1000x1500 limit is compared
        // against 1500x1000, which gives a ratio of 1.33 and a 1500x750 result.
        val width = if (isVertical()) maxPageSize.width else maxPageSize.height
        val height = if (isVertical()) maxPageSize.height else maxPageSize.width
        val ratio = max(this.width / width, this.height / height)
        return RectF(0.0f, 0.0f, this.width / ratio, this.height / ratio)
    }
}
