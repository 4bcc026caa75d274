/*
 * Base for a unit of work whose execute returns a result, with a volatile abort flag that another
 * thread can set and the worker can poll, plus a shared application Context.
 */
package com.vallezo.android.sdk.rx;

import android.content.Context;

import com.vallezo.android.sdk.utils.ResManager;

public abstract class RxBaseRequest<T> {

    private static Context appContext = null;
    private volatile boolean abort = false;

    public static Context getAppContext(){
        // Falls back to ResManager until init has been called.
        return appContext == null ? ResManager.getAppContext() : appContext;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public abstract T execute() throws Exception;

    public boolean isAbort() {
        return abort;
    }

    public void setAbort() {
        this.abort = true;
    }

}
