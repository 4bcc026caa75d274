package com.vallezo.android.sdk.data.bitmap

import android.graphics.Bitmap
import com.vallezo.android.sdk.extension.isValid

/**
 * Holds a bitmap that may be shared with other holders, so dropping it never recycles it.
 */
class SafeBitmap {
    var bitmap: Bitmap? = null

    fun isValid(): Boolean = bitmap.isValid()

    // a deep copy of the pixels; an invalid bitmap gives an empty holder
    fun copyBitmap(): SafeBitmap {
        val source = bitmap
        return create(if (source.isValid()) source.copy(source.config ?: Bitmap.Config.ARGB_8888, true) else null)
    }

    fun removeBitmap() {
        bitmap = null
    }

    companion object {
        @JvmStatic
        fun create(bitmap: Bitmap?): SafeBitmap = SafeBitmap().also { it.bitmap = bitmap }
    }
}
