/*
 * handleError logs the throwable as a warning; mapError returns it unchanged.
 */
package com.vallezo.android.sdk.extension

import com.vallezo.android.sdk.utils.Debug

fun handleError(throwable: Throwable) {
    Debug.w(throwable)
}

fun mapError(throwable: Throwable): Throwable = throwable
