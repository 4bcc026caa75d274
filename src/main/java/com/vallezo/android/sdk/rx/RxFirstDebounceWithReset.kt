package com.vallezo.android.sdk.rx

object RxFirstDebounceWithReset {

    @JvmStatic
    fun acceptWithReset(state: RxFirstDebounceState, value: Any?) {
        state.first = true
    }

    /**
     * A value passing by resets the state it was given.
     */
    @JvmStatic
    fun resetWithValue(owner: RxFirstDebounceWithReset, state: Any?, value: Any?) = acceptWithReset(state as RxFirstDebounceState, value)

    /**
     * True only for the first value after a reset.
     */
    @JvmStatic
    fun applyWithReset(state: RxFirstDebounceState, value: Any?): Boolean = state.first.also { state.first = false }
}
