/*
 * A stand-in for RxAndroid's AndroidSchedulers (io.reactivex.rxjava2:rxandroid, served only as an AAR):
 * mainThread() runs the work on the main looper.
 */
package io.reactivex.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class AndroidSchedulers {

    private static final Scheduler MAIN_THREAD = Schedulers.from(new Handler(Looper.getMainLooper())::post);

    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }
}
