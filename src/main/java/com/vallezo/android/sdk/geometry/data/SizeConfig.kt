/*
 * Estimates bitmap cache bytes as width × height × 4 × maxViewportCount. The defaults give
 * 16,384,000 bytes per viewport and 196,608,000 in total. A non-positive product, such as one
 * caused by Int overflow, falls back to BitmapLruCacheConfig and then to 1048576.
 */
package com.vallezo.android.sdk.geometry.data

import com.vallezo.android.sdk.data.Size
import com.vallezo.android.sdk.utils.BitmapLruCacheConfig

class SizeConfig(val viewportSize: Size = Size(1600, 2560), val maxViewportCount: Int = 12) {
    private val BYTE_PER_PIXEL = 4

    val bytePerViewport: Int
        get() {
            val result = viewportSize.width * viewportSize.height * BYTE_PER_PIXEL
            return if (result <= 0) 1048576 else result
        }

    fun bitmapCacheMaxByteCount(): Int {
        var result = bytePerViewport * maxViewportCount
        if (result <= 0) {
            result = BitmapLruCacheConfig.bitmapCacheMaxByteCount()
        }
        return if (result <= 0) 1048576 else result
    }
}
