package com.vallezo.android.sdk.extension

fun <K, V, K2, V2> mapKeyAndValue(map: Map<K, V>, keyMapper: (K) -> K2, valueMapper: (V) -> V2): Map<K2, V2> =
    map.entries.associate { keyMapper(it.key) to valueMapper(it.value) }

fun <T> List<T>.isOutOfRange(index: Int): Boolean = index < 0 || index >= size
