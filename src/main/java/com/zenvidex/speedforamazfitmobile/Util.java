/*
 * Process-wide shared state as mutable statics: the settings, the watch link state, the Strava
 * code and upload URL, the running service, screen and fitness client, and the loaded exercise
 * lists. The activity, the service and the tests all read and write it; logDebug writes to the log
 * only while debugMode is on.
 */
package com.zenvidex.speedforamazfitmobile;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

public class Util {
    //ajustes
    public static boolean debugMode = false;
    public static boolean utilizarSensor = false;
    public static int avisoPulsoMaximo = 0;
    public static boolean googleFit = false;
    public static boolean strava = false;
    public static boolean pausaAutomatica = false;
    //estado del reloj
    public static boolean estadoConexion = false;
    public static String watchVersion = "";
    //strava
    public static String stravaCode = null;
    /**
     * Not final, so the upload target can be changed; the tests point it at a local server.
     */
    public static String urlStrava = "https://www.strava.com/api/v3/uploads";

    public static MNG servicio = null;
    public static MainActivity actividad = null;
    public static GoogleApiClient mClient = null;

    public static ArrayList<Registro> registros = new ArrayList<Registro>();
    public static ArrayList<RegistroGps> registrosGps = new ArrayList<RegistroGps>();

    public static void logDebug(String texto) {
        if (debugMode) {
            Log.d("SpeedAmazfit", texto);
        }
    }
}
