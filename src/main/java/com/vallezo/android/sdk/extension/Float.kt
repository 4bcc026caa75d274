/*
 * Rounds toward negative infinity, so -1.5 floors to -2.0, not -1.0.
 */
package com.vallezo.android.sdk.extension

fun Float.floor(): Float = kotlin.math.floor(this)
