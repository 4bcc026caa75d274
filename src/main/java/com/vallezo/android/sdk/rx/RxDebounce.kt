/*
 * Applies the given function to the boolean and returns its result as is.
 */
package com.vallezo.android.sdk.rx

import io.reactivex.functions.Function

object RxDebounce {

    @JvmStatic
    fun applyDebounced(function: Function<Boolean, Any>, value: Boolean): Any = function.apply(value)
}
