/*
 * Defers work on a view as a Runnable: kind 0 runs a helper with the host and view, any other kind
 * hands both to RxUtils.postToView, all fixed at construction.
 */
package com.vallezo.android.sdk.extension;

import android.view.View;

import com.vallezo.android.sdk.rx.RxUtils;

import q0.b_2;

public final class ViewRunnable implements Runnable {
    public final int kind;
    public final b_2 host;
    public final View view;
    
    public ViewRunnable(final b_2 host, final View view, final int kind) {
        super();
        this.kind = kind;
        this.host = host;
        this.view = view;
    }
    
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                RxjavaKt.runWithView(this.host, this.view);
                return;
            default:
                RxUtils.postToView(this.host, this.view);
                return;
        }
    }
}
