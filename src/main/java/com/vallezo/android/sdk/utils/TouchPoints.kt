package com.vallezo.android.sdk.utils

import android.graphics.Matrix
import com.vallezo.android.sdk.data.note.TouchPoint

object TouchPoints {
    /**
     * A copy of p mapped through the matrices in order.
     */
    @JvmStatic
    fun concatTransform(p: TouchPoint, vararg matrices: Matrix): TouchPoint {
        val result = p.copy()
        matrices.forEach { result.applyMatrix(it) }
        return result
    }
}
