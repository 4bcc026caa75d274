package com.vallezo.android.sdk.base.lite.extension

/**
 * The smallest value, or null for an empty list.
 */
fun <T : Comparable<T>> min(values: List<T>): T? = values.minOrNull()
