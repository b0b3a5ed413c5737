/*
 * Feeds exercise records to the app as the watch sends them, and checks how they are parsed into
 * Util.registros and Util.registrosGps. It also checks the save under jsonCompleto, the rows on
 * the main screen and the restore after a restart. The remaining cases are long records split over
 * several messages, bad points skipped, empty messages ignored and one Google Fit upload per
 * record.
 */
package com.zenvidex.speedforamazfitmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** Exercise records from the watch: received, kept, restored and shown. */
@RunWith(RobolectricTestRunner.class)
public class RegistrosTest {
    /**
     * Start of every test record in milliseconds; App.registro derives all times from it.
     */
    private static final long INICIO = 1781000000000L;

    @Test
    public void unRegistroSeGuardaSeMuestraYSeLeeAlVolverAArrancar() throws Exception {
        App app = new App().arrancar();
        // Two summaries, with max speeds 25.4 and 18.3, and three points.
        JSONObject registro = App.registro(INICIO, 3, "25.4", "18.3");

        app.reloj(App.REGISTRO, registro.toString());

        assertEquals(2, Util.registros.size());
        assertEquals(3, Util.registrosGps.size());
        // Point i = 1: time INICIO + 10000, position 40.001 and -3.701, altitude 651 from
        // precision, accuracy 5 from altitud, pulse 121, speed 7.5 from distancia and distance 10
        // from velocidad.
        RegistroGps punto = Util.registrosGps.get(1);
        assertEquals(INICIO + 10000, punto.time.toMillis(false));
        assertEquals(40.001, punto.latitude, 1e-9);
        assertEquals(-3.701, punto.longitude, 1e-9);
        assertEquals(651, punto.altitude, 1e-3);
        assertEquals(5, punto.accuracy, 1e-3);
        assertEquals(121, punto.heartRate);
        assertEquals(7.5, punto.speed, 1e-3);
        assertEquals(10, punto.distance, 1e-3);
        // The whole received text is saved unchanged under jsonCompleto.
        assertEquals(registro.toString(), App.ajustes().getString("jsonCompleto", null));
        LinearLayout lista = app.pantalla.get().findViewById(R.id.listaRegistros);
        assertEquals(2, lista.getChildCount());
        // The second row shows distance 12.5, max speed 18.3, average speed 18.2 and max pulse
        // 170.
        String fila = ((TextView) lista.getChildAt(1)).getText().toString();
        assertTrue(fila, fila.contains("12.5") && fila.contains("18.3") && fila.contains("18.2") && fila.contains("170"));

        // The restart clears Util, so the two summaries below can only come back from preferences.
        new App().arrancar();

        assertEquals(2, Util.registros.size());
        Registro leido = Util.registros.get(1);
        assertEquals(INICIO, leido.date.toMillis(false));
        assertEquals(INICIO, leido.beginTime.toMillis(false));
        // Times are parsed from millisecond strings; the end is INICIO + 3 × 10000.
        assertEquals(INICIO + 30000, leido.endTime.toMillis(false));
        assertEquals(12.5, leido.distance, 1e-9);
        assertEquals(300, leido.maxAltitude);
        // Speeds keep the watch's text as it was sent.
        assertEquals("18.3", leido.maxSpeed);
        assertEquals("18.2", leido.averageSpeed);
        assertEquals(170, leido.maxPulse);
        assertEquals("1", leido.workout);
    }

    @Test
    public void unRegistroLargoLlegaEnTrozosYSeLeeUnaVezEntero() throws Exception {
        App app = new App().arrancar();
        String registro = App.registro(INICIO, 200, "15").toString();
        // At least three pieces, and a last piece shorter than 10000 characters.
        assertTrue(registro.length() > 20000 && registro.length() % 10000 != 0);

        // Sent as successive messages of 10000 characters; nothing is parsed until the last one
        // arrives, so the list stays empty before each piece.
        for (int i = 0; i < registro.length(); i += 10000) {
            assertEquals(0, Util.registros.size());
            app.reloj(App.REGISTRO, registro.substring(i, Math.min(i + 10000, registro.length())));
        }

        // Parsed exactly once, after the last piece: one summary and 200 points.
        assertEquals(1, Util.registros.size());
        assertEquals(200, Util.registrosGps.size());
    }

    @Test
    public void unPuntoMalSeSaltaYUnMensajeVacioSeIgnora() throws Exception {
        App app = new App().arrancar();
        JSONObject registro = App.registro(INICIO, 3, "15");
        // A pulse that is not a number makes point 1 invalid.
        registro.getJSONArray("gps").getJSONObject(1).put("pulso", "x");

        app.reloj(App.REGISTRO, registro.toString());
        // An empty message must neither add records nor clear them.
        app.reloj(App.REGISTRO, "");

        assertEquals(1, Util.registros.size());
        assertEquals(2, Util.registrosGps.size());
        // Point 1 is dropped, so index 1 now holds point 2, with pulse 120 + 2.
        assertEquals(122, Util.registrosGps.get(1).heartRate);
    }

    @Test
    public void unTextoGuardadoQueNoEsJsonDejaLaListaVacia() throws Exception {
        // The saved records text cannot be parsed.
        App.ajustes().edit().putString("json", "no es json").commit();

        new App().arrancar();

        // Start-up still completes and leaves the list empty.
        assertEquals(0, Util.registros.size());
    }

    @Test
    public void unSegundoRegistroSubeSusPropiosPuntos() throws Exception {
        App.ajustes().edit().putBoolean("googleFit", true).commit();
        App app = new App().arrancar();

        // Both records have workout "1"; a max speed of 25 gives biking and one of 15 gives
        // running.
        app.reloj(App.REGISTRO, App.registro(INICIO, 3, "25").toString());
        // The second record starts one hour later and has 4 points.
        app.reloj(App.REGISTRO, App.registro(INICIO + 3600000, 4, "15").toString());

        assertEquals(2, Fitness.SessionsApi.history.size());
        assertEquals("biking", Fitness.SessionsApi.history.get(0).getSession().getActivity());
        SessionInsertRequest segunda = Fitness.SessionsApi.history.get(1);
        assertEquals("running", segunda.getSession().getActivity());
        // Each set of the second insert holds only that record's 4 points, starting at its own
        // start, so no points from the first record are carried over.
        for (DataSet datos : segunda.getDataSets()) {
            assertEquals(4, datos.getDataPoints().size());
            DataPoint primero = datos.getDataPoints().get(0);
            assertEquals(INICIO + 3600000, primero.getTimestamp(TimeUnit.MILLISECONDS));
        }
    }
}
