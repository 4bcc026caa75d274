/*
 * Null-safe copy: null stays null, otherwise a fresh PageRange is filled from the given one.
 */
package com.vallezo.android.sdk.extension;

import com.vallezo.android.sdk.data.PageRange;

public final class PageRangeKt {

    public static final PageRange copy(PageRange copy) {
        return copy != null ? new PageRange().copyPageRange(copy) : null;
    }
}
