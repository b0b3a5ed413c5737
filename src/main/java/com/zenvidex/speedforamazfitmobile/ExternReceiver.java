/*
 * Receives broadcasts from the watch-side manager and branches on the intent action: a connection
 * state update, an exercise record upload or a version string. Record uploads may arrive split up,
 * so chunks of exactly 10000 characters are buffered in the static pendingData until a shorter
 * chunk completes the JSON. The complete record is parsed into Registro entries, which are
 * appended to Util.registros, and RegistroGps points, which replace Util.registrosGps. It is then
 * handed to Util.servicio for saving, and the attached activity is refreshed on its UI thread.
 */
package com.zenvidex.speedforamazfitmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExternReceiver extends BroadcastReceiver {
    /**
     * Android creates a new receiver object for each broadcast, so the buffer has to be static to
     * carry chunks from one call to the next.
     */
    static String pendingData = "";
    /**
     * Prefixes the short action name, so "VERSION" becomes "com.example.speed.VERSION", before
     * passing it to the service. Util.servicio must be non-null here.
     */
    private void enviarM2d(String accion, String data, Context context) {
        accion = "com.example.speed." + accion;
        Util.servicio.send(accion, data);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Util.logDebug("Extern receiver");

        // An intent has a single action, so at most one of the three independent if blocks runs.
        if (intent.getAction().equals("com.example.speed.manager.watch.CONNECTION")) {
            //obtener data
            Util.logDebug("recibido Estado Conexion");
            try {
                String data = intent.getStringExtra("data");
                // If the extra is missing, data is null and this call throws, which the
                // surrounding catch absorbs.
                if (data.equals("")) {
                    Util.logDebug("data vacia");
                } else {
                    //convertir data a datos
                    Util.logDebug("data: " + data);
                    JSONObject json = new JSONObject(data);
                    Util.estadoConexion = json.getBoolean("estado");
                    Util.logDebug("Estado Conexion: " + Util.estadoConexion);
                    Util.servicio.enviarEstadoConexion(true);
                }
            } catch (Exception ignored) {
            }
        }

        if (intent.getAction().equals("com.example.speed.REGISTRO")) {
           //obtener data
           Util.logDebug("peticion REGISTRO recibida");
            try {
                String data = intent.getStringExtra("data");
                if (data.equals("")) {
                    Util.logDebug("data vacia");
                } else {
                    //convertir data a datos
                    Util.logDebug("data: " + data);
                    // Large records arrive in 10000-char chunks; accumulate until the last one
                    if(data.length()==10000) {
                        pendingData+=data;
                        Util.logDebug("registro length: "+pendingData.length());
                        return;
                    }
                    // If nothing is buffered, a short chunk is parsed on its own. Otherwise the
                    // buffered chunks are prefixed in arrival order and the buffer is reset for
                    // the next upload. For example, chunks of 10000, 10000 and 3500 characters
                    // join into one 23500-character string.
                    if(!pendingData.isEmpty()) {
                        data = pendingData + data;
                        pendingData = "";
                    }
                    JSONObject json = new JSONObject(data);
                    JSONArray jsonArray = json.getJSONArray("valores");
                    // These are overwritten on each loop pass, so afterwards they hold the last
                    // entry's values. If "valores" is empty they stay 0, null and null.
                    int maxSpeed = 0;
                    Time tiempoInicio = null;
                    Time tiempoFin = null;


                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject valor = jsonArray.getJSONObject(i);
                        Registro registro = new Registro();
                        registro.date = new Time();
                        // The timestamps arrive as strings of epoch milliseconds. A malformed
                        // value throws and abandons the whole record through the outer catch.
                        registro.date.set(Long.parseLong(valor.getString("fechaEjercicio")));

                        registro.beginTime = new Time();
                        registro.beginTime.set(Long.parseLong(valor.getString("tiempoInicio")));
                        tiempoInicio = registro.beginTime;

                        registro.endTime = new Time();
                        registro.endTime.set(Long.parseLong(valor.getString("tiempoFin")));
                        tiempoFin = registro.endTime;

                        registro.distance = Double.parseDouble(valor.getString("distancia"));
                        registro.maxAltitude = Integer.parseInt(valor.getString("altitudMaxima"));

                        registro.maxSpeed = valor.getString("velocidadMaxima");
                        String valSpeed = registro.maxSpeed;
                        // Keeps only the integer part, so "45.7" becomes "45" and then 45. A value
                        // that still isn't an integer gives 0 instead of aborting.
                        if(valSpeed.indexOf(".")>-1) {
                            valSpeed = valSpeed.substring(0, valSpeed.indexOf("."));
                        }
                        try {
                        maxSpeed = Integer.parseInt(valSpeed);
                        } catch(NumberFormatException ex) {
                            Util.logDebug("Exception: " + ex.getMessage());
                            maxSpeed = 0;
                        }
                        registro.averageSpeed = valor.getString("velocidadMedia");
                        registro.maxPulse = Integer.parseInt(valor.getString("pulsoMaximo"));
                        registro.workout = valor.getString("workout");
                        // Entries are appended to Util.registros without clearing it, unlike the
                        // GPS list below.
                        Util.registros.add(registro);
                    }

                    jsonArray = json.getJSONArray("gps");
                    // The GPS points of each new record replace those of the previous one.
                    Util.registrosGps.clear();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject valor = jsonArray.getJSONObject(i);
                        // Each point has its own try, so a bad point is logged and skipped while
                        // the others are kept.
                        try {
                        RegistroGps registro = new RegistroGps();
                        registro.accuracy = Integer.parseInt(valor.getString("altitud"));
                        registro.speed = Float.parseFloat(valor.getString("distancia"));
                        registro.latitude = valor.getDouble("latitud");
                        registro.longitude = valor.getDouble("longitud");
                        registro.heartRate = Integer.parseInt(valor.getString("pulso"));
                        registro.distance = Float.parseFloat(valor.getString("velocidad"));
                        registro.altitude = BigDecimal.valueOf(valor.getDouble("precision")).floatValue();
                        // Only the first 15 characters are parsed, matching yyyyMMdd'T'HHmmss, so
                        // any trailing suffix is ignored. The result is read in the device's
                        // default time zone. A string shorter than 15 characters throws and drops
                        // that point.
                        Date date = new SimpleDateFormat("yyyyMMdd'T'HHmmss").parse(valor.getString("tiempo").substring(0, 15));
                        registro.time = new Time();
                        registro.time.set(date.getTime());
                        Util.registrosGps.add(registro);
                        }
                        catch(Exception e) {
                            Util.logDebug("Exception gps: " + e.getMessage());
                        }
                    }
                    Util.logDebug("RegistrosGps: "+Util.registrosGps.size());

                    // Saves the re-serialized record together with the last entry's start and end
                    // times and its truncated maximum speed.
                    Util.servicio.grabarRegistro(json.toString(),tiempoInicio,tiempoFin,maxSpeed);

                    if (Util.actividad != null) {
                        // update() works on views, so it is posted to the activity's UI thread and
                        // does not run inside the receiver's callback.
                        Util.actividad.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Util.actividad.update();
                            }
                        });
                    }

                }
            }
            catch(Exception e) {
                Util.logDebug("Exception extern: "+e.getMessage());
            }
        }
        if (intent.getAction().equals("com.example.speed.VERSION")) {
            //obtener data
            Util.logDebug("peticion VERSION recibida");
            String data = intent.getStringExtra("data");
            if (data.equals("")) {
                Util.logDebug("data vacia");
            } else {
                //convertir data a datos
                Util.logDebug("data: " + data);
                // The string is stored as received, without parsing.
                Util.watchVersion = data;
            }
        }

    }

}
