/*
 * Sign of the x direction in which a horizontal page turn advances; getEntries returns the cached
 * list of both constants.
 */
package com.vallezo.android.sdk.geometry.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum HorizontalPageTurnAdvance {
    TOWARD_POSITIVE_X,
    TOWARD_NEGATIVE_X;

    private static final EnumEntries<HorizontalPageTurnAdvance> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<HorizontalPageTurnAdvance> getEntries() {
        return entries;
    }
}
