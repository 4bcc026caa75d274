/*
 * Stores pixel margins in RectF's four fields, each one a distance for its side rather than a
 * coordinate. Dividing by width or height undoes MarginPercent.toMarginPixel.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.RectF

class MarginPixel : RectF() {

    fun hasMargin(): Boolean {
        return left != 0F || top != 0F || right != 0F || bottom != 0F
    }

    /**
     * A single negative side is enough to return true.
     */
    fun isPadding(): Boolean {
        return left < 0 || top < 0 || right < 0 || bottom < 0
    }

    /**
     * Scales all four distances, so 10px margins with scale 2 become 20px.
     */
    override fun scale(scale: Float) {
        this.left *= scale
        this.top *= scale
        this.right *= scale
        this.bottom *= scale
    }

    /**
     * A zero width or height gives infinite or NaN fractions, following float division rules.
     */
    fun toMarginPercent(width: Float, height: Float): MarginPercent {
        return MarginPercent().also {
            it.left = this.left / width
            it.top = this.top / height
            it.right = this.right / width
            it.bottom = this.bottom / height
        }
    }

    fun toMarginPercent(rectF: RectF): MarginPercent {
        return toMarginPercent(rectF.width(), rectF.height())
    }
}
