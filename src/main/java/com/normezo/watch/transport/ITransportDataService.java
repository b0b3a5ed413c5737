/*
 * Defines the cross-process service through which modules register data, channel and send-result
 * listeners and send TransportDataItems. An item can go to the default route or to a tagged
 * destination. Each method has its own transaction code, 1 through 9 in the order the proxy
 * declares them. Each proxy method writes the interface token and its arguments in the order the
 * matching case in onTransact reads them. Listeners travel as binders, and the receiving side
 * turns each back into an interface with that listener's own Stub.asInterface, so the service can
 * call out through it. Callers obtain the service through asInterface, which returns the local
 * Stub in-process and a DataServiceProxy otherwise.
 */
package com.normezo.watch.transport;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITransportDataService extends IInterface {
    public static abstract class Stub extends Binder implements ITransportDataService {
        /**
         * Forwards each call over the wrapped IBinder. Every method except registerComponentName
         * routes failures through rethrow, so a RemoteException from them reaches the caller
         * without being declared.
         */
        static class DataServiceProxy implements ITransportDataService {
            private IBinder remote;

            DataServiceProxy(IBinder remoteObj) {
                this.remote = remoteObj;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Transaction 1 writes the module path, then the listener's binder or null; case 1
             * reads them back in that order.
             */
            public void registerDataListener(String modulePath, ITransportDataListener listener) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.normezo.watch.transport.ITransportDataService");
                        _data.writeString(modulePath);
                        // Only the binder crosses the boundary. The service side wraps it with
                        // ITransportDataListener.Stub.asInterface, which returns null for a null
                        // binder.
                        _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                        this.remote.transact(1, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable e) {
                    throw rethrow(e);
                }
            }

            /**
             * Transaction 2 sends only the module path, so removal is keyed by path rather than by
             * listener object.
             */
            public void unregisterDataListener(String modulePath) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.normezo.watch.transport.ITransportDataService");
                        _data.writeString(modulePath);
                        this.remote.transact(2, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable e) {
                    throw rethrow(e);
                }
            }

            /**
             * Transaction 3 writes the key string, then the channel listener's binder, in the same
             * layout as the data-listener registration.
             */
            public void registerChannelListener(String key, ITransportChannelListener l) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.normezo.watch.transport.ITransportDataService");
                        _data.writeString(key);
                        _data.writeStrongBinder(l != null ? l.asBinder() : null);
                        this.remote.transact(3, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable e) {
                    throw rethrow(e);
                }
            }

            /**
             * Transaction 4 removes by key alone.
             */
            public void unregisterChannelListener(String key) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.normezo.watch.transport.ITransportDataService");
                        _data.writeString(key);
                        this.remote.transact(4, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable e) {
                    throw rethrow(e);
                }
            }

            /**
             * Transaction 5 carries only the callback listener's binder, with no key.
             */
            public void registersendCallbackListener(ITransportCallbackListener l) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.normezo.watch.transport.ITransportDataService");
                        _data.writeStrongBinder(l != null ? l.asBinder() : null);
                        this.remote.transact(5, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable e) {
                    throw rethrow(e);
                }
            }

            /**
             * Transaction 6 identifies the listener to remove only by its binder. For a caller in
             * another process, the service side builds a new proxy on each call, so the object it
             * receives here is not the one it received from registersendCallbackListener.
             */
            public void unregistersendCallbackListener(ITransportCallbackListener l) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.normezo.watch.transport.ITransportDataService");
                        _data.writeStrongBinder(l != null ? l.asBinder() : null);
                        this.remote.transact(6, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable e) {
                    throw rethrow(e);
                }
            }

            /**
             * Transaction 7, the only proxy method that declares RemoteException and lets it
             * propagate directly instead of through rethrow.
             */
            public void registerComponentName(ComponentName name, String transportTag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.normezo.watch.transport.ITransportDataService");
                    // The presence flag and the ComponentName's fields come first and the tag
                    // string follows; case 7 reads flag, name and tag in that same order.
                    if (name != null) {
                        _data.writeInt(1);
                        name.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(transportTag);
                    this.remote.transact(7, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Transaction 8 writes a presence flag and then the item; a null item arrives on the
             * service side as null.
             */
            public void sendData(TransportDataItem item) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.normezo.watch.transport.ITransportDataService");
                        if (item != null) {
                            _data.writeInt(1);
                            // TransportDataItem.writeToParcel reads both the URI and the bundle.
                            // An item built with the module-name constructor therefore needs
                            // setData before it is sent, and one built with the no-argument
                            // constructor also needs a URI.
                            item.writeToParcel(_data, 0);
                        } else {
                            _data.writeInt(0);
                        }
                        this.remote.transact(8, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable e) {
                    throw rethrow(e);
                }
            }

            /**
             * Transaction 9 writes the tag string first, then the presence flag and the item,
             * matching case 9.
             */
            public void sendDataTo(String tag, TransportDataItem data) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.normezo.watch.transport.ITransportDataService");
                        _data.writeString(tag);
                        if (data != null) {
                            _data.writeInt(1);
                            data.writeToParcel(_data, 0);
                        } else {
                            _data.writeInt(0);
                        }
                        this.remote.transact(9, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable e) {
                    throw rethrow(e);
                }
            }

            // Rethrows any throwable unchanged, checked ones included, since these methods declare none.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }

        public Stub() {
            attachInterface(this, "com.normezo.watch.transport.ITransportDataService");
        }

        /**
         * In-process, the Stub is returned directly, so calls run on the caller's thread without
         * parceling; otherwise a DataServiceProxy wraps the binder.
         */
        public static ITransportDataService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.normezo.watch.transport.ITransportDataService");
            if (iin == null || !(iin instanceof ITransportDataService)) {
                return new DataServiceProxy(obj);
            }
            return (ITransportDataService) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            // _arg0 and _arg1 are scratch slots shared across cases. Only case 7 uses _arg0, and
            // its null default stands for a missing ComponentName.
            ComponentName _arg0 = null;
            String _arg1;
            switch (code) {
                case 1:
                    // enforceInterface throws SecurityException when the token names another
                    // interface, so the call is rejected before any argument is read.
                    data.enforceInterface("com.normezo.watch.transport.ITransportDataService");
                    _arg1 = data.readString();
                    // The listener binder becomes an ITransportDataListener: the local Stub if the
                    // listener lives in this process, a proxy otherwise, or null when the caller
                    // sent none.
                    registerDataListener(_arg1, com.normezo.watch.transport.ITransportDataListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.normezo.watch.transport.ITransportDataService");
                    _arg1 = data.readString();
                    unregisterDataListener(_arg1);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.normezo.watch.transport.ITransportDataService");
                    _arg1 = data.readString();
                    registerChannelListener(_arg1, com.normezo.watch.transport.ITransportChannelListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.normezo.watch.transport.ITransportDataService");
                    _arg1 = data.readString();
                    unregisterChannelListener(_arg1);
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.normezo.watch.transport.ITransportDataService");
                    // The callback listener's binder is the only field; it is converted the same
                    // way as the data listener in case 1.
                    registersendCallbackListener(com.normezo.watch.transport.ITransportCallbackListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("com.normezo.watch.transport.ITransportDataService");
                    unregistersendCallbackListener(com.normezo.watch.transport.ITransportCallbackListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("com.normezo.watch.transport.ITransportDataService");
                    if (data.readInt() != 0) {
                        _arg0 = ComponentName.CREATOR.createFromParcel(data);
                    }
                    // data.readString() runs after the ComponentName block, so it consumes the tag
                    // that follows the name in the parcel.
                    registerComponentName(_arg0, data.readString());
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface("com.normezo.watch.transport.ITransportDataService");
                    TransportDataItem transportDataItem;
                    // A zero flag means the caller passed null. Otherwise the item is rebuilt
                    // through TransportDataItem's Parcel constructor.
                    if (data.readInt() != 0) {
                        transportDataItem = TransportDataItem.CREATOR.createFromParcel(data);
                    } else {
                        transportDataItem = null;
                    }
                    sendData(transportDataItem);
                    reply.writeNoException();
                    return true;
                case 9:
                    data.enforceInterface("com.normezo.watch.transport.ITransportDataService");
                    _arg1 = data.readString();
                    // The tag is read before the flag because sendDataTo wrote it first.
                    TransportDataItem item = null;
                    if (data.readInt() != 0) {
                        item = TransportDataItem.CREATOR.createFromParcel(data);
                    }
                    sendDataTo(_arg1, item);
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.normezo.watch.transport.ITransportDataService");
                    return true;
                // Unknown codes fall through to Binder's own handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void registerChannelListener(String key, ITransportChannelListener listener);

    /**
     * The only method here that declares RemoteException, so callers must handle it.
     */
    void registerComponentName(ComponentName name, String transportTag) throws RemoteException;

    void registerDataListener(String modulePath, ITransportDataListener listener);

    void registersendCallbackListener(ITransportCallbackListener listener);

    void sendData(TransportDataItem item);

    void sendDataTo(String tag, TransportDataItem item);

    void unregisterChannelListener(String key);

    void unregisterDataListener(String modulePath);

    void unregistersendCallbackListener(ITransportCallbackListener listener);
}
