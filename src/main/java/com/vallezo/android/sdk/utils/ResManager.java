package com.vallezo.android.sdk.utils;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Process-wide access to the application context.
 */
public class ResManager {

    public static Context getAppContext() {
        return ActivityThread.currentApplication();
    }
}
