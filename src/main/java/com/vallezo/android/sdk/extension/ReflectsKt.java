/*
 * True for every Kotlin visibility except PUBLIC, including null.
 */
package com.vallezo.android.sdk.extension;

import kotlin.reflect.KVisibility;

public final class ReflectsKt {

    public static final boolean isNotPublic(KVisibility visibility) {
        return visibility != KVisibility.PUBLIC;
    }
}
