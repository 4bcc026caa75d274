/*
 * Takes the top byte of an ARGB int; ushr gives 128 for 0x80FF0000 rather than a negative value.
 */
package com.vallezo.android.sdk.utils

object Colors {
    @JvmStatic
    fun getAlpha(color: Int): Int = color ushr 24
}
