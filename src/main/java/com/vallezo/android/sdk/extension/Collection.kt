package com.vallezo.android.sdk.extension

import com.vallezo.android.sdk.data.Copier

fun <K, V, K2, V2> mapKeyAndValue(map: Map<K, V>, keyMapper: (K) -> K2, valueMapper: (V) -> V2): Map<K2, V2> =
    map.entries.associate { keyMapper(it.key) to valueMapper(it.value) }

fun <T> List<T>.isOutOfRange(index: Int): Boolean = index < 0 || index >= size

/**
 * True the first time the element's key is seen: the filter of distinctBy.
 */
fun addDistinctKey(seen: HashSet<Any?>, selector: (Any?) -> Any?, element: Any?): Boolean = seen.add(selector(element))

/**
 * True when the element's key equals the key looked for.
 */
fun hasKey(selector: (Any?) -> Any?, key: Any?, element: Any?): Boolean = selector(element) == key

/**
 * The argument is ignored and the action runs.
 */
fun runIgnoringValue(action: () -> Any?, value: Any?): Any? = action()

fun elementOrNull(list: List<*>, index: Int): Any? = list.getOrNull(index)

fun supplyCollection(): MutableList<Any?> = ArrayList()

fun combineElements(first: Any?, second: Any?): Pair<Any?, Any?> = Pair(first, second)

fun transformElement(element: Any?): Any? = element

fun selectElement(element: Any?): Any? = element

fun convertElement(element: Any?): Any? = element

fun <T> copyWith(copier: Copier<T>): T = copier.copy()
