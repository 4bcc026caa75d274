package com.vallezo.android.sdk.pen

import android.graphics.Bitmap

object NeoPenUtils {
    /**
     * Appends a texture result's bitmaps to bitmaps and, for each, a render point that indexes it
     * there. Other results, and null, add nothing.
     */
    @JvmStatic
    fun readTextureResult(result: PenResult?, bitmaps: MutableList<Bitmap>, renderPoints: MutableList<NeoRenderPoint>) {
        if (result !is PenTextureResult) {
            return
        }
        result.textures.forEach {
            renderPoints.add(NeoRenderPoint(it.x, it.y, bitmaps.size))
            bitmaps.add(it.bitmap)
        }
    }
}
