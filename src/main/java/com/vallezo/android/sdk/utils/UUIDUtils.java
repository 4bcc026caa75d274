package com.vallezo.android.sdk.utils;

public class UUIDUtils {

    /**
     * compareTo that accepts nulls: null sorts first, two nulls are equal.
     */
    public static int safelyCompareTo(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareTo(b);
    }
}
