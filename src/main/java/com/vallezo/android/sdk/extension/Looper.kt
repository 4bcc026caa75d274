/*
 * Thread checks built on Looper: the require functions throw IllegalStateException when called on
 * the wrong thread, and the Debug variants check only when Debug.getDebug() is true.
 */
package com.vallezo.android.sdk.extension

import android.os.Looper

import com.vallezo.android.sdk.utils.Debug

fun Looper.isMainThread(): Boolean  = this == Looper.getMainLooper()

fun requireBackgroundThread() {
    if (isMainThread()) {
        throw IllegalStateException("This operation must be performed on a background thread")
    }
}

fun requireBackgroundThreadDebug() {
    if (Debug.getDebug()) {
        requireBackgroundThread()
    }
}

fun requireMainThread() {
    if (!isMainThread()) {
        throw IllegalStateException("This operation must be performed on the main thread")
    }
}

fun requireMainThreadDebug() {
    if (Debug.getDebug()) {
        requireMainThread()
    }
}

fun isMainThread(): Boolean {
    // A thread without a prepared looper gets null here and so counts as not the main thread.
    return Looper.myLooper()?.let {
        it.isMainThread()
    } ?: run { false }
}
