package com.vallezo.android.sdk.extension;

public final class ReflectsKt {

    /**
     * Anything other than PUBLIC, including a null visibility, counts as not public.
     */
    public static final boolean isNotPublic(K0.i_2 visibility) {
        return visibility != K0.i_2.PUBLIC;
    }
}
