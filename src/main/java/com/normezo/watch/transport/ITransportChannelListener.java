/*
 * Delivers a connected or disconnected flag to a remote listener through transaction code 1.
 * asInterface hands back either the local Stub or a proxy. The proxy writes the interface token
 * and then encodes the boolean as an int. The Stub's onTransact checks that token, decodes the int
 * and calls onChannelChanged. The descriptor string is used at each step and must match on both
 * sides.
 */
package com.normezo.watch.transport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITransportChannelListener extends IInterface {
    public static abstract class Stub extends Binder implements ITransportChannelListener {
        static class ChannelListenerProxy implements ITransportChannelListener {
            private IBinder remote;

            ChannelListenerProxy(IBinder remoteObj) {
                this.remote = remoteObj;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onChannelChanged(boolean connected) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.normezo.watch.transport.ITransportChannelListener");
                    // The boolean travels as 1 or 0, and the reader treats any non-zero value as
                    // true.
                    _data.writeInt(connected ? 1 : 0);
                    this.remote.transact(1, _data, _reply, 0);
                    // Surfaces any exception the listener side recorded in the reply; flags 0
                    // makes this a blocking, two-way call.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this,
                    "com.normezo.watch.transport.ITransportChannelListener");
        }

        public static ITransportChannelListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.normezo.watch.transport.ITransportChannelListener");
            // A binder from another process yields a fresh proxy each time, so two lookups for one
            // listener give two distinct objects.
            if (iin == null || !(iin instanceof ITransportChannelListener)) {
                return new ChannelListenerProxy(obj);
            }
            return (ITransportChannelListener) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // Throws SecurityException when the token at the front of the parcel names
                    // another interface, so mismatched callers are refused before any field is
                    // read.
                    data.enforceInterface("com.normezo.watch.transport.ITransportChannelListener");
                    boolean connected = data.readInt() != 0;
                    onChannelChanged(connected);
                    reply.writeNoException();
                    return true;
                // Replies with the descriptor when the framework asks which interface this binder
                // implements.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.normezo.watch.transport.ITransportChannelListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void onChannelChanged(boolean connected) throws RemoteException;
}
