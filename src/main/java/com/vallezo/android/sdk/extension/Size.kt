/*
 * A RectF at the origin with the size's width and height.
 */
package com.vallezo.android.sdk.extension

import android.graphics.RectF
import android.util.Size

fun Size.toRectF(): RectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
