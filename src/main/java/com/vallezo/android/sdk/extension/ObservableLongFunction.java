/*
 * Adapts a predicate and a fixed long into a one-argument function that casts its input to Long
 * and returns the shared helper's answer; a non-Long throws ClassCastException.
 */
package com.vallezo.android.sdk.extension;

import io.reactivex.functions.Predicate;

import kotlin.jvm.functions.Function1;

public final class ObservableLongFunction implements Function1 {
    public final Predicate observable;
    public final long timeout;
    
    public ObservableLongFunction(final long timeout, final Predicate observable) {
        super();
        this.observable = observable;
        this.timeout = timeout;
    }
    
    @Override
    public final Object invoke(final Object o) {
        return ObservableUtils.INSTANCE.matchesPredicateOrValue(this.observable, this.timeout, (Long)o);
    }
}
