/*
 * Null-tolerant array helpers that decode bytes as UTF-16LE text and test whether an array is null
 * or empty.
 */
package com.vallezo.android.sdk.extension

import android.util.Log
import java.nio.charset.Charset

fun ByteArray?.utf16le(): String {
    var s = ""
    if (this == null) {
        return ""
    }
    try {
        val charset = Charset.forName("UTF-16LE")
        s = String(this, charset)
    } catch (e: Exception) {
        // A failed decode is only logged, so the empty string set earlier is returned.
        Log.w("", e)
    }
    return s
}

fun <T> Array<T>?.isNotEmpty(): Boolean {
    return !this.isNullOrEmpty()
}

fun IntArray?.isNullOrEmpty(): Boolean {
    return this == null || this.size == 0
}

fun ByteArray?.isNullOrEmpty(): Boolean {
    return this == null || this.size == 0
}
