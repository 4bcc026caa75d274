package com.vallezo.android.sdk.utils

import android.graphics.Matrix
import kotlin.math.atan2

object MatrixUtils {
    /**
     * The matrix's rotation in degrees (-180..180], as setRotate would take it.
     */
    @JvmStatic
    fun getMatrixRotateAngel(matrix: Matrix): Float {
        val values = FloatArray(9)
        matrix.getValues(values)
        return Math.toDegrees(atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]).toDouble()).toFloat()
    }
}
