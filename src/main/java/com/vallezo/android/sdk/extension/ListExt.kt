/*
 * Swaps two list elements in place, skipping indices that fail isOutOfRange.
 */
package com.vallezo.android.sdk.extension

import java.util.Collections

fun <T> List<T>.swap(i: Int, j: Int) {
    if (isOutOfRange(i) || isOutOfRange(j)) {
        return
    }
    Collections.swap(this, i, j)
}
