package com.vallezo.android.sdk.rx;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executors;

/**
 * A scheduler that runs the work it is given on a thread of its own, one task at a time.
 */
public class RxScheduler {
    private final Scheduler observeOn;

    private RxScheduler(Scheduler observeOn) {
        this.observeOn = observeOn;
    }

    public static RxScheduler newSingleThreadManager() {
        return new RxScheduler(Schedulers.from(Executors.newSingleThreadExecutor()));
    }

    public Scheduler getObserveOn() {
        return observeOn;
    }
}
