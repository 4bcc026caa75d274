/*
 * Joins two one-argument callbacks into one function: kind 0 hands both and the input to one
 * combining helper, any other kind to another, chosen once at construction.
 */
package com.vallezo.android.sdk.extension;

import kotlin.jvm.functions.Function1;

public final class PairFunction implements Function1 {
    public final int kind;
    public final Function1 first;
    public final Function1 second;
    
    public PairFunction(final Function1 first, final Function1 second, final int kind) {
        super();
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(final Object o) {
        switch (this.kind) {
            case 0:
                return RxjavaKt.composeCallbacks(first, second, o);
            default:
                return RxjavaKt.chainCallbacks(first, second, o);
        }
    }
}
