package com.vallezo.android.sdk.rx

/**
 * Whether the next value is the first one since the last reset.
 */
class RxFirstDebounceState {
    var first = true
}
