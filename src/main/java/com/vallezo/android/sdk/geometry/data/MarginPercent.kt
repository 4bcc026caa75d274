/*
 * Holds margins as fractions of a rectangle's size and turns them into pixel margins or an
 * enlarged rectangle. Left and right fractions are multiplied by width, top and bottom by height.
 * toRectFWithMargin goes through toMarginPixel(RectF), then falls back to the original bounds when
 * the grown rectangle turns out empty.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.RectF
import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.extension.isEmptyInDocument
import com.vallezo.android.sdk.utils.Debug

class MarginPercent {

    var left: Float = 0F
    var top: Float = 0F
    var right: Float = 0F
    var bottom: Float = 0F

    fun copy(): MarginPercent {
        return MarginPercent().apply {
            this.left = this@MarginPercent.left
            this.top = this@MarginPercent.top
            this.right = this@MarginPercent.right
            this.bottom = this@MarginPercent.bottom
        }
    }

    fun hasMargin(): Boolean {
        return left != 0F || top != 0F || right != 0F || bottom != 0F
    }

    /**
     * For example, left 0.1 on width 200 gives 20, and top 0.05 on height 400 also gives 20.
     */
    fun toMarginPixel(width: Float, height: Float): MarginPixel {
        return MarginPixel().also {
            it.left = left * width
            it.top = top * height
            it.right = right * width
            it.bottom = bottom * height
        }
    }

    /**
     * Positive margins push each side outward, so origin (0,0,100,200) with left 0.1 becomes left
     * -10. Negative margins pull the sides inward.
     */
    fun toRectFWithMargin(originRectF: RectF): RectF {
        val marginPixel = toMarginPixel(originRectF)
        val rectF = originRectF.copy()
        rectF.left -= marginPixel.left
        rectF.top -= marginPixel.top
        rectF.right += marginPixel.right
        rectF.bottom += marginPixel.bottom
        // Negative margins can collapse the rectangle. When that happens, the result is reset to
        // the origin's bounds instead of being returned empty.
        if (rectF.isEmptyInDocument()) {
            rectF.set(originRectF)
            Debug.d("toRectFWithMargin expected not empty, reset")
        }
        return rectF
    }

    fun toMarginPixel(rectF: RectF): MarginPixel {
        return toMarginPixel(rectF.width(), rectF.height())
    }

}
