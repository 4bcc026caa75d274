/*
 * Converts shape text alignment between integer codes, lowercase names, Android Layout.Alignment
 * values and View text-alignment constants. Integer codes sit in the middle: names parse to codes
 * and back, and codes reach View constants through a private Layout.Alignment step. Unknown input
 * falls back to left or text start.
 */
package com.vallezo.android.sdk.data.note.shape

import android.annotation.TargetApi
import android.os.Build
import android.text.Layout
import android.view.View

object ShapeTextAlignType {
    const val LEFT = 0
    const val RIGHT = 1
    const val CENTER = 2
    const val JUSTIFY = 3

    fun toInt(string: String): Int {
        when (string) {
            "left" -> return LEFT
            "right" -> return RIGHT
            "center" -> return CENTER
            "justify" -> return JUSTIFY
        }
        // Matching is exact and case-sensitive, so "Left" or any unknown name also yields LEFT.
        return LEFT
    }
    fun toString(value: Int): String {
        when (value) {
            LEFT -> return "left"
            RIGHT -> return "right"
            CENTER -> return "center"
            JUSTIFY -> return "justify"
        }
        // Codes outside the four constants give an empty string.
        return ""
    }

    private fun toAlignment(value: Int): Layout.Alignment {
        when (value) {
            LEFT -> return Layout.Alignment.ALIGN_NORMAL
            RIGHT-> return Layout.Alignment.ALIGN_OPPOSITE
            CENTER -> return Layout.Alignment.ALIGN_CENTER
        }
        // JUSTIFY has no case here, so it ends up mapped the same as LEFT.
        return Layout.Alignment.ALIGN_NORMAL
    }

    fun toTextAlignment(value: Int): Int {
        return toTextAlignment(toAlignment(value))
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun toTextAlignment(alignment: Layout.Alignment): Int {
        when (alignment) {
            Layout.Alignment.ALIGN_NORMAL -> return View.TEXT_ALIGNMENT_TEXT_START
            Layout.Alignment.ALIGN_OPPOSITE -> return View.TEXT_ALIGNMENT_TEXT_END
            Layout.Alignment.ALIGN_CENTER -> return View.TEXT_ALIGNMENT_CENTER
            else -> {}
        }
        // Any other alignment value falls back to text start.
        return View.TEXT_ALIGNMENT_TEXT_START
    }
}
