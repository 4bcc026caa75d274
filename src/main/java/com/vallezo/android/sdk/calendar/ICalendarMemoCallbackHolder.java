/*
 * Adapts a memo-PNG callback into a Binder stub so it can be passed to another process. It
 * forwards the first onError or onResult it receives to the wrapped callback and then releases it.
 * Deliveries after that, or with no callback set, are only logged until setCallback supplies a new
 * one.
 */
package com.vallezo.android.sdk.calendar;

import com.vallezo.android.sdk.utils.Debug;

public final class ICalendarMemoCallbackHolder extends ICalendarMemoPngCallback.Stub {

    private ICalendarMemoPngCallback callback;

    public ICalendarMemoCallbackHolder(ICalendarMemoPngCallback callback) {
        this.callback = callback;
    }

    public final ICalendarMemoPngCallback getCallback() {
        return callback;
    }

    @Override
    public void onError(String msg) {
        if (callback == null) {
            Debug.e(ICalendarMemoCallbackHolder.class, "onError, callback is null, msg: " + msg);
            return;
        }
        try {
            Debug.e(ICalendarMemoCallbackHolder.class, "load memo png failed, msg: " + msg);
            if (callback != null) {
                callback.onError(msg);
            }
        } catch (Exception ignored) {
            Debug.e(ignored);
        } finally {
            // The field is cleared even if forwarding throws, so one arming yields at most one
            // delivery.
            callback = null;
        }
    }

    @Override
    public void onResult(String outputPath) {
        if (callback == null) {
            Debug.e(ICalendarMemoCallbackHolder.class, "onResult, callback is null");
            return;
        }
        try {
            callback.onResult(outputPath);
        } catch (Exception ignored) {
            Debug.e(ignored);
        } finally {
            callback = null;
        }
    }

    public final void setCallback(ICalendarMemoPngCallback callback) {
        this.callback = callback;
    }
}
