package com.vallezo.android.sdk.geometry.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PageBoundMode {
    /**
     * Full page bound.
     */
    FULL_PAGE,
    /**
     * Sub page bound is a crop of the full page bound.
     */
    SUB_PAGE;

    /**
     * Entries follow declaration order with FULL_PAGE first; reordering changes the ordinals and
     * this list.
     */
    private static final EnumEntries<PageBoundMode> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<PageBoundMode> getEntries() {
        return entries;
    }
}
