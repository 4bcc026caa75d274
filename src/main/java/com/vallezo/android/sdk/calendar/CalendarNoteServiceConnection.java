/*
 * Sends Messages to the calendar note service over a Messenger and binds on first use. sendMessage
 * either sends at once or queues the message and starts a single bind. onServiceConnected wraps
 * the binder and sends the queue in order, and onServiceDisconnected drops the Messenger so later
 * messages queue again. All three methods lock the instance, so no message can be added between
 * the flush and the clear.
 */
package com.vallezo.android.sdk.calendar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.vallezo.android.sdk.utils.Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * Messenger connection to the calendar's note service. Messages sent before the service is bound
 * wait and go out once it connects.
 */
public class CalendarNoteServiceConnection implements ServiceConnection {

    public static final ComponentName CALENDAR_NOTE_SERVICE = new ComponentName("com.vallezo.android.calendar",
            "com.vallezo.android.calendar.CalendarNoteService");

    private final Context context;
    private final List<Message> pendingMessages = new ArrayList<>();
    private Messenger service;
    /**
     * Set from bindService's result, so repeated sends during a pending bind don't bind again.
     */
    private boolean binding;

    public CalendarNoteServiceConnection(Context context) {
        this.context = context;
    }

    public synchronized void sendMessage(Message message) {
        if (service != null) {
            send(message);
            return;
        }
        pendingMessages.add(message);
        // If bindService returns false, the flag stays false and the message stays queued, so the
        // next sendMessage tries the bind again.
        if (!binding) {
            binding = context.bindService(new Intent().setComponent(CALENDAR_NOTE_SERVICE), this, Context.BIND_AUTO_CREATE);
        }
    }

    private void send(Message message) {
        try {
            service.send(message);
        } catch (RemoteException e) {
            Debug.e(e);
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        service = new Messenger(binder);
        for (Message message : pendingMessages) {
            send(message);
        }
        pendingMessages.clear();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        // Clearing binding as well lets the next sendMessage start a new bind.
        service = null;
        binding = false;
    }
}
