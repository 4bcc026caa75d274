/*
 * Null-safe emptiness test; a string of spaces counts as not empty.
 */
package com.vallezo.android.sdk.utils;

public class StringUtils {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
