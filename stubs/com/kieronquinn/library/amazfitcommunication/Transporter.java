// Stand-in for the watch communication library's Transporter (no registry serves it): the members
// that MNG calls, over the project's binder protocol to the companion app's transport service.
package com.kieronquinn.library.amazfitcommunication;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.ITransportChannelListener;
import com.normezo.watch.transport.ITransportDataListener;
import com.normezo.watch.transport.ITransportDataService;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.TransportService;

import java.util.ArrayList;
import java.util.List;

public class Transporter {
    public interface DataListener {
        void onDataReceived(TransportDataItem item);
    }

    public interface ChannelListener {
        void onChannelChanged(boolean opened);
    }

    private final Context context;
    private final String module;
    private final List<DataListener> dataListeners = new ArrayList<>();
    private final List<ChannelListener> channelListeners = new ArrayList<>();
    private ITransportDataService service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ITransportDataService.Stub.asInterface(binder);
            service.registerDataListener(module, new ITransportDataListener.Stub() {
                @Override
                public void onDataReceived(TransportDataItem item) {
                    for (DataListener listener : dataListeners) {
                        listener.onDataReceived(item);
                    }
                }
            });
            service.registerChannelListener(module, new ITransportChannelListener.Stub() {
                @Override
                public void onChannelChanged(boolean connected) {
                    for (ChannelListener listener : channelListeners) {
                        listener.onChannelChanged(connected);
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private Transporter(Context context, String module) {
        this.context = context;
        this.module = module;
    }

    public static Transporter get(Context context, String module) {
        return new Transporter(context, module);
    }

    public void addDataListener(DataListener listener) {
        dataListeners.add(listener);
    }

    public void addChannelListener(ChannelListener listener) {
        channelListeners.add(listener);
    }

    public boolean isTransportServiceConnected() {
        return service != null;
    }

    public void connectTransportService() {
        context.bindService(new Intent(context, TransportService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void disconnectTransportService() {
        if (service != null) {
            service.unregisterDataListener(module);
            service.unregisterChannelListener(module);
        }
        context.unbindService(connection);
        service = null;
    }

    public void send(String action, DataBundle bundle) {
        TransportDataItem item = new TransportDataItem(module);
        item.addAction(action);
        item.setData(bundle);
        service.sendData(item);
    }
}
