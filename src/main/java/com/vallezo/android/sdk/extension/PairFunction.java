package com.vallezo.android.sdk.extension;

import E0.l_2;

public final class PairFunction implements l_2 {
    public final int kind;
    public final l_2 first;
    public final l_2 second;
    
    public PairFunction(final l_2 first, final l_2 second, final int kind) {
        super();
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(final Object o) {
        // Only kind 0 composes the callbacks; every other kind chains them. Both paths receive
        // first and second in the same order.
        switch (this.kind) {
            case 0:
                return RxjavaKt.composeCallbacks(first, second, o);
            default:
                return RxjavaKt.chainCallbacks(first, second, o);
        }
    }
}
