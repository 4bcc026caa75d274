package com.vallezo.android.sdk.extension

import com.vallezo.android.sdk.data.Copier

fun <K, V, K2, V2> mapKeyAndValue(map: Map<K, V>, keyMapper: (K) -> K2, valueMapper: (V) -> V2): Map<K2, V2> =
    map.entries.associate { keyMapper(it.key) to valueMapper(it.value) }

fun <T> List<T>.isOutOfRange(index: Int): Boolean = index < 0 || index >= size

fun supplyCollection(): MutableList<Any?> = ArrayList()

fun combineElements(first: Any?, second: Any?): Pair<Any?, Any?> = Pair(first, second)

fun transformElement(element: Any?): Any? = element

fun selectElement(element: Any?): Any? = element

fun convertElement(element: Any?): Any? = element

fun <T> copyWith(copier: Copier<T>): T = copier.copy()
