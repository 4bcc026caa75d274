package com.vallezo.android.sdk.rx;

import U.l_2;
import U.n_2;
import U.o_2;
import U.x_2;

import W.c_2;

import Z.d_2;

import g0.b0_2;

public class ObservableHolder<T> {

    private c_2 disposable;
    private n_2 emitter;
    private l_2 observable;

    public ObservableHolder() {
        createObservable();
    }

    /**
     * No emitter is ever stored on this path, so onNext, onError and onComplete are no-ops.
     */
    public ObservableHolder(l_2 obs) {
        observable = obs;
    }

    private void createObservable() {
        observable = l_2.create(new o_2() {
            @Override
            public void subscribe(n_2 observableEmitter) {
                // Each new subscription replaces the stored emitter, so only the latest subscriber
                // receives events; before any subscription the emit methods below do nothing.
                emitter = observableEmitter;
            }
        });
    }

    public void dispose() {
        c_2 disposable2 = this.disposable;
        if (disposable2 != null) {
            disposable2.dispose();
        }
    }

    public l_2 getObservable() {
        return this.observable;
    }

    public boolean isDisposed() {
        c_2 disposable2 = this.disposable;
        // A holder with no disposable set counts as disposed.
        return disposable2 == null || disposable2.isDisposed();
    }

    public l_2 observeOn(x_2 scheduler) {
        return getObservable().observeOn(scheduler);
    }

    public void onComplete() {
        n_2 currentEmitter = this.emitter;
        if (currentEmitter != null) {
            b0_2 createEmitter = (b0_2) currentEmitter;
            if (!createEmitter.isDisposed()) {
                // Complete the downstream observer, then dispose the emitter.
                try {
                    createEmitter.a.onComplete();
                } finally {
                    // Runs in finally so disposal still happens if the downstream onComplete
                    // throws.
                    d_2.a(createEmitter);
                }
            }
        }
    }

    public ObservableHolder<T> onError(Throwable th) {
        n_2 currentEmitter = this.emitter;
        if (currentEmitter != null) {
            ((b0_2) currentEmitter).a(th);
        }
        return this;
    }

    public ObservableHolder<T> onNext(T obj) {
        n_2 currentEmitter = this.emitter;
        if (currentEmitter != null) {
            ((b0_2) currentEmitter).b(obj);
        }

        return this;
    }

    public ObservableHolder<T> setDisposable(c_2 disposable2) {
        this.disposable = disposable2;
        return this;
    }

    public l_2 subscribeOn(x_2 scheduler) {
        return getObservable().subscribeOn(scheduler);
    }
}
