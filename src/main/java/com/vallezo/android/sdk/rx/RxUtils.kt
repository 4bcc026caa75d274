/*
 * Defers runWithView(host, view) by posting it to the view's UI-thread queue.
 */
package com.vallezo.android.sdk.rx

import android.view.View

import com.vallezo.android.sdk.extension.runWithView

import q0.b_2

object RxUtils {

    @JvmStatic
    fun postToView(host: b_2, view: View) {
        view.post { runWithView(host, view) }
    }
}
