package com.vallezo.android.sdk.common.collections

/**
 * An ArrayList that finds its elements by the string id [idOf] gives them.
 */
class StringIndexedArrayList<T>(private val idOf: (T) -> String) : ArrayList<T>() {

    fun indexOfId(id: String): Int = indexOfFirst { idOf(it) == id }

    fun getWithId(id: String): T? = getOrNull(indexOfId(id))

    fun getIndexElementPairWithId(id: String): Pair<Int, T>? {
        val index = indexOfId(id)
        return if (index < 0) null else Pair(index, get(index))
    }

    fun inRange(index: Int): Boolean = index in indices
}
