// Stand-in for the companion app's transport service, the host between phone and watch: keeps the
// listeners each module registers and what is sent to the watch, and lets a run play the watch.
package com.normezo.watch.transport;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransportService extends Service {
    public final Map<String, ITransportDataListener> dataListeners = new HashMap<>();
    public final Map<String, ITransportChannelListener> channelListeners = new HashMap<>();
    public final List<ITransportCallbackListener> callbackListeners = new ArrayList<>();
    public final Map<String, ComponentName> components = new HashMap<>();
    // what went to the watch
    public final List<TransportDataItem> sent = new ArrayList<>();

    private final ITransportDataService.Stub binder = new ITransportDataService.Stub() {
        @Override
        public void registerDataListener(String modulePath, ITransportDataListener listener) {
            dataListeners.put(modulePath, listener);
        }

        @Override
        public void unregisterDataListener(String modulePath) {
            dataListeners.remove(modulePath);
        }

        @Override
        public void registerChannelListener(String key, ITransportChannelListener listener) {
            channelListeners.put(key, listener);
        }

        @Override
        public void unregisterChannelListener(String key) {
            channelListeners.remove(key);
        }

        @Override
        public void registersendCallbackListener(ITransportCallbackListener listener) {
            callbackListeners.add(listener);
        }

        @Override
        public void unregistersendCallbackListener(ITransportCallbackListener listener) {
            // a proxy is new at each call: match the binder behind it
            for (ITransportCallbackListener kept : new ArrayList<>(callbackListeners)) {
                if (kept.asBinder() == listener.asBinder()) {
                    callbackListeners.remove(kept);
                }
            }
        }

        @Override
        public void registerComponentName(ComponentName name, String transportTag) {
            components.put(transportTag, name);
        }

        @Override
        public void sendData(TransportDataItem item) {
            sent.add(item);
            for (ITransportCallbackListener listener : callbackListeners) {
                try {
                    listener.onResultBack(new DataTransportResult(item, DataTransportResult.RESULT_OK));
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        @Override
        public void sendDataTo(String tag, TransportDataItem item) {
            sendData(item);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    // Plays the watch: an item from the watch reaches its module's data listener.
    public void fromWatch(TransportDataItem item) throws RemoteException {
        dataListeners.get(item.getModuleName()).onDataReceived(item);
    }

    // Plays the watch: the channel opens or closes for every module.
    public void setChannel(boolean opened) throws RemoteException {
        for (ITransportChannelListener listener : channelListeners.values()) {
            listener.onChannelChanged(opened);
        }
    }
}
