package com.vallezo.android.sdk.rx;

import android.content.Context;

import com.vallezo.android.sdk.utils.ResManager;

import io.reactivex.Observable;

/**
 * An action is an Observable made by create(); execute subscribes a callback to it, with the
 * action's wake lock held until the stream ends.
 */
public abstract class RxBaseAction<T> {
    protected boolean useWakelock;
    protected String wakeLockTag = getClass().getSimpleName();

    public static Context getAppContext() {
        return ResManager.getAppContext();
    }

    public abstract Observable<T> create();

    protected void acquireActionWakeLock() {
    }

    protected void releaseActionWakeLock() {
    }

    public void execute(RxCallback<T> callback) {
        acquireActionWakeLock();
        create().doFinally(() -> {
            releaseActionWakeLock();
            RxCallback.onFinally(callback);
        }).subscribe(callback);
    }
}
