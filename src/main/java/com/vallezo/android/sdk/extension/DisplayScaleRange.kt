/*
 * Clamps into lower..upper inclusive; coerceIn throws if lower exceeds upper.
 */
package com.vallezo.android.sdk.extension

import range.DisplayScaleRange

fun DisplayScaleRange.clamp(value: Float): Float = value.coerceIn(lower, upper)
