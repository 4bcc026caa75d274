/*
 * Enum of the four edges a scroll can reach; getEntries returns them cached in declaration order.
 */
package com.vallezo.android.sdk.geometry.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ScrollEdge {
    TOP,
    BOTTOM,
    LEFT,
    RIGHT;

    private static final EnumEntries<ScrollEdge> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ScrollEdge> getEntries() {
        return entries;
    }
}
