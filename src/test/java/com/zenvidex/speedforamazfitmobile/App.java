/*
 * Starts the app as Android would and plays the watch's side: the app's service is bound to one
 * TransportService instance whose public lists record what the app sends. Tests call new App() and
 * then arrancar(), feed watch messages with reloj(), and read back Util, the default preferences,
 * the screen or enviado(). registro() builds the JSON record the watch sends, with values every
 * test can predict from the point index.
 */
package com.zenvidex.speedforamazfitmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.TransportService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The app as its host starts it, with the transport service stand-in playing the watch. */
class App {
    /**
     * Module name the app's service registers its listeners under, and the uri of every item reloj
     * sends.
     */
    static final String MODULO = "com.zenvidex.speedamazfitmobile";
    /**
     * Action the app treats as an exercise record.
     */
    static final String REGISTRO = "com.example.speed.REGISTRO";
    /**
     * Format of each point's tiempo field, written in the default time zone.
     */
    static final SimpleDateFormat TIEMPO = new SimpleDateFormat("yyyyMMdd'T'HHmmss");

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created up front and handed to every bindService below, so the app talks to this very
     * instance.
     */
    final TransportService transporte = Robolectric.buildService(TransportService.class).create().get();
    ActivityController<MainActivity> pantalla;
    ServiceController<MNG> servicio;

    App() {
        // a fresh process: Util's first values
        Util.debugMode = Util.utilizarSensor = Util.googleFit = Util.strava = Util.pausaAutomatica = false;
        Util.estadoConexion = false;
        Util.avisoPulsoMaximo = 0;
        Util.watchVersion = "";
        Util.stravaCode = null;
        Util.servicio = null;
        Util.actividad = null;
        Util.mClient = null;
        Util.registros.clear();
        Util.registrosGps.clear();
        // Also clears the recorded inserts and the sign-in refusal, so each test counts only its
        // own uploads.
        Fitness.SessionsApi.history.clear();
        GoogleApiClient.signInRefused = false;
        // uploads run where execute() is called
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Any bindService to TransportService's component receives transporte's binder, so calls
        // from the app reach the object the tests inspect.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TransportService.class), transporte.onBind(null));
    }

    /** Launches the main screen and creates the service that it asked to start. */
    App arrancar() {
        return arrancar(new Intent(app, MainActivity.class));
    }

    App arrancar(Intent intent) {
        // setup runs create, start and resume; onCreate asks for MNG to be started, and that
        // request is recorded rather than run.
        pantalla = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // getNextStartedService takes the recorded start intent, which is used to create the
        // service.
        servicio = Robolectric.buildService(MNG.class, shadowOf(app).getNextStartedService()).create();
        // Runs the work posted on the main thread, so the service's setup is done before the test
        // goes on.
        idle();
        return this;
    }

    /** The watch sends an item with this action and data. */
    void reloj(String accion, String data) throws Exception {
        // The uri must be MODULO so that the item reaches the listener the app registered under
        // that name.
        TransportDataItem item = new TransportDataItem(MODULO);
        item.addAction(accion);
        DataBundle bundle = new DataBundle();
        // The key the app reads the message text from.
        bundle.putString("data", data);
        item.setData(bundle);
        transporte.fromWatch(item);
        idle();
    }

    /** The data of the last item sent to the watch. */
    JSONObject enviado(String accion) throws Exception {
        // Newest first, so when several messages share an action the last one wins; returns null
        // when none was sent.
        for (int i = transporte.sent.size() - 1; i >= 0; i--) {
            if (accion.equals(transporte.sent.get(i).getAction())) {
                return new JSONObject(transporte.sent.get(i).getData().getString("data"));
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static android.content.SharedPreferences ajustes() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * A record as the watch sends it: a summary for each max speed, and a point every 10 s from
     * the start. Point i: latitude 40 + i/1000, longitude -3.7 - i/1000, altitude 650 + i,
     * accuracy 5, pulse 120 + i, speed 7.5, distance 10.
     */
    static JSONObject registro(long inicio, int puntos, String... velocidadesMaximas) throws Exception {
        // One summary per max speed, all with the same times and other values; for example,
        // registro(INICIO, 3, "25.4", "18.3") gives two summaries ending at INICIO + 30000.
        JSONArray valores = new JSONArray();
        for (String velocidadMaxima : velocidadesMaximas) {
            valores.put(new JSONObject().put("fechaEjercicio", "" + inicio).put("tiempoInicio", "" + inicio)
                    .put("tiempoFin", "" + (inicio + puntos * 10000L)).put("distancia", "12.5")
                    .put("altitudMaxima", "300").put("velocidadMaxima", velocidadMaxima)
                    .put("velocidadMedia", "18.2").put("pulsoMaximo", "170").put("workout", "1"));
        }
        JSONArray gps = new JSONArray();
        // Point i is at inicio + i × 10 s; for example, i = 2 gives 40.002, -3.702, precision 652
        // and pulse 122.
        for (int i = 0; i < puntos; i++) {
            // the watch's names: altitud is the accuracy, precision the altitude, distancia the
            // speed and velocidad the distance
            gps.put(new JSONObject().put("tiempo", TIEMPO.format(new Date(inicio + i * 10000L)))
                    .put("latitud", 40 + i / 1000.0).put("longitud", -3.7 - i / 1000.0)
                    .put("precision", 650 + i).put("altitud", "5").put("pulso", "" + (120 + i))
                    .put("distancia", "7.5").put("velocidad", "10"));
        }
        // Top-level keys are valores and gps; its toString is the text sent as data.
        return new JSONObject().put("valores", valores).put("gps", gps);
    }
}
