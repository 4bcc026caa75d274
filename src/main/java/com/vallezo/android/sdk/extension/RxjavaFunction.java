/*
 * Wraps one callback as a function whose input depends on kind: 0 casts to Throwable, 1 passes any
 * value, and any other kind unboxes a Boolean, so null or a wrong type throws first.
 */
package com.vallezo.android.sdk.extension;

import kotlin.jvm.functions.Function1;

public final class RxjavaFunction implements Function1 {
    public final int kind;
    public final Function1 callback;
    
    public RxjavaFunction(final Function1 callback, final int kind) {
        super();
        this.kind = kind;
        this.callback = callback;
    }
    
    @Override
    public final Object invoke(final Object o) {
        switch (this.kind) {
            case 0:
                return RxjavaKt.invokeOnError(this.callback, (Throwable) o);
            case 1:
                return RxjavaKt.invokeOnNext(this.callback, o);
            default:
                return RxjavaKt.invokeOnBoolean(this.callback, ((Boolean) o).booleanValue());
        }
    }
}
