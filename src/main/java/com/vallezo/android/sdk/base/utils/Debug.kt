/*
 * Thin wrappers over android.util.Log; the one-tag forms log under the fixed tag "Debug".
 */
package com.vallezo.android.sdk.base.utils

import android.util.Log

object Debug {
    private const val TAG = "Debug"

    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun d(msg: String) = d(TAG, msg)

    @JvmStatic
    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    @JvmStatic
    fun e(t: Throwable) {
        // Logs the throwable's message together with its stack trace under the "Debug" tag.
        Log.e(TAG, t.message, t)
    }
}
