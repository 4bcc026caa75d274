/*
 * Wraps an Observable so that callers can push values into it imperatively. The no-argument
 * constructor builds an Observable whose subscribe callback saves the subscriber's emitter, and
 * onNext, onError and onComplete forward to that saved emitter. A Disposable handed in through
 * setDisposable is tracked on its own and only drives dispose and isDisposed.
 */
package com.vallezo.android.sdk.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

public class ObservableHolder<T> {

    private Disposable disposable;
    /**
     * Set only when the created Observable is subscribed; a later subscription replaces it, so
     * pushes reach only the most recent subscriber.
     */
    private ObservableEmitter<T> emitter;
    private Observable<T> observable;

    public ObservableHolder() {
        createObservable();
    }

    /**
     * The emitter stays null here, so onNext, onError and onComplete do nothing for a wrapped
     * Observable.
     */
    public ObservableHolder(Observable<T> obs) {
        observable = obs;
    }

    private void createObservable() {
        observable = Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> observableEmitter) {
                emitter = observableEmitter;
            }
        });
    }

    public void dispose() {
        Disposable disposable2 = this.disposable;
        if (disposable2 != null) {
            disposable2.dispose();
        }
    }

    public Observable<T> getObservable() {
        return this.observable;
    }

    public boolean isDisposed() {
        Disposable disposable2 = this.disposable;
        // Reports true when no Disposable has been set yet.
        return disposable2 == null || disposable2.isDisposed();
    }

    /**
     * Returns a new Observable; the held one keeps its original scheduling.
     */
    public Observable<T> observeOn(Scheduler scheduler) {
        return getObservable().observeOn(scheduler);
    }

    public void onComplete() {
        ObservableEmitter<T> currentEmitter = this.emitter;
        if (currentEmitter != null) {
            // Completes the downstream observer, then disposes the emitter.
            currentEmitter.onComplete();
        }
    }

    public ObservableHolder<T> onError(Throwable th) {
        ObservableEmitter<T> currentEmitter = this.emitter;
        if (currentEmitter != null) {
            currentEmitter.onError(th);
        }
        return this;
    }

    public ObservableHolder<T> onNext(T obj) {
        ObservableEmitter<T> currentEmitter = this.emitter;
        // Values pushed before anyone subscribes are dropped, not buffered.
        if (currentEmitter != null) {
            currentEmitter.onNext(obj);
        }

        return this;
    }

    public ObservableHolder<T> setDisposable(Disposable disposable2) {
        this.disposable = disposable2;
        return this;
    }

    public Observable<T> subscribeOn(Scheduler scheduler) {
        return getObservable().subscribeOn(scheduler);
    }
}
