/*
 * Runs a drawing block with the canvas translated by (x, y), then restores the earlier save state
 * even if the block throws.
 */
@file:JvmName("CompatRenderNodeKt")

package com.vallezo.android.sdk.data.render

import android.graphics.Canvas

inline fun Canvas.withTranslation(
    x: Float = 0.0f,
    y: Float = 0.0f,
    block: Canvas.() -> Unit
) {
    val saveCount = save()
    translate(x, y)
    try {
        block.invoke(this)
    } finally {
        restoreToCount(saveCount)
    }
}
