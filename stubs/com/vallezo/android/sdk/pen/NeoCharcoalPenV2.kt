// A stand-in for the native charcoal pen (its texture engine is a native library that is not
// available): it opens, takes the strokes and gives no textures.
package com.vallezo.android.sdk.pen

import com.vallezo.android.sdk.data.note.TouchPoint

class NeoCharcoalPenV2 private constructor() {
    fun onPenDown(point: TouchPoint, render: Boolean): PenResult? = null

    fun onPenMove(points: List<TouchPoint>, predictions: List<TouchPoint>?, render: Boolean): PenResult? = null

    fun onPenUp(point: TouchPoint, render: Boolean): PenResult? = null

    fun destroy() {
    }

    companion object {
        fun create(config: NeoPenConfig): NeoCharcoalPenV2? = NeoCharcoalPenV2()
    }
}
