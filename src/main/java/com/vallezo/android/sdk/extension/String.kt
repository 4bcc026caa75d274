package com.vallezo.android.sdk.extension

/**
 * The text of a code point, or "" when it is no valid code point.
 */
fun codePointToString(codePoint: Int): String =
    if (Character.isValidCodePoint(codePoint)) String(Character.toChars(codePoint)) else ""
