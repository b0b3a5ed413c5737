/*
 * Passes an incoming TransportDataItem to a remote listener through transaction code 1. The proxy
 * writes the interface token, a 1 or 0 presence flag and, when present, the item's own parcel
 * form. The Stub's onTransact checks the token and rebuilds the item through
 * TransportDataItem.CREATOR when the flag is non-zero, then calls onDataReceived. The read order
 * in onTransact mirrors the write order in the proxy, so a change to one needs the same change to
 * the other.
 */
package com.normezo.watch.transport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITransportDataListener extends IInterface {
    public static abstract class Stub extends Binder implements ITransportDataListener {
        static class DataListenerProxy implements ITransportDataListener {
            private IBinder remote;

            DataListenerProxy(IBinder remoteObj) {
                this.remote = remoteObj;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onDataReceived(TransportDataItem item) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.normezo.watch.transport.ITransportDataListener");
                    // A null item is sent as a bare 0 flag, so the listener receives null rather
                    // than an empty item.
                    if (item != null) {
                        _data.writeInt(1);
                        // TransportDataItem.writeToParcel writes the URI, the time and the bundle
                        // in that order, matching the Parcel constructor that the Stub reaches
                        // through CREATOR.
                        item.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(1, _data, _reply, 0);
                    // Rethrows any exception the remote listener reported, once the blocking
                    // transact has returned.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this,
                    "com.normezo.watch.transport.ITransportDataListener");
        }

        public static ITransportDataListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.normezo.watch.transport.ITransportDataListener");
            // Same-process callers get the Stub directly and skip parceling; otherwise a new proxy
            // wraps the binder.
            if (iin == null || !(iin instanceof ITransportDataListener)) {
                return new DataListenerProxy(obj);
            }
            return (ITransportDataListener) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            TransportDataItem _arg0 = null;
            switch (code) {
                case 1:
                    data.enforceInterface("com.normezo.watch.transport.ITransportDataListener");
                    // A zero flag means the sender passed null, so _arg0 stays null and the
                    // listener is called with null.
                    if (data.readInt() != 0) {
                        _arg0 = TransportDataItem.CREATOR.createFromParcel(data);
                    }
                    onDataReceived(_arg0);
                    reply.writeNoException();
                    return true;
                // Descriptor reply for the framework's interface query.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.normezo.watch.transport.ITransportDataListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void onDataReceived(TransportDataItem item) throws RemoteException;
}
