/*
 * Tests two Rx helpers. ObservableHolder pushes values to its most recent subscriber until it
 * completes or fails. RxBaseGlobalWackLockAction runs the stream from create and reports to an
 * RxCallback, holding a wake lock during the run when useWakelock is set.
 */
package com.vallezo.android.sdk.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class RxHelpersTest {

    @Test
    public void holderEmitsToItsLatestSubscriberUntilItEnds() {
        ObservableHolder<String> holder = new ObservableHolder<>();
        // Nobody is subscribed yet, so this value is lost.
        holder.onNext("before");
        TestObserver<String> first = holder.getObservable().test();
        // A second subscription takes over; the first sees nothing at all, not even completion.
        TestObserver<String> latest = holder.getObservable().test();
        holder.onNext("a").onNext("b");
        holder.onComplete();
        // After completion, further values are ignored.
        holder.onNext("after");
        first.assertEmpty();
        latest.assertValues("a", "b").assertComplete();

        ObservableHolder<String> failing = new ObservableHolder<>();
        TestObserver<String> observer = failing.getObservable().test();
        failing.onError(new IllegalStateException());
        observer.assertError(IllegalStateException.class);
    }

    /** Records whether its wake lock is held while the stream runs. */
    static class HeldAction extends RxBaseGlobalWackLockAction<Boolean> {
        HeldAction(boolean useWakelock) {
            // Sets the inherited flag that decides whether execute takes a wake lock.
            this.useWakelock = useWakelock;
        }

        @Override
        public Observable<Boolean> create() {
            // Reads the wake lock state while the stream runs; with no lock created, held is
            // false.
            return Observable.fromCallable(() -> {
                PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
                return lock != null && lock.isHeld();
            });
        }
    }

    @Test
    public void actionHoldsItsWakeLockWhileItRunsWhenAskedTo() {
        List<String> events = new ArrayList<>();
        RxCallback<Boolean> callback = new RxCallback<Boolean>() {
            @Override
            public void onNext(Boolean held) {
                events.add("held=" + held);
            }

            @Override
            public void onFinally() {
                events.add("finally");
            }
        };
        new HeldAction(false).execute(callback);
        new HeldAction(true).execute(callback);
        // Each run delivers its value and then onFinally, before execute returns.
        assertEquals(List.of("held=false", "finally", "held=true", "finally"), events);
        // The lock is released once the run ends.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
