/*
 * Measures elapsed wall-clock time since the last update against a millisecond threshold.
 */
package com.vallezo.android.sdk.utils

class TimeGuard @JvmOverloads constructor(private val threshold: Long = 0) {
    var lastTime: Long = -1
    /**
     * False until update runs, since -1 marks no recorded time; with the default threshold of 0,
     * one elapsed millisecond is enough.
     */
    fun accept() = lastTime > 0 && System.currentTimeMillis() - lastTime > threshold
    fun reset() {
        lastTime = -1
    }

    fun update() {
        lastTime = System.currentTimeMillis()
    }
}
