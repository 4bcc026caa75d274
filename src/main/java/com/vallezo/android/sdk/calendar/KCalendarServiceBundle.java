/*
 * Holds one shared instance that forwards Bundles to a calendar-note service connection as
 * Messages. sendMessage does not send directly: it emits the instance through an Observable that
 * switches to a single-thread scheduler, where the mapping step ends in sendMessageImpl. Each
 * message is therefore wrapped and handed to the connection on that thread rather than the
 * caller's. The scheduler and connection are created lazily on first use.
 */
package com.vallezo.android.sdk.calendar;

import dispatch.Dispatcher;

import android.os.Bundle;
import android.os.Message;

import com.vallezo.android.sdk.rx.RxScheduler;
import com.vallezo.android.sdk.utils.ResManager;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class KCalendarServiceBundle {

    private static final KCalendarServiceBundle ourInstance = new KCalendarServiceBundle();
    private RxScheduler rxScheduler;
    private CalendarNoteServiceConnection serviceConnection;

    private KCalendarServiceBundle() {
    }

    public static KCalendarServiceBundle getInstance() {
        return ourInstance;
    }

    private RxScheduler getRxScheduler() {
        if (rxScheduler == null) {
            rxScheduler = RxScheduler.newSingleThreadManager();
        }
        return rxScheduler;
    }

    private KCalendarServiceBundle sendMessageAndReturn(Bundle data, KCalendarServiceBundle source) {
        return sendMessageImpl(data);
    }

    private KCalendarServiceBundle sendMessageImpl(Bundle data) {
        // Message.obtain reuses a pooled Message; the bundle becomes its data, and no what code is
        // set.
        Message message = Message.obtain();
        message.setData(data);
        getServiceConnection().sendMessage(message);
        return this;
    }

    public Scheduler getObserveOn() {
        return getRxScheduler().getObserveOn();
    }

    public CalendarNoteServiceConnection getServiceConnection() {
        if (this.serviceConnection == null) {
            this.serviceConnection = new CalendarNoteServiceConnection(ResManager.getAppContext());
        }
        return this.serviceConnection;
    }

    public void sendMessage(Bundle data) {
        // subscribe with no arguments starts the chain, so the send happens on the observeOn
        // thread after this method has returned.
        Observable
                .just(this)
                .observeOn(this.getObserveOn())
                .map(new Dispatcher(this, data, 5))
                .subscribe();
    }

    // Invoked by the mapping function built in sendMessage.
    public static KCalendarServiceBundle dispatchSendMessage(KCalendarServiceBundle instance, Bundle data, KCalendarServiceBundle source) {
        return instance.sendMessageAndReturn(data, source);
    }
}
