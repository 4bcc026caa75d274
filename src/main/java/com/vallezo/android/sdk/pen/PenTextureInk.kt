package com.vallezo.android.sdk.pen

import android.graphics.Bitmap

/**
 * One texture stamp: the bitmap drawn with its top-left corner at (x, y).
 */
class PenTextureInk(val x: Float, val y: Float, val bitmap: Bitmap)
