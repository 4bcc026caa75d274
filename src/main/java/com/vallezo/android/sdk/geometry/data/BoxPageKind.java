/*
 * Enum telling a normal page from a virtual cover; getEntries serves a list cached at class load.
 */
package com.vallezo.android.sdk.geometry.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BoxPageKind {
    NORMAL,
    VIRTUAL_COVER;

    private static final EnumEntries<BoxPageKind> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<BoxPageKind> getEntries() {
        return entries;
    }
}
