/*
 * Drives the app through its screens and the watch link to check that each settings box is saved
 * and acts, that a record from the watch becomes Google Fit session inserts or an uploaded FIT
 * file, and that the foreground notification opens the main screen. Strava uploads go to a local
 * MockWebServer, whose queued replies and recorded requests the tests read; Google Fit inserts are
 * read back from Fitness.SessionsApi.history. Every test builds a fresh App, which resets Util,
 * and a second App inside a test acts as a restart that keeps only what was saved in the default
 * preferences.
 */
package com.zenvidex.speedforamazfitmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garmin.fit.Decode;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.MesgNum;
import com.garmin.fit.RecordMesg;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Settings, the uploads to Google Fit and Strava, and the notification. */
@RunWith(RobolectricTestRunner.class)
public class AjustesSubidasTest {
    /**
     * Start of every test record in milliseconds; App.registro places the points every 10 s from
     * it.
     */
    private static final long INICIO = 1781000000000L;
    /**
     * Action of the message that carries the whole settings object to the watch.
     */
    private static final String AJUSTES = "com.zenvidex.speed.AJUSTES";
    /**
     * Must equal the redirect_uri that MainActivity.setStrava sends, because the authorization
     * intent is compared against it.
     */
    private static final String REDIRECCION = "speedforamazfit://strava";

    private final MockWebServer strava = new MockWebServer();

    @Before
    public void stravaEnEstaMaquina() throws Exception {
        strava.start();
        // App's constructor leaves urlStrava untouched, so during the whole test every upload
        // reaches this server and none leaves the machine.
        Util.urlStrava = strava.url("/api/v3/uploads").toString();
    }

    @After
    public void pararStrava() throws Exception {
        strava.shutdown();
    }

    @Test
    public void cadaCasillaSeGuardaYHaceLoQueDice() throws Exception {
        // Saved before anything starts, so the settings screen must take the checked state from
        // preferences.
        App.ajustes().edit().putBoolean("pause", true).commit();
        App app = new App().arrancar();
        app.pantalla.get().findViewById(R.id.botonAjustes).performClick();
        // Built from the intent the button actually started, so the test fails if the button opens
        // a different screen.
        ClockWidgetPreferenceActivity ajustes = Robolectric.buildActivity(ClockWidgetPreferenceActivity.class,
                shadowOf(app.app).getNextStartedActivity()).setup().get();
        assertTrue(casilla(ajustes, "pause").isChecked());
        assertFalse(casilla(ajustes, "debug").isChecked());

        marcar(ajustes, "debug");
        // Each tick sends all settings, not just the changed one: after ticking debug, the message
        // still carries pausaAutomatica true from the saved pause value.
        assertTrue(app.enviado(AJUSTES).getBoolean("debug"));
        assertTrue(app.enviado(AJUSTES).getBoolean("pausaAutomatica"));
        // The pause box started checked, so this tap unticks it.
        marcar(ajustes, "pause");
        assertFalse(app.enviado(AJUSTES).getBoolean("pausaAutomatica"));
        marcar(ajustes, "googleFit");
        // Ticking googleFit must leave a connected client in Util.mClient.
        assertTrue(Util.mClient.isConnected());
        marcar(ajustes, "strava");
        // Ticking strava opens the authorization page, asking for a code and returning through the
        // app's redirect URI.
        Intent autorizacion = shadowOf(app.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, autorizacion.getAction());
        assertEquals("www.strava.com", autorizacion.getData().getHost());
        assertEquals("code", autorizacion.getData().getQueryParameter("response_type"));
        assertEquals(REDIRECCION, autorizacion.getData().getQueryParameter("redirect_uri"));

        // The new App resets Util to its first values, so these four can only come from what the
        // ticks saved.
        new App().arrancar();
        assertTrue(Util.debugMode);
        assertFalse(Util.pausaAutomatica);
        assertTrue(Util.googleFit);
        assertTrue(Util.strava);
    }

    @Test
    public void conGoogleFitUnRegistroEsUnaSesionEnLotesDe200() throws Exception {
        App.ajustes().edit().putBoolean("googleFit", true).commit();
        App app = new App().arrancar();

        app.reloj(App.REGISTRO, App.registro(INICIO, 250, "25").toString());

        List<SessionInsertRequest> sesiones = Fitness.SessionsApi.history;
        // 250 points go up as two inserts, 200 points and then 50, with the same session in both.
        assertEquals(2, sesiones.size());
        // Session name is Speed_ followed by the start formatted as ddMMyy_HHmmss in the default
        // time zone.
        String nombre = "Speed_" + new SimpleDateFormat("ddMMyy_HHmmss").format(new Date(INICIO));
        for (SessionInsertRequest sesion : sesiones) {
            assertEquals(nombre, sesion.getSession().getName());
            assertEquals(INICIO, sesion.getSession().getStartTime(TimeUnit.MILLISECONDS));
            // End comes from tiempoFin in App.registro: INICIO + 250 × 10000 ms = INICIO +
            // 2500000.
            assertEquals(INICIO + 2500000, sesion.getSession().getEndTime(TimeUnit.MILLISECONDS));
        }
        List<DataSet> segunda = sesiones.get(1).getDataSets();
        // Every insert holds four data sets in this order: location, heart rate, speed, distance
        // delta.
        assertEquals(Arrays.asList(DataType.TYPE_LOCATION_SAMPLE, DataType.TYPE_HEART_RATE_BPM,
                DataType.TYPE_SPEED, DataType.TYPE_DISTANCE_DELTA),
                Arrays.asList(segunda.get(0).getDataType(), segunda.get(1).getDataType(),
                        segunda.get(2).getDataType(), segunda.get(3).getDataType()));
        assertEquals(200, sesiones.get(0).getDataSets().get(3).getDataPoints().size());
        assertEquals(50, segunda.get(0).getDataPoints().size());
        // point 201, the second of the second batch
        DataPoint posicion = segunda.get(0).getDataPoints().get(1);
        // Point i = 201 is at INICIO + 201 × 10000; latitude 40 + 0.201 and longitude -3.7 -
        // 0.201; altitude 650 + 201 = 851 comes from the watch's precision, accuracy 5 from
        // altitud, bpm 120 + 201 = 321, speed 7.5 from distancia and distance 10 from velocidad.
        assertEquals(INICIO + 2010000, posicion.getTimestamp(TimeUnit.MILLISECONDS));
        assertEquals(40.201f, posicion.getValue(Field.FIELD_LATITUDE).asFloat(), 1e-4);
        assertEquals(-3.901f, posicion.getValue(Field.FIELD_LONGITUDE).asFloat(), 1e-4);
        assertEquals(851f, posicion.getValue(Field.FIELD_ALTITUDE).asFloat(), 1e-4);
        assertEquals(5f, posicion.getValue(Field.FIELD_ACCURACY).asFloat(), 1e-4);
        assertEquals(321f, segunda.get(1).getDataPoints().get(1).getValue(Field.FIELD_BPM).asFloat(), 1e-4);
        assertEquals(7.5f, segunda.get(2).getDataPoints().get(1).getValue(Field.FIELD_SPEED).asFloat(), 1e-4);
        assertEquals(10f, segunda.get(3).getDataPoints().get(1).getValue(Field.FIELD_DISTANCE).asFloat(), 1e-4);
        // After a successful upload the saved full record is cleared to an empty string; the
        // failed upload test below keeps it instead.
        assertEquals("", App.ajustes().getString("jsonCompleto", null));
    }

    @Test
    public void unaSubidaFallidaAGoogleFitGuardaElRecorrido() throws Exception {
        App.ajustes().edit().putBoolean("googleFit", true).commit();
        App app = new App().arrancar();
        // Refused sign-in makes the Google Fit upload fail.
        GoogleApiClient.signInRefused = true;
        JSONObject registro = App.registro(INICIO, 3, "15");

        app.reloj(App.REGISTRO, registro.toString());

        assertEquals(0, Fitness.SessionsApi.history.size());
        // With nothing inserted, the whole received record stays saved under jsonCompleto.
        assertEquals(registro.toString(), App.ajustes().getString("jsonCompleto", null));
    }

    @Test
    public void conElCodigoDeStravaUnRegistroEsUnFitQueSeSube() throws Exception {
        // One 201 reply, for the single upload expected.
        strava.enqueue(new MockResponse().setResponseCode(201));
        Intent vuelta = new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECCION + "?state=&code=abc123&scope=activity:write"));
        App app = new App();
        // The redirect intent must resolve to MainActivity, or the authorization page could not
        // hand the code back.
        ResolveInfo destino = app.app.getPackageManager().resolveActivity(vuelta, 0);
        assertEquals(MainActivity.class.getName(), destino.activityInfo.name);
        // Launching with the redirect stores abc123 as the code; the strava box is never ticked in
        // this test.
        app.arrancar(vuelta);

        app.reloj(App.REGISTRO, App.registro(INICIO, 3, "25").toString());

        File fit = new File(Environment.getExternalStorageDirectory(), "strava.fit");
        List<RecordMesg> puntos = new ArrayList<>();
        List<FileIdMesg> ids = new ArrayList<>();
        try (InputStream entrada = new FileInputStream(fit)) {
            // Collects record and file-id messages; read must return true, meaning the whole file
            // decoded.
            assertTrue(new Decode().read(entrada, mesg -> {
                if (mesg.getNum() == MesgNum.RECORD) {
                    puntos.add(new RecordMesg(mesg));
                } else if (mesg.getNum() == MesgNum.FILE_ID) {
                    ids.add(new FileIdMesg(mesg));
                }
            }));
        }
        assertEquals(com.garmin.fit.File.ACTIVITY, ids.get(0).getType());
        assertEquals(3, puntos.size());
        RecordMesg punto = puntos.get(2);
        assertEquals(INICIO + 20000, punto.getTimestamp().getDate().getTime());
        // FIT positions are semicircles, degrees × 2^31 / 180: point 2 is at 40.002 and -3.702,
        // with a tolerance of 1 for rounding.
        assertEquals(40.002 * Math.pow(2, 31) / 180, punto.getPositionLat(), 1);
        assertEquals(-3.702 * Math.pow(2, 31) / 180, punto.getPositionLong(), 1);
        // Distance is cumulative: three points of 10 each give 30 at the third.
        assertEquals(30f, punto.getDistance(), 1e-3);
        // Pulse of point 2 is 120 + 2.
        assertEquals(122, (short) punto.getHeartRate());
        assertEquals(7.5f, punto.getSpeed(), 1e-3);
        assertEquals(1, strava.getRequestCount());
        RecordedRequest subida = strava.takeRequest();
        assertEquals("/api/v3/uploads", subida.getPath());
        // The bearer token sent is exactly the code taken from the redirect.
        assertEquals("Bearer abc123", subida.getHeader("Authorization"));
        assertTrue(subida.getBody().readUtf8().contains("filename=\"strava.fit\""));
        // The multipart body wraps the file in part headers, so it is longer than the file itself.
        assertTrue(subida.getBodySize() > fit.length());
    }

    @Test
    public void stravaSeReintentaCuatroVecesYSinCodigoNoSeSube() throws Exception {
        // Five error replies, more than the app will ask for.
        for (int i = 0; i < 5; i++) {
            strava.enqueue(new MockResponse().setResponseCode(500));
        }
        App app = new App().arrancar(new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECCION + "?code=abc123")));
        app.reloj(App.REGISTRO, App.registro(INICIO, 3, "25").toString());
        // Four attempts, all answered 500, and then the app stops, leaving the fifth reply unused.
        assertEquals(4, strava.getRequestCount());

        File fit = new File(Environment.getExternalStorageDirectory(), "strava.fit");
        // The delete must succeed, which proves the first run wrote the file; the next record then
        // has to write it again.
        assertTrue(fit.delete());
        // The restart resets stravaCode to null.
        app = new App().arrancar();
        app.reloj(App.REGISTRO, App.registro(INICIO, 3, "25").toString());
        // Without a code the FIT file is still written, but nothing is sent: the request count
        // stays at 4.
        assertTrue(fit.exists());
        assertEquals(4, strava.getRequestCount());
    }

    @Test
    public void laNotificacionAbreLaPantallaPrincipal() throws Exception {
        App app = new App().arrancar();
        // The service runs in the foreground; its latest notification is the one the user would
        // tap.
        Notification notificacion = shadowOf(app.servicio.get()).getLastForegroundNotification();

        notificacion.contentIntent.send();

        Intent abierta = shadowOf(app.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), abierta.getComponent().getClassName());
    }

    private static CheckBoxPreference casilla(ClockWidgetPreferenceActivity ajustes, String clave) {
        return (CheckBoxPreference) ajustes.findPreference(clave);
    }

    /** Taps the box as a person would, through the settings list. */
    private static void marcar(ClockWidgetPreferenceActivity ajustes, String clave) {
        ListView lista = ajustes.getListView();
        ListAdapter adaptador = lista.getAdapter();
        for (int i = 0; i < adaptador.getCount(); i++) {
            // Matches by identity with the preference found by key, then clicks that list row so
            // the change goes through the same path as a touch.
            if (adaptador.getItem(i) == casilla(ajustes, clave)) {
                lista.performItemClick(null, i, adaptador.getItemId(i));
            }
        }
        // Runs the work the click posted, such as the settings message to the watch, before the
        // caller reads it.
        App.idle();
    }
}
