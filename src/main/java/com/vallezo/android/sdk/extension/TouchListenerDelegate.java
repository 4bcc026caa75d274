package com.vallezo.android.sdk.extension;

import android.view.MotionEvent;
import android.view.View;

import com.vallezo.android.sdk.pen.touch.AppTouchRender;

import kotlin.jvm.functions.Function0;

public final class TouchListenerDelegate implements View.OnTouchListener {
    public final int dispatchKind;
    public final Object dispatchTarget;

    public TouchListenerDelegate(int kind, Object target) {
        this.dispatchKind = kind;
        this.dispatchTarget = target;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Kind 0 needs a Function0 target, and every other kind assumes an AppTouchRender. The
        // returned boolean tells Android whether the touch event was consumed.
        switch (this.dispatchKind) {
            case 0:
                return ViewKt.onTouchInvoke((Function0) this.dispatchTarget, view, motionEvent);
            default:
                return AppTouchRender.onViewTouch((AppTouchRender) this.dispatchTarget, view, motionEvent);
        }
    }
}
