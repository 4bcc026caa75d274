package com.vallezo.android.sdk.utils;

import android.util.Log;

/** Logging for the SDK; getDebug() switches the debug-only statistics and checks on. */
public final class Debug {
    private static volatile boolean debug;

    private Debug() {
    }

    public static boolean getDebug() {
        return debug;
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(Class<?> cls, String msg) {
        Log.i(cls.getSimpleName(), msg);
    }

    public static void e(Class<?> cls, String msg) {
        Log.e(cls.getSimpleName(), msg);
    }
}
