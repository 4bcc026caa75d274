package com.vallezo.android.sdk.utils

import com.vallezo.android.sdk.extension.safelySubList

object CollectionUtils {
    @JvmStatic
    fun isNullOrEmpty(collection: Collection<*>?): Boolean = collection == null || collection.isEmpty()

    @JvmStatic
    fun getSize(collection: Collection<*>?): Int = collection?.size ?: 0

    // indices clamped to the list; empty for a null list
    @JvmStatic
    fun <T> safelySubList(list: List<T>?, from: Int, to: Int): List<T> = list?.safelySubList(from, to) ?: emptyList()
}
