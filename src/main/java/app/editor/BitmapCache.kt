/*
 * LRU bitmap cache whose capacity counts bitmap bytes, not entries.
 */
package app.editor

import android.graphics.Bitmap
import android.util.LruCache

class BitmapCache(size: Int) : LruCache<String, Bitmap>(size) {
    override fun sizeOf(key: String, value: Bitmap) = value.byteCount
}
