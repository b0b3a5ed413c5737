/*
 * Shows the settings screen built from the preferences XML and seeds each checkbox from the
 * matching static flag in Util. On every toggle it writes the new value back to that flag, saves
 * all settings to the default SharedPreferences and then starts a follow-up action. The Util
 * fields are the shared in-memory copy of the settings, and savePreferences snapshots all of them
 * at once, so each listener must update its flag before calling it. Debug and pause changes are
 * passed on through Util.servicio when it exists, while Google Fit and Strava call into
 * Util.actividad only when switched on.
 */
package com.zenvidex.speedforamazfitmobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class ClockWidgetPreferenceActivity extends PreferenceActivity {

    Context appContext = null;

    /**
     * Writes every setting from Util in one commit, not just the one that changed, so the stored
     * copy matches the in-memory flags at the moment of the call. avisoPulsoMaximo is stored as a
     * string by appending an empty string, so 180 becomes "180".
     */
    protected void savePreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putBoolean("debug", Util.debugMode);
        prefEditor.putString("avisoPulsoMaximo",Util.avisoPulsoMaximo+"");
        prefEditor.putBoolean("googleFit", Util.googleFit);
        prefEditor.putBoolean("strava", Util.strava);
        prefEditor.putBoolean("pause", Util.pausaAutomatica);
        // commit() writes synchronously on the calling thread, which here is the UI thread, since
        // the listeners call this method.
        prefEditor.commit();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = this.getApplicationContext();

        // Each key passed to findPreference below must exist in this XML as a checkbox; otherwise
        // the lookup returns null or the cast fails.
        addPreferencesFromResource(R.xml.preferences);

        // Get the custom preference
        CheckBoxPreference debugPref = (CheckBoxPreference) findPreference("debug");
        // The checkbox is seeded from the Util flag rather than from storage, so the screen shows
        // the value the rest of the program reads.
        debugPref.setChecked(Util.debugMode);
        debugPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // For a CheckBoxPreference, newValue is a Boolean. Returning true lets the
                // preference store and display the change.
                Util.debugMode = (Boolean) newValue;
                if(Util.debugMode) {
                    Util.logDebug("Debug activado");
                }
                savePreferences();
                // The service may not exist yet. In that case the change is only saved, and the
                // service is not told about it.
                if(Util.servicio!=null) Util.servicio.sendAjustes();
                return true;
            }
        });

        CheckBoxPreference googleFitPref = (CheckBoxPreference) findPreference("googleFit");
        googleFitPref.setChecked(Util.googleFit);
        googleFitPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Util.googleFit = (Boolean) newValue;
                savePreferences();
                // Only enabling starts the fitness client setup. Disabling just saves false.
                if(Util.googleFit) {
                    Util.actividad.preBuildFitnessClient();
                }
                return true;
            }
        });

        CheckBoxPreference stravaPref = (CheckBoxPreference) findPreference("strava");
        stravaPref.setChecked(Util.strava);
        stravaPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Util.strava = (Boolean) newValue;
                savePreferences();
                // As with Google Fit, only switching Strava on calls into the activity.
                if(Util.strava) {
                    Util.actividad.setStrava();
                }
                return true;
            }
        });

        CheckBoxPreference pausaPref = (CheckBoxPreference) findPreference("pause");
        pausaPref.setChecked(Util.pausaAutomatica);
        pausaPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Util.pausaAutomatica = (Boolean) newValue;
                savePreferences();
                // Pause follows the same path as debug: update the flag, save, then send the
                // settings to the service if it exists.
                if(Util.servicio!=null) Util.servicio.sendAjustes();
                return true;
            }
        });
    }

}
