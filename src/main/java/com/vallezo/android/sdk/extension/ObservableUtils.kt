package com.vallezo.android.sdk.extension

import U.l_2

import U.x_2

import V.b_2

import Y.o_2

import java.util.concurrent.TimeUnit

object ObservableUtils {

    private fun matchesPredicateOrValue(predicate: o_2<in Long>, count: Long, i: Long): Boolean {
        return predicate.test(i) || i == count
    }

    // Emits the first tick that satisfies the predicate, or the last tick if none does.
    fun polling(count: Long, period: Long, filterScheduler: x_2, predicate: o_2<in Long>): l_2<Long> {
        // Ticks run from 1 to count, so the last tick equals count.
        return l_2.intervalRange(
            1L,
            count,
            period,
            period,
            TimeUnit.MILLISECONDS
        ).observeOn(filterScheduler).filter {
            // The count tick always passes, so exactly one value is emitted.
            matchesPredicateOrValue(predicate, count, it)
        }.take(1L)
    }

    fun pollingOnMainThread(count: Long, interval: Long, predicate: o_2<in Long>): l_2<Long> {
        return polling(count, interval, b_2.a(), predicate)
    }

    fun shortPollingOnMainThread(predicate: o_2<in Long>): l_2<Long> {
        // Up to 5 ticks, 10 ms apart, so the last one arrives after about 50 ms.
        return pollingOnMainThread(5L, 10L, predicate)
    }

}
