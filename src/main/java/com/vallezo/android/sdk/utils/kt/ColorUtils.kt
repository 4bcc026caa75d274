/*
 * Converts between packed ARGB ints and channels, blends and re-alphas colors, judges lightness,
 * luminance and transparency, and formats CSS hex or rgba strings. The methods keep no state of
 * their own but read the mutable weight, threshold and format fields, so changing those fields
 * changes later results for all callers.
 */
package com.vallezo.android.sdk.utils.kt

import android.graphics.Color

import androidx.annotation.ColorInt

import com.vallezo.android.sdk.utils.Colors

import androidx.core.graphics.ColorUtils as CoreColorUtils

import kotlin.math.roundToInt

object ColorUtils {
    /**
     * Red, green and blue weights for isColorLight; they sum to 1, so a gray scores its own
     * channel value.
     */
    private var RED_COLOR_LIGHT_PERCENT = 0.299f
    private var GREEN_COLOR_LIGHT_PERCENT = 0.587f
    private var BLUE_COLOR_LIGHT_PERCENT = 0.114f
    private var LIGHT_COLOR_VALUE_INTERVAL = 60.0f
    private var DARK_COLOR_LUMINANCE_LIMIT = 0.3
    private var DARK_COLOR_RATIO = 0.7

    /**
     * Format: #RRGGBB(6 Hex Digital)
     */
    var HEX_CSS_COLOR_FORMAT = "#%06X"

    var RGBA_COLOR_START = "rgba"
    var HEX_COLOR_START = "#"
    var RGB_COLOR_START = "RGB"

    /**
     * Forces alpha to 0xFF and packs the channels by shifting, e.g. (255, 0, 0) gives 0xFFFF0000.
     */
    fun parseRGBColor(red: Int, green: Int, blue: Int): Int = 0xff_00_00_00.toInt() or (red shl 16) or (green shl 8) or blue

    fun blend(colorA: Int, colorB: Int, ratio: Float): Int {
        val redA = Color.red(colorA)
        val greenA = Color.green(colorA)
        val blueA = Color.blue(colorA)

        val redB = Color.red(colorB)
        val greenB = Color.green(colorB)
        val blueB = Color.blue(colorB)

        // Ratio 0 yields colorA's channels and 1 yields colorB's; e.g. red 0 and 255 at 0.5 gives
        // 127.5, rounded to 128. Alpha is dropped, so the result is opaque.
        val inverseRatio = 1 - ratio
        val r = ( redA * inverseRatio + redB  * ratio).roundToInt().coerceIn(0 , 255)
        val g = ( greenA * inverseRatio + greenB * ratio).roundToInt().coerceIn(0 , 255)
        val b = ( blueA * inverseRatio + blueB  * ratio).roundToInt().coerceIn(0 , 255)

        return Color.rgb(r, g ,b)
    }

    fun calculateLuminance(@ColorInt color: Int, @ColorInt bgColor: Int? = Color.WHITE): Double {
        // Composites onto the background first, so a translucent color is measured as drawn over
        // white by default; null measures the raw color.
        val renderColor = if (bgColor != null) {
            CoreColorUtils.compositeColors(color, bgColor)
        } else {
            color
        }
        return CoreColorUtils.calculateLuminance(renderColor)
    }

    fun getColorWithAlpha(color: Int, ratio: Float, levelAlpha: Boolean = true): Int {
        // With levelAlpha the ratio scales Colors.getAlpha(color); otherwise ratio is the alpha
        // fraction itself, e.g. 0.5 gives 127, then clamped to 0..255.
        var alpha = ((if (levelAlpha) Colors.getAlpha(color) * ratio / 255 else ratio) * 255).toInt()
        alpha = if (alpha < 0) 0 else alpha
        alpha = if (alpha > 255) 255 else alpha
        return alpha shl 24 or (color and 0x00ffffff)
    }

    fun hasTransparent(color: Int) : Boolean = !isColorOpaque(color)

    fun isColorLight(color: Int): Boolean {
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        // E.g. gray 100 scores 100 and is light; pure blue 255 scores about 29 and is dark.
        return ((RED_COLOR_LIGHT_PERCENT * red) + (GREEN_COLOR_LIGHT_PERCENT * green) + (BLUE_COLOR_LIGHT_PERCENT * blue)) > LIGHT_COLOR_VALUE_INTERVAL
    }

    fun isColorOpaque(color: Int) = Color.alpha(color) == 255

    fun isTransparent(color: Int) = Color.alpha(color) == 0

    /**
     * Convert color to CSS hex color: #RRGGBB
     */
    fun toCSSHexColor(@ColorInt color: Int): String {
        // Drops alpha, e.g. 0x80FF0000 formats as #FF0000.
        val rgb = color and 0x00ffffff
        //Transform to hex color string
        return String.format(HEX_CSS_COLOR_FORMAT, rgb)
    }

    /**
     * Convert color to RGBA color string.
     * CSS Format: rgba(255, 255, 255, 1.0)
     */
    fun toRgbaColor(@ColorInt color: Int): String {
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        // Alpha 255 prints as 1.0 and 128 as about 0.502.
        val alpha = Color.alpha(color).toFloat() / 255.0f
        return "$RGBA_COLOR_START($red, $green, $blue, $alpha)"
    }
}
