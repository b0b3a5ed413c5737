/*
 * Sends a DataTransportResult to a listener in another process through a single transaction, code
 * 1. Callers get an ITransportCallbackListener from asInterface. The proxy writes the interface
 * token, a presence flag and the result into a Parcel. The receiving Stub's onTransact checks the
 * token, rebuilds the result and calls its own onResultBack. Both sides must agree on the
 * descriptor string and on the field order.
 */
package com.normezo.watch.transport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITransportCallbackListener extends IInterface {
    public static abstract class Stub extends Binder implements ITransportCallbackListener {
        static class CallbackListenerProxy implements ITransportCallbackListener {
            private IBinder remote;

            CallbackListenerProxy(IBinder remoteObj) {
                this.remote = remoteObj;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onResultBack(DataTransportResult result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.normezo.watch.transport.ITransportCallbackListener");
                    // The leading 1 or 0 tells the reader whether a result follows, so a null
                    // result arrives as null.
                    if (result != null) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(1, _data, _reply, 0);
                    // Rethrows here any exception the remote side wrote into the reply. With flags
                    // 0, the transact call waits for that reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this,
                    "com.normezo.watch.transport.ITransportCallbackListener");
        }

        public static ITransportCallbackListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.normezo.watch.transport.ITransportCallbackListener");
            // Inside the same process the Stub itself is found and returned, so calls skip
            // parceling. Any other binder is wrapped in a new proxy on every call.
            if (iin == null || !(iin instanceof ITransportCallbackListener)) {
                return new CallbackListenerProxy(obj);
            }
            return (ITransportCallbackListener) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            DataTransportResult _arg0 = null;
            switch (code) {
                case 1:
                    data.enforceInterface("com.normezo.watch.transport.ITransportCallbackListener");
                    if (data.readInt() != 0) {
                        _arg0 = DataTransportResult.CREATOR.createFromParcel(data);
                    }
                    onResultBack(_arg0);
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query so callers can learn which interface
                // this binder implements.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.normezo.watch.transport.ITransportCallbackListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    public void onResultBack(DataTransportResult result) throws RemoteException;
}
