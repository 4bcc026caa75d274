/*
 * Computes where a source-shaped rectangle is drawn inside a destination rectangle for a numeric
 * display scale type. getLayoutRectByScaleType picks the layout for each type and relies on
 * getScaleFitCenterRect for the cases that keep the aspect ratio.
 */
package com.vallezo.android.sdk.geometry.utils

import android.graphics.RectF

import com.vallezo.android.sdk.geometry.extension.offsetToNew

import kotlin.math.abs

object LayoutUtils {

    /**
     * get layout RectF list depends on displayScaleType
     */
    fun getLayoutRectByScaleType(displayScaleType: Int, srcRectF: RectF, dstRectF: RectF): List<RectF> {
        return when (displayScaleType) {
            // Type 0 and unknown types fill the whole destination, and type 2 gives four rects
            // that tile a 2x2 grid of destination-sized cells.
            0 -> listOf(RectF(dstRectF))
            1 -> listOf(getScaleFitCenterRect(srcRectF, dstRectF))
            // fit center rect followed by copies shifted by the destination's width and height
            2 -> {
                val layoutRect = getScaleFitCenterRect(srcRectF, dstRectF)
                mutableListOf(layoutRect).also {
                    it += layoutRect.offsetToNew(dstRectF.width())
                    it += layoutRect.offsetToNew(dy = dstRectF.height())
                    it += layoutRect.offsetToNew(dstRectF.width(), dstRectF.height())
                }
            }
            else -> listOf(RectF(dstRectF))
        }
    }

    fun getScaleFitCenterRect(srcRect: RectF, dstRect: RectF): RectF {
        var scaleFitCenterRectF = RectF()
        val srcAspectRatio = srcRect.width() / srcRect.height()
        val dstAspectRatio = dstRect.width() / dstRect.height()
        // A source at least as wide relative to its height as the destination keeps the full
        // destination width. Example: src 200x100 and dst 100x100 give height 50 and offsetY 25,
        // so the result is (0,25,100,75). The result is placed relative to (0,0), not to dstRect's
        // left and top.
        if (srcAspectRatio >= dstAspectRatio) { // fix width
            val ratio = dstRect.width() / srcAspectRatio
            val offsetY = abs((dstRect.height() - ratio) / 2)
            scaleFitCenterRectF = RectF(0F, offsetY, dstRect.width(), offsetY + ratio)
        } else { // fix height
            val ratio = dstRect.height() * srcAspectRatio
            val offsetX = abs((dstRect.width() - ratio) / 2)
            scaleFitCenterRectF = RectF(offsetX, 0F, offsetX + ratio, dstRect.height())
        }
        return scaleFitCenterRectF
    }
}
