/*
 * Direction pages flow in, including unconstrained and not-applicable cases; getEntries returns
 * the four constants cached in declaration order.
 */
package com.vallezo.android.sdk.geometry.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PageFlowDirection {
    VERTICAL,
    HORIZONTAL,
    UNCONSTRAINED,
    NOT_APPLICABLE;

    private static final EnumEntries<PageFlowDirection> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<PageFlowDirection> getEntries() {
        return entries;
    }
}
