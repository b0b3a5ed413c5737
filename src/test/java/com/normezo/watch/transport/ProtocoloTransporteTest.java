/*
 * Runs the transport AIDL interfaces through their proxy classes inside one process, so arguments
 * pass through the binder that TransportService returns from onBind. It then checks the service's
 * public listener maps, component map and sent list. It also checks each listener proxy against
 * its Stub, and finally that unregistering empties the maps.
 */
package com.normezo.watch.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The binder protocol: each call through a proxy, as another process holds it, reaches the Stub whole. */
@RunWith(RobolectricTestRunner.class)
public class ProtocoloTransporteTest {
    @Test
    public void cadaLlamadaPorElProxyLlegaEnteraAlStub() throws Exception {
        TransportService servicio = Robolectric.buildService(TransportService.class).create().get();
        // The proxy holds only the service's binder, as another process would, so no call reaches
        // the service as a direct Java call.
        ITransportDataService proxy = new ITransportDataService.Stub.DataServiceProxy(servicio.onBind(null));
        List<Object> recibidos = new ArrayList<>();
        ITransportDataListener.Stub datos = new ITransportDataListener.Stub() {
            public void onDataReceived(TransportDataItem item) {
                recibidos.add(item);
            }
        };
        ITransportChannelListener.Stub canal = new ITransportChannelListener.Stub() {
            public void onChannelChanged(boolean connected) {
                recibidos.add(connected);
            }
        };
        ITransportCallbackListener.Stub resultados = new ITransportCallbackListener.Stub() {
            public void onResultBack(DataTransportResult result) {
                recibidos.add(result);
            }
        };
        TransportDataItem item = new TransportDataItem("modulo");
        item.addAction("accion");
        // Two entries, one of them JSON with quotes and braces, so the count-first bundle format
        // is checked with more than one pair and with a value that is just a string.
        DataBundle bundle = new DataBundle();
        bundle.putString("data", "{\"estado\":true}");
        bundle.putString("otro", "valor");
        item.setData(bundle);

        proxy.registerDataListener("modulo", datos);
        proxy.registerChannelListener("canal", canal);
        proxy.registersendCallbackListener(resultados);
        proxy.registerComponentName(new ComponentName("paquete", "paquete.Clase"), "etiqueta");
        proxy.sendData(item);
        proxy.sendDataTo("etiqueta", item);

        // The service must keep the very listener objects it was given, each under the name passed
        // at registration.
        assertSame(datos, servicio.dataListeners.get("modulo"));
        assertSame(canal, servicio.channelListeners.get("canal"));
        assertEquals(new ComponentName("paquete", "paquete.Clase"), servicio.components.get("etiqueta"));
        // sendData and sendDataTo each add one copy of the item, hence two.
        assertEquals(2, servicio.sent.size());
        for (TransportDataItem enviado : servicio.sent) {
            assertEquals(item.getUri(), enviado.getUri());
            assertEquals("accion", enviado.getAction());
            // The create time must survive the trip too, not only the uri, action and data.
            assertEquals(item.getCreateTime(), enviado.getCreateTime());
            assertEquals("{\"estado\":true}", enviado.getData().getString("data"));
            assertEquals("valor", enviado.getData().getString("otro"));
        }
        // The first thing the listeners received is the callback result for the sent item, with
        // RESULT_OK; later entries are not checked.
        DataTransportResult resultado = (DataTransportResult) recibidos.get(0);
        assertEquals(DataTransportResult.RESULT_OK, resultado.getResultCode());
        assertEquals(item.getUri(), resultado.getDataItem().getUri());

        // Cleared so that indices 0 to 2 below match the three direct proxy calls, in order.
        recibidos.clear();
        // Each listener proxy wraps its Stub directly, so the item, the boolean and the result
        // code are all checked after one parcel round trip.
        new ITransportDataListener.Stub.DataListenerProxy(datos).onDataReceived(item);
        new ITransportChannelListener.Stub.ChannelListenerProxy(canal).onChannelChanged(true);
        new ITransportCallbackListener.Stub.CallbackListenerProxy(resultados)
                .onResultBack(new DataTransportResult(item, DataTransportResult.RESULT_FAILED_LINK_DISCONNECTED));
        TransportDataItem llegado = (TransportDataItem) recibidos.get(0);
        assertEquals(item.getUri(), llegado.getUri());
        assertEquals("valor", llegado.getData().getString("otro"));
        assertEquals(true, recibidos.get(1));
        assertEquals(DataTransportResult.RESULT_FAILED_LINK_DISCONNECTED, ((DataTransportResult) recibidos.get(2)).getResultCode());

        proxy.unregisterDataListener("modulo");
        proxy.unregisterChannelListener("canal");
        proxy.unregistersendCallbackListener(resultados);
        // Data and channel listeners are removed by name, result listeners by object; all three
        // maps must end empty.
        assertTrue(servicio.dataListeners.isEmpty() && servicio.channelListeners.isEmpty() && servicio.callbackListeners.isEmpty());
    }
}
