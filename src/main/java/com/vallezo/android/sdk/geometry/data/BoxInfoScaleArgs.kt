/*
 * Immutable bundle of scale mode, target scale, viewport rectangle and current display scale.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.RectF

data class BoxInfoScaleArgs(
    val scaleMode: ScaleMode,
    val scale: Float,
    val viewportSizeRect: RectF,
    val currentDisplayScale: Float
)
