/*
 * Overrides the base action's wake lock hooks to acquire and release a lock through
 * WakeLockManager under wakeLockTag, doing nothing when useWakelock is false.
 */
package com.vallezo.android.sdk.rx

import com.vallezo.android.sdk.common.request.WakeLockManager

abstract class RxBaseGlobalWackLockAction<T> : RxBaseAction<T>() {

    override fun acquireActionWakeLock() {
        if (!useWakelock) {
            return
        }
        WakeLockManager.acquireWakeLock(RxBaseAction.getAppContext(), wakeLockTag)
    }

    override fun releaseActionWakeLock() {
        if (!useWakelock) {
            return
        }
        // Passes the same tag used for acquiring.
        WakeLockManager.releaseWakeLock(wakeLockTag)
    }
}
