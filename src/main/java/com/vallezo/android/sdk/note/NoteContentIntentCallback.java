/*
 * A one-method Binder interface that delivers a NoteContentIntentArgs to a callback object, which
 * may live in another process. A caller gets a NoteContentIntentCallback from Stub.asInterface and
 * calls read on it. For a remote binder, Proxy.read puts the interface token and the argument into
 * a Parcel and sends a one-way transaction. On the receiving side, Stub.onTransact checks the
 * token, rebuilds the argument with its CREATOR and calls the local read. _Parcel writes a
 * presence int before the argument, so a null argument also survives the trip.
 */
package com.vallezo.android.sdk.note;

import android.os.IBinder;
import android.os.IInterface;

public interface NoteContentIntentCallback extends IInterface {

    /**
     * A no-op implementation with no binder, since its asBinder returns null.
     */
    class Default implements NoteContentIntentCallback {
        @Override public IBinder asBinder() {
            return null;
        }
        @Override public void read(NoteContentIntentArgs args) {}
    }

    public static abstract class Stub extends android.os.Binder implements NoteContentIntentCallback
    {
        // 用于区分调用哪个方法
        static final int TRANSACTION_read = 1;
        /** 构造函数，用于构建一个binder对象，在Binder内部关联IInterface */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }
        /** 用于将服务端的Binder对象转换成客户端所需的NoteContentIntentCallback对象，这个转换过程是区分进程的，（如果客户端
         和服务端位于同一进程，那么此方法返回的就是服务端的Stub对象本身，否则返回的是封装后的Stub.Proxy对象） */
        public static NoteContentIntentCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof NoteContentIntentCallback))) {
                return ((NoteContentIntentCallback) iin);
            }
            // The wrapper turns each read call into a transaction on obj instead of a direct call.
            return new Proxy(obj);
        }
        /** 返回当前的Binder对象 */
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            String descriptor = DESCRIPTOR;
            // Only codes in the user call range must carry the interface token;
            // INTERFACE_TRANSACTION lies outside that range and is answered without it.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    // Replies with the descriptor so a peer can ask which interface this binder
                    // implements.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_read:
                {
                    NoteContentIntentArgs _arg0;
                    // If the sender passed null, only a 0 flag was written, and read receives
                    // null.
                    _arg0 = (NoteContentIntentArgs) com.vallezo.android.sdk.note.NoteContentIntentCallback._Parcel.readTypedObjectArg(data, NoteContentIntentArgs.CREATOR);
                    this.read(_arg0);
                    // Nothing is written to reply because the proxy sends this call one-way.
                    return true;
                }
                default:
                {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        public static class Proxy implements NoteContentIntentCallback
        {
            private android.os.IBinder remote;
            public Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }
            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            @Override
            public void read(NoteContentIntentArgs args) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    com.vallezo.android.sdk.note.NoteContentIntentCallback._Parcel.writeTypedObjectArg(_data, args);
                    // With FLAG_ONEWAY, transact returns without waiting for the remote read, the
                    // reply is null, and exceptions thrown by the remote implementation never
                    // reach this caller.
                    remote.transact(Stub.TRANSACTION_read, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }
        }
    }
    /**
     * Written by writeInterfaceToken and checked by enforceInterface and queryLocalInterface, so
     * both sides must use the same string.
     */
    public static final String DESCRIPTOR = "com.vallezo.android.sdk.note.NoteContentIntentCallback";

    // Utility class helper allowing IBinder implementations to work with PODs
    class _Parcel
    {
        private static <T extends android.os.Parcelable> void writeTypedObject(android.os.Parcel parcel, T value, int parcelableFlags) {
            // The leading 1 or 0 is read first by readTypedObject; for example, a null value
            // writes just the int 0, and the reader returns null without calling the creator.
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
        private static <T> T readTypedObject(android.os.Parcel parcel, android.os.Parcelable.Creator<T> creator) {
            if ((0 != parcel.readInt())) {
                return creator.createFromParcel(parcel);
            } else {
                return null;
            }
        }
        public static Object readTypedObjectArg(android.os.Parcel parcel, android.os.Parcelable.Creator creator) {
            Object result = readTypedObject(parcel, creator);
            return result;
        }
        public static void writeTypedObjectArg(android.os.Parcel parcel, NoteContentIntentArgs value) {
            // Flags of 0 mean the argument is written as an input, not as a return value.
            writeTypedObject(parcel, value, 0);
        }
    }

    void read(NoteContentIntentArgs args) throws android.os.RemoteException;
}
