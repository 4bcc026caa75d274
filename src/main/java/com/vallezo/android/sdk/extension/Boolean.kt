/*
 * Runs the block only when the Boolean is true; inlined at each call.
 */
package com.vallezo.android.sdk.extension

inline fun Boolean.takeIfTrue(block: () -> Unit) {
    if (this) block()
}
