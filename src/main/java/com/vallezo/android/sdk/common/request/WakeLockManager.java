/*
 * Keeps one partial wake lock per tag in a static map. Both methods lock the class. Releasing
 * removes the tag from the map, so a later acquire builds a new lock.
 */
package com.vallezo.android.sdk.common.request;

import android.content.Context;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Partial wake locks held by tag: a tag acquired twice is held once, and releasing it lets it go.
 */
public class WakeLockManager {
    private static final Map<String, PowerManager.WakeLock> WAKE_LOCKS = new HashMap<>();

    public static synchronized void acquireWakeLock(Context context, String tag) {
        PowerManager.WakeLock wakeLock = WAKE_LOCKS.get(tag);
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
            // Not reference counted, so two acquires still need only one release.
            wakeLock.setReferenceCounted(false);
            WAKE_LOCKS.put(tag, wakeLock);
        }
        wakeLock.acquire();
    }

    public static synchronized void releaseWakeLock(String tag) {
        PowerManager.WakeLock wakeLock = WAKE_LOCKS.remove(tag);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
