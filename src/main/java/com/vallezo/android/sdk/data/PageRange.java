package com.vallezo.android.sdk.data;

/**
 * A range of pages, from startPage to endPage.
 */
public class PageRange {
    public int startPage;
    public int endPage;

    public PageRange copyPageRange(PageRange other) {
        startPage = other.startPage;
        endPage = other.endPage;
        return this;
    }
}
