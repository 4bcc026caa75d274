/*
 * Three scaling modes for content against the viewport; getEntries returns the cached list in
 * declaration order.
 */
package com.vallezo.android.sdk.geometry.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ScaleMode {
    ACTUAL_SCALE,
    SCALE_TO_VIEWPORT_WIDTH,
    SCALE_TO_VIEWPORT;

    private static final EnumEntries<ScaleMode> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ScaleMode> getEntries() {
        return entries;
    }
}
