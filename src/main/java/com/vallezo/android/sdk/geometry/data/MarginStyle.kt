/*
 * Describes how a margin is drawn: one of the STYLE_ constants plus a color int. The defaults are
 * STYLE_NONE and white, and copy duplicates both fields.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.Color

class MarginStyle {
    companion object {
        const val STYLE_NONE = 0
        const val STYLE_LINE = 1
        const val STYLE_DOTTED = 2
        const val STYLE_GRID = 3
    }

    var style: Int = STYLE_NONE
    var color: Int = Color.WHITE

    fun copy(): MarginStyle {
        return MarginStyle().apply {
            this.color = this@MarginStyle.color
            this.style = this@MarginStyle.style
        }
    }
}
