/*
 * An activity with one switch that mirrors the random-order flag in the settings preferences,
 * defaulting to off. Each toggle writes the flag at once with commit. Pressing back launches
 * MainActivity instead of closing this screen.
 */
package com.bravoza.emc2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Switch;

public class Settings extends ActionBarActivity {
    // Initialise
    SharedPreferences prefSettings;
    SharedPreferences.Editor prefSettingsEditor;

    // Constants
    public static final String SETTINGS_RANDOM = "com.bravoza.EMC2.Random";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        prefSettings = getSharedPreferences(MainActivity.SETTINGS_PREFS, Context.MODE_PRIVATE);
        // The editor is kept in a field for onSwitchToggle. Applying it while it is still empty
        // writes nothing.
        prefSettingsEditor = prefSettings.edit();
        prefSettingsEditor.apply();

        Switch random = (Switch) findViewById(R.id.switch_random);
        // A missing key counts as false, so the switch starts unchecked.
        if (prefSettings.getBoolean(SETTINGS_RANDOM, false)) {
            random.setChecked(true);
        } else {
            random.setChecked(false);
        }
    } // onCreate

    // Switch on/off
    public void onSwitchToggle(View view) {
        // The view passed in must be a Switch.
        Switch on = (Switch) view;
        if(on.isChecked()) { // if on
            prefSettingsEditor.putBoolean(SETTINGS_RANDOM, true);
            prefSettingsEditor.commit();
        }
        else { // if off
            prefSettingsEditor.putBoolean(SETTINGS_RANDOM, false);
            prefSettingsEditor.commit();
        }
    } // onSwitchToggle

    @Override
    public void onBackPressed() {
        // Starts a MainActivity, whose onCreate reads the flag again.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
}
