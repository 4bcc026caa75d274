/*
 * Two-value enum of box layout directions; getEntries returns a list built once from values() in
 * declaration order.
 */
package com.vallezo.android.sdk.geometry.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BoxLayoutDirection {
    LTR,
    RTL;

    private static final EnumEntries<BoxLayoutDirection> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<BoxLayoutDirection> getEntries() {
        return entries;
    }
}
