/*
 * Checks the watch link from the app's side: the state the service starts with, and the CONNECTION
 * message to the watch. Starting means foreground, settings and saved records restored from
 * preferences, and listeners registered with the transport. The CONNECTION message is sent on each
 * channel change and when the service ends. It also checks how version and connection messages
 * from the watch are handled.
 */
package com.zenvidex.speedforamazfitmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The link to the watch: the service's start, the channel, and the messages from the watch. */
@RunWith(RobolectricTestRunner.class)
public class EnlaceRelojTest {
    /**
     * Action of the message that tells the watch the phone side's state under estado, read back
     * through App.enviado.
     */
    private static final String CONEXION_MOVIL = "com.zenvidex.speed.manager.mobile.CONNECTION";

    @Test
    public void elServicioArrancaEnPrimerPlanoConAjustesYRegistrosGuardados() throws Exception {
        // A saved summary under json, the key the records are restored from at start.
        JSONObject guardado = new JSONObject().put("valores", new JSONArray().put(new JSONObject()
                .put("fechaEjercicio", "1000").put("tiempoInicio", "1000").put("tiempoFin", "61000")
                .put("distancia", "3.5").put("altitudMaxima", "120").put("velocidadMaxima", "22")
                .put("velocidadMedia", "15").put("pulsoMaximo", "160").put("workout", "2")));
        // The pulse warning is stored as text and must come out as the int 180.
        App.ajustes().edit().putBoolean("pause", true).putString("avisoPulsoMaximo", "180")
                .putString("json", guardado.toString()).commit();

        App app = new App().arrancar();

        MNG servicio = app.servicio.get();
        assertSame(servicio, Util.servicio);
        assertEquals(11, shadowOf(servicio).getLastForegroundNotificationId());
        assertTrue(Util.pausaAutomatica);
        assertEquals(180, Util.avisoPulsoMaximo);
        assertEquals(1, Util.registros.size());
        // The screen was set up before the service read the saved record, yet it shows one row, so
        // restoring the records must refresh the screen.
        assertEquals(1, ((LinearLayout) app.pantalla.get().findViewById(R.id.listaRegistros)).getChildCount());
        // Both listeners are registered under the module name.
        assertNotNull(app.transporte.dataListeners.get(App.MODULO));
        assertNotNull(app.transporte.channelListeners.get(App.MODULO));
    }

    @Test
    public void elRelojRecibeElEstadoDelCanalYElCierreDelServicio() throws Exception {
        App app = new App().arrancar();

        // Each channel change must send CONNECTION with estado matching the new state.
        app.transporte.setChannel(true);
        assertTrue(app.enviado(CONEXION_MOVIL).getBoolean("estado"));
        app.transporte.setChannel(false);
        assertFalse(app.enviado(CONEXION_MOVIL).getBoolean("estado"));

        app.transporte.setChannel(true);
        // Destroying the service while the channel is up still tells the watch estado false.
        app.servicio.destroy();
        assertFalse(app.enviado(CONEXION_MOVIL).getBoolean("estado"));
    }

    @Test
    public void laVersionDelRelojLlegaComoDifusionYSeMuestra() throws Exception {
        App app = new App().arrancar();

        // Version data is plain text, not JSON.
        app.reloj("com.example.speed.VERSION", "2.1.0");

        // The app rebroadcasts it with the same action and the text under the data extra.
        List<Intent> difusiones = shadowOf(app.app).getBroadcastIntents();
        Intent difusion = difusiones.get(difusiones.size() - 1);
        assertEquals("com.example.speed.VERSION", difusion.getAction());
        assertEquals("2.1.0", difusion.getStringExtra("data"));
        assertEquals("2.1.0", Util.watchVersion);
        // The text view is set in onResume, so the version shows only after the screen pauses and
        // resumes.
        app.pantalla.pause().resume();
        TextView version = app.pantalla.get().findViewById(R.id.version);
        assertTrue(version.getText().toString().contains("2.1.0"));
    }

    @Test
    public void elMensajeDeConexionDelRelojSeGuardaYSeContesta() throws Exception {
        App app = new App().arrancar();

        // JSON with estado true sets Util.estadoConexion, and the app answers with its own
        // CONNECTION message.
        app.reloj("com.example.speed.manager.watch.CONNECTION", "{\"estado\":true}");
        assertTrue(Util.estadoConexion);
        assertTrue(app.enviado(CONEXION_MOVIL).getBoolean("estado"));

        // Empty data is ignored: the state stays true and no reply is sent.
        int enviados = app.transporte.sent.size();
        app.reloj("com.example.speed.manager.watch.CONNECTION", "");
        assertTrue(Util.estadoConexion);
        assertEquals(enviados, app.transporte.sent.size());
    }
}
