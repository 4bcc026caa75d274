/*
 * Contract for a type that produces a copy of itself as T.
 */
package com.vallezo.android.sdk.data

interface Copier<T> {
    fun copy(): T
}
