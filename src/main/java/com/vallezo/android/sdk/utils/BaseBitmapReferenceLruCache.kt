package com.vallezo.android.sdk.utils

import android.graphics.Bitmap
import android.util.LruCache

/**
 * An LRU cache of bitmap holders bounded by maxSizeBytes; subclasses measure entries in bytes.
 */
abstract class BaseBitmapReferenceLruCache<T>(maxSizeBytes: Int) : LruCache<String, T>(maxSizeBytes) {
    abstract fun isValid(info: T?): Boolean
    abstract fun create(width: Int, height: Int, config: Bitmap.Config): T
    abstract fun cloneBitmapReference(t: T): T
    abstract fun getBitmap(t: T): Bitmap?
    abstract fun clearBitmap(t: T)
}
