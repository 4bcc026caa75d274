package com.vallezo.android.sdk.pen

/**
 * Where a texture stamp goes: its top-left corner and the index of its bitmap in the pass's list.
 */
class NeoRenderPoint(@JvmField var x: Float, @JvmField var y: Float, @JvmField var bitmapIndex: Int) {
    companion object {
        @JvmStatic
        fun create(source: NeoRenderPoint): NeoRenderPoint = NeoRenderPoint(source.x, source.y, source.bitmapIndex)
    }
}
