package com.vallezo.android.sdk.base.utils

import android.util.Log

/**
 * Logging of the SDK base and geometry parts.
 */
object Debug {

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }
}
