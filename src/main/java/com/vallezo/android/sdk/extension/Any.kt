/*
 * Generic helpers: getOrElse swaps null for a default, while ifEmpty computes its default lazily,
 * only when isEmpty says true.
 */
package com.vallezo.android.sdk.extension

fun Any.toSimpleNameString(): String = javaClass.simpleName

fun <T> T?.getOrElse(defaultValue: T): T = this ?: defaultValue

fun <T> T.ifEmpty(isEmpty: (T) -> Boolean, defaultValue: () -> T): T = if (isEmpty(this)) defaultValue() else this
