package com.vallezo.android.sdk.rx

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

/**
 * Retries after a delay, at most maxRetries times; then the error passes on.
 */
class RetryWithDelayFunction(private val maxRetries: Int, private val retryDelayMillis: Long) {
    private var retryCount = 0

    companion object {
        @JvmStatic
        fun retryOnError(function: RetryWithDelayFunction, throwable: Throwable): Observable<*> =
            if (++function.retryCount <= function.maxRetries) {
                Observable.timer(function.retryDelayMillis, TimeUnit.MILLISECONDS)
            } else {
                Observable.error<Any>(throwable)
            }
    }
}
