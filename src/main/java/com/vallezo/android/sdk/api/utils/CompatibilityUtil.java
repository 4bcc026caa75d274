package com.vallezo.android.sdk.api.utils;

import android.os.Build;

public class CompatibilityUtil {

    /**
     * True when the running API level is strictly above the given one.
     */
    public static boolean isApiLevelAbove(int apiLevel) {
        return Build.VERSION.SDK_INT > apiLevel;
    }
}
