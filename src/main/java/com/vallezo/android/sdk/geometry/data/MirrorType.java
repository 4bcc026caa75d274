/*
 * Enum naming the axis a mirror uses, x or y, with a cached entries list.
 */
package com.vallezo.android.sdk.geometry.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MirrorType {
    XAxisMirror,
    YAxisMirror;

    private static final EnumEntries<MirrorType> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<MirrorType> getEntries() {
        return entries;
    }
}
