/*
 * Returns a new RectF copy, so later changes leave the input untouched.
 */
package com.vallezo.android.sdk.extension

import android.graphics.RectF

fun mapRect(rect: RectF): RectF = RectF(rect)
