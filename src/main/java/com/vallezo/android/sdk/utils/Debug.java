/*
 * Static wrappers over android.util.Log that write under the fixed "Debug" tag, a caller-given
 * tag, or a class's simple name. getDebug reports Log.isLoggable for the fixed tag, so it follows
 * that tag's configured log level and is false at Android's default INFO level.
 */
package com.vallezo.android.sdk.utils;

import android.util.Log;

/**
 * Logging of the SDK. Debug-level checks run only when the "Debug" log tag is loggable at DEBUG.
 */
public class Debug {

    private static final String TAG = "Debug";

    public static boolean getDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(Class<?> cls, String msg) {
        Log.d(cls.getSimpleName(), msg);
    }

    public static void i(Class<?> cls, String msg) {
        Log.i(cls.getSimpleName(), msg);
    }

    public static void e(Class<?> cls, String msg) {
        Log.e(cls.getSimpleName(), msg);
    }

    public static void e(Throwable tr) {
        // Puts the full stack trace into the message text, whereas w hands the throwable to Log to
        // format.
        Log.e(TAG, Log.getStackTraceString(tr));
    }

    public static void w(Throwable tr) {
        Log.w(TAG, tr);
    }
}
