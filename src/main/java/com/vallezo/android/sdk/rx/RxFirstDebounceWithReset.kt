package com.vallezo.android.sdk.rx

object RxFirstDebounceWithReset {

    @JvmStatic
    fun acceptWithReset(state: RxFirstDebounceState, value: Any?) {
        state.first = true
    }

    /**
     * True only for the first value after a reset.
     */
    @JvmStatic
    fun applyWithReset(state: RxFirstDebounceState, value: Any?): Boolean = state.first.also { state.first = false }
}
