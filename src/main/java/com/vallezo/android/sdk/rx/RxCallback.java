/*
 * Observer base where only onNext must be written, with empty defaults for the other events and an
 * extra onFinally hook. The static helpers forward each event only when the callback is non-null,
 * so callers may pass a null callback.
 */
package com.vallezo.android.sdk.rx;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class RxCallback<T> implements Observer<T> {

    public static <T> void onNext(RxCallback<T> callback, T value) {
        if (callback != null) {
            callback.onNext(value);
        }
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable th) {
    }

    /**
     * RxJava never calls this because it is not part of Observer; it runs only when code invokes
     * it, such as through the static onFinally.
     */
    public void onFinally() {
    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    public static <T> void onComplete(RxCallback<T> callback) {
        if (callback != null) {
            callback.onComplete();
        }
    }

    public static <T> void onError(RxCallback<T> callback, Throwable th) {
        if (callback != null) {
            callback.onError(th);
        }
    }

    public static <T> void onFinally(RxCallback<T> callback) {
        if (callback != null) {
            callback.onFinally();
        }
    }

    public static <T> void onSubscribe(RxCallback<T> callback, Disposable disposable) {
        if (callback != null) {
            callback.onSubscribe(disposable);
        }
    }

    @Override
    public abstract void onNext(T t);
}
