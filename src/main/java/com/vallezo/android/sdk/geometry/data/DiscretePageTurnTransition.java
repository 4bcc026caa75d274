/*
 * Choice of animation for a discrete page turn, slide or none; getEntries returns a list cached
 * once from values().
 */
package com.vallezo.android.sdk.geometry.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DiscretePageTurnTransition {
    SLIDE,
    NONE;

    private static final EnumEntries<DiscretePageTurnTransition> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<DiscretePageTurnTransition> getEntries() {
        return entries;
    }
}
