package com.vallezo.android.sdk.utils;

import android.util.Log;

/**
 * Logging helper of the SDK: messages go to logcat, tagged with the caller's simple class name.
 */
public class Debug {

    private static final String TAG = "Debug";

    public static void d(Class<?> cls, String msg) {
        Log.d(cls.getSimpleName(), msg);
    }

    public static void e(Class<?> cls, String msg) {
        Log.e(cls.getSimpleName(), msg);
    }

    public static void w(Throwable tr) {
        Log.w(TAG, tr);
    }
}
