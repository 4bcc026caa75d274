/*
 * Integer width and height; Size(0, 5) or any negative side counts as empty.
 */
package com.vallezo.android.sdk.data

data class Size(val width: Int, val height: Int) {
    val isEmpty: Boolean get() = width <= 0 || height <= 0
}
