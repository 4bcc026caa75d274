/*
 * Defines the Binder contract for reporting a memo PNG result: a path on success or a message on
 * failure. Stub is the receiving side, which unpacks incoming transactions into onError or
 * onResult. Proxy is the sending side, which packs each call into a parcel and fires it one-way.
 * asInterface picks between the local stub and a new Proxy, and Default does nothing on either
 * call.
 */
package com.vallezo.android.sdk.calendar;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICalendarMemoPngCallback extends IInterface {

    String DESCRIPTOR = "com.vallezo.android.sdk.calendar.ICalendarMemoPngCallback";

    void onError(String msg) throws RemoteException;

    void onResult(String path) throws RemoteException;

    abstract class Stub extends Binder implements ICalendarMemoPngCallback {

        /**
         * These codes are the wire contract between Proxy and Stub; if the two sides disagree,
         * calls are dispatched to the wrong method.
         */
        static final int TRANSACTION_onError = 2;

        static final int TRANSACTION_onResult = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICalendarMemoPngCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder from this process returns the stub itself here, so calls skip parceling; a
            // remote binder gets wrapped in a Proxy.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ICalendarMemoPngCallback) {
                return (ICalendarMemoPngCallback) iInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes in 1..16777215 must carry the interface token that Proxy writes first, and
            // enforceInterface rejects a parcel whose token does not match DESCRIPTOR.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            // This one code is answered by writing DESCRIPTOR to the reply without reading any
            // arguments.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else {
                switch (code) {
                    case TRANSACTION_onError:
                        onError(data.readString());
                        break;
                    case TRANSACTION_onResult:
                        onResult(data.readString());
                        break;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
                return true;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements ICalendarMemoPngCallback {

            private IBinder mRemote;

            public Proxy(IBinder mRemote) {
                this.mRemote = mRemote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onError(String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(msg);
                    // FLAG_ONEWAY returns without waiting for the receiver, so no reply parcel is
                    // needed and the caller learns nothing about how the call was handled.
                    mRemote.transact(TRANSACTION_onError, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onResult(String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    mRemote.transact(TRANSACTION_onResult, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    class Default implements ICalendarMemoPngCallback {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onError(String msg) {
        }

        @Override
        public void onResult(String path) {
        }
    }
}
