/*
 * Main screen: it shows the watch link state, the watch version and one row per exercise summary
 * held in Util, opens the settings screen and starts the MNG service. It puts itself in
 * Util.actividad and takes the Strava authorization code when it is launched through the app's
 * redirect URI. update() reads Util's shared flags and lists, so it shows whatever has been loaded
 * at the moment it runs.
 */
package com.zenvidex.speedforamazfitmobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.actividad = this;
        setContentView(R.layout.main);
        findViewById(R.id.botonAjustes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ClockWidgetPreferenceActivity.class));
            }
        });
        //vuelta de la autorizacion de Strava
        Uri uri = getIntent().getData();
        // Only a launch whose data URI carries a code query parameter sets stravaCode; an ordinary
        // launch leaves any earlier code in place.
        if (uri != null && uri.getQueryParameter("code") != null) {
            Util.stravaCode = uri.getQueryParameter("code");
        }
        startService(new Intent(this, MNG.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a value that changed while the screen was away, such as the
        // watch version, shows when it comes back.
        update();
    }

    public void update() {
        ((TextView) findViewById(R.id.estadoConexion)).setText(Util.estadoConexion ? R.string.conectado : R.string.desconectado);
        ((TextView) findViewById(R.id.version)).setText(getString(R.string.version, Util.watchVersion));
        LinearLayout lista = findViewById(R.id.listaRegistros);
        // The list is rebuilt from scratch each time; without clearing it, every update would
        // append the same rows again.
        lista.removeAllViews();
        for (Registro registro : Util.registros) {
            TextView fila = new TextView(this);
            // Date as day/month/year hour:minute, then distance, max speed, average speed and max
            // pulse, in the order fila_registro expects them.
            fila.setText(getString(R.string.fila_registro, registro.date.format("%d/%m/%Y %H:%M"),
                    registro.distance, registro.maxSpeed, registro.averageSpeed, registro.maxPulse));
            lista.addView(fila);
        }
    }

    public void buildFitnessClient() {
        Util.mClient = new GoogleApiClient.Builder(this)
                .addApi(Fitness.SESSIONS_API)
                .build();
    }

    //el usuario inicia sesion al marcar Google Fit
    public void preBuildFitnessClient() {
        // A new client replaces any earlier one in Util.mClient before connect is called on it.
        buildFitnessClient();
        Util.mClient.connect();
    }

    public void setStrava() {
        Uri uri = Uri.parse("https://www.strava.com/oauth/mobile/authorize").buildUpon()
                .appendQueryParameter("client_id", getString(R.string.strava_client_id))
                .appendQueryParameter("redirect_uri", "speedforamazfit://strava")
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("approval_prompt", "auto")
                .appendQueryParameter("scope", "activity:write")
                .build();
        // The redirect URI must be one that launches this activity, because onCreate reads the
        // returned code from it; the scope asks for write access to activities.
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
