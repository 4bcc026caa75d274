/*
 * The max, min, maxBy and minBy names, forwarded to their OrNull library versions.
 */
package com.vallezo.android.sdk.extension

// Nullable forms: null for an empty iterable.

fun <T : Comparable<T>> Iterable<T>.max(): T? = maxOrNull()

fun <T : Comparable<T>> Iterable<T>.min(): T? = minOrNull()

fun <T, R : Comparable<R>> Iterable<T>.maxBy(selector: (T) -> R): T? = maxByOrNull(selector)

fun <T, R : Comparable<R>> Iterable<T>.minBy(selector: (T) -> R): T? = minByOrNull(selector)

/**
 * Stops at the first match; false for an empty iterable.
 */
fun <T> Iterable<T>.contains(predicate: (T) -> Boolean): Boolean = any(predicate)
