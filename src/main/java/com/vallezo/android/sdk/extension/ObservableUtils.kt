/*
 * Builds bounded polling streams with RxJava: polling ticks a fixed number of times and stops at
 * the first tick the predicate accepts, and the main-thread variants fix the scheduler and, in the
 * short form, count and period.
 */
package com.vallezo.android.sdk.extension

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Predicate

import java.util.concurrent.TimeUnit

object ObservableUtils {

    fun matchesPredicateOrValue(predicate: Predicate<in Long>, count: Long, i: Long): Boolean {
        return predicate.test(i) || i == count
    }

    // Emits the first tick that satisfies the predicate, or the last tick if none does.
    fun polling(count: Long, period: Long, filterScheduler: Scheduler, predicate: Predicate<in Long>): Observable<Long> {
        // Emits ticks 1..count, the first one a full period after subscription; with count 5 and
        // period 10, ticks arrive at 10, 20, 30, 40 and 50 ms, and tick 5 always passes the
        // filter.
        return Observable.intervalRange(
            1L,
            count,
            period,
            period,
            TimeUnit.MILLISECONDS
        ).observeOn(filterScheduler).filter {
            matchesPredicateOrValue(predicate, count, it)
        }.take(1L)
    }

    fun pollingOnMainThread(count: Long, interval: Long, predicate: Predicate<in Long>): Observable<Long> {
        return polling(count, interval, AndroidSchedulers.mainThread(), predicate)
    }

    fun shortPollingOnMainThread(predicate: Predicate<in Long>): Observable<Long> {
        return pollingOnMainThread(5L, 10L, predicate)
    }

}
