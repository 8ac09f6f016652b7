/*
 * Checks that the Settings switch shows and writes the random-order flag in the settings
 * preferences, and that back from Settings starts MainActivity. A second Settings instance is
 * built after the first click to prove that the switch state is read back from storage when the
 * screen opens, not only kept in the first switch.
 */
package com.bravoza.emc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void switchShowsAndSavesRandomOrderAndBackStartsMain() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(MainActivity.SETTINGS_PREFS, Context.MODE_PRIVATE);
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        Switch random = (Switch) settings.findViewById(R.id.switch_random);
        assertFalse(random.isChecked());

        random.performClick();
        assertTrue(prefs.getBoolean(Settings.SETTINGS_RANDOM, false));
        // The fresh instance reads the saved true and starts checked.
        Settings again = Robolectric.buildActivity(Settings.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.switch_random)).isChecked());

        random.performClick();
        assertFalse(prefs.getBoolean(Settings.SETTINGS_RANDOM, true));

        // Back must lead to a started MainActivity, not just a finish.
        settings.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
