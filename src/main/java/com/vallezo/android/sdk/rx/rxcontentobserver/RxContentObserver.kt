/*
 * Each observer holds at most one Disposable; onContentChange overwrites it, so only the latest
 * subscription stays referenced here.
 */
package com.vallezo.android.sdk.rx.rxcontentobserver

import io.reactivex.disposables.Disposable

/**
 * Keeps the subscription of its content changes.
 */
class RxContentObserver {
    var disposable: Disposable? = null

    companion object {
        @JvmStatic
        fun onContentChange(observer: RxContentObserver, disposable: Disposable) {
            observer.disposable = disposable
        }
    }
}
