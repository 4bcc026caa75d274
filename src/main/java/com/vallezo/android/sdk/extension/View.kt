package com.vallezo.android.sdk.extension

import android.view.MotionEvent
import android.view.View

/**
 * Runs the action on a touch-down; the event is not consumed.
 */
fun onTouchInvoke(action: () -> Any?, view: View, event: MotionEvent): Boolean {
    if (event.actionMasked == MotionEvent.ACTION_DOWN) {
        action()
    }
    return false
}
