package com.vallezo.android.sdk.extension

fun <T> List<T>.copy(): MutableList<T> = ArrayList(this)

fun <T> List<T>.isLastElement(index: Int): Boolean = index == lastIndex

// indices clamped to 0..size; empty when from is not below to
fun <T> List<T>.safelySubList(from: Int, to: Int): List<T> {
    val start = from.coerceIn(0, size)
    val end = to.coerceIn(0, size)
    return if (start >= end) emptyList() else subList(start, end)
}

fun <T> mergeList(a: List<T>, b: List<T>): List<T> = a + b

// the element after the first occurrence of item, or null
fun <T> getNextItem(list: List<T>, item: T): T? {
    val index = list.indexOf(item)
    return if (index < 0) null else list.getOrNull(index + 1)
}
