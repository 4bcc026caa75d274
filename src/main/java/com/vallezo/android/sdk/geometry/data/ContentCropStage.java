package com.vallezo.android.sdk.geometry.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Declared in stage order 1 to 3, and both the ordinals and entries follow that order.
 */
public enum ContentCropStage {
    /** 1. crop to pageBound rect. */
    NONE,
    /** 2. crop to subPageBound. */
    SUB_PAGE_BOUND,
    /** 3. crop to content rect. (content boundary crop) */
    APPLIED;

    private static final EnumEntries<ContentCropStage> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ContentCropStage> getEntries() {
        return entries;
    }
}
