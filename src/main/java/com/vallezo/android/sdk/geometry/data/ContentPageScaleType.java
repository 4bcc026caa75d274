/*
 * Three ways content can be scaled against a page; getEntries returns the cached,
 * declaration-ordered list of all three.
 */
package com.vallezo.android.sdk.geometry.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ContentPageScaleType {
    ORIGIN,
    SCALE_CONTENT_TO_PAGE,
    SCALE_CONTENT_TO_WIDTH;

    private static final EnumEntries<ContentPageScaleType> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ContentPageScaleType> getEntries() {
        return entries;
    }
}
