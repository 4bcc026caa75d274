/*
 * Supplies the default content scale type, which is always ORIGIN.
 */
package com.vallezo.android.sdk.geometry.data;

public final class ScaleModeKt {
    public static final ContentPageScaleType defaultContentPageScaleType() {
        return ContentPageScaleType.ORIGIN;
    }
}
