/*
 * A stand-in for the calendar app's note service, the other end of CalendarNoteServiceConnection:
 * it keeps the data of every message it is sent.
 */
package com.vallezo.android.calendar;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CalendarNoteService extends Service {

    public static final List<Bundle> received = new CopyOnWriteArrayList<>();

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> received.add(msg.getData())));

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
