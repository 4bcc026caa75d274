/*
 * Holds a View together with a callback in two final fields set by the constructor.
 */
package com.vallezo.android.sdk.extension;

import T.l0_2;

import android.view.View;

public final class ViewPair {
    public final l0_2 callback;
    public final View view;

    public ViewPair(View view, l0_2 callback) {
        this.view = view;
        this.callback = callback;
    }
}
