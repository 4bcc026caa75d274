package com.vallezo.android.sdk.extension;

import E0.l_2;

import Y.o_2;

public final class ObservableLongFunction implements l_2 {
    public final o_2 observable;
    public final long timeout;
    
    public ObservableLongFunction(final long timeout, final o_2 observable) {
        super();
        this.observable = observable;
        this.timeout = timeout;
    }
    
    @Override
    public final Object invoke(final Object o) {
        // The argument must be a Long tick; it is passed on with the stored observable and
        // timeout.
        return ObservableUtils.handleTick(this.observable, this.timeout, (Long)o);
    }
}
