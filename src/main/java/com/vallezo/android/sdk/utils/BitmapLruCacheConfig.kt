package com.vallezo.android.sdk.utils

object BitmapLruCacheConfig {
    // a quarter of the heap the runtime may use
    @JvmStatic
    fun bitmapCacheMaxByteCount(): Int = (Runtime.getRuntime().maxMemory() / 4).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
}
