package com.vallezo.android.sdk.extension

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import app.view.ViewCallback

/**
 * Runs the action on a touch-down; the event is not consumed.
 */
fun onTouchInvoke(action: () -> Any?, view: View, event: MotionEvent): Boolean {
    if (event.actionMasked == MotionEvent.ACTION_DOWN) {
        action()
    }
    return false
}

fun callOnView(callback: ViewCallback, view: View) = callback.onView(view)

fun invokeOnView(action: (View) -> Any?, view: View) = action(view)

/**
 * Gives the view the same margin on every side.
 */
fun setAllMargins(view: View?, margin: Int, params: ViewGroup.MarginLayoutParams?) {
    params!!.setMargins(margin, margin, margin, margin)
    view!!.layoutParams = params
}

fun setLayoutWidth(width: Int, params: ViewGroup.LayoutParams?) {
    params!!.width = width
}

fun setLayoutHeight(height: Int, params: ViewGroup.LayoutParams?) {
    params!!.height = height
}

/**
 * Redraws the view.
 */
fun invalidateView(view: View) = view.invalidate()
