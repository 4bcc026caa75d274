/*
 * Enum of how many pages one screen shows, each constant carrying that count.
 */
package com.vallezo.android.sdk.geometry.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PagePerScreen {
    SINGLE(1),
    DOUBLE(2),
    FOUR(4);

    private static final EnumEntries<PagePerScreen> entries = EnumEntriesKt.enumEntries(values());
    /**
     * Differs from the ordinal: FOUR has ordinal 2 but count 4, so use getCount for the number of
     * pages.
     */
    private final int count;

    PagePerScreen(int count) {
        this.count = count;
    }

    public static EnumEntries<PagePerScreen> getEntries() {
        return entries;
    }

    public final int getCount() {
        return this.count;
    }
}
