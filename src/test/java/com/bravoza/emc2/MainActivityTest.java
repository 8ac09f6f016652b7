/*
 * Drives MainActivity under Robolectric and checks what the quote view and star button show, what
 * gets saved to shared preferences, and which activity each menu item starts. Helpers rebuild the
 * expected text from the quotes array and read the star's drawable resource, so each test compares
 * against the "N. text" plus signature format. When a test needs a saved position, favourite or
 * random setting, it writes the preferences before the activity is built, because the activity
 * reads them on start. The main looper is advanced by hand to test the timed step.
 */
package com.bravoza.emc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    final Context context = RuntimeEnvironment.getApplication();
    final String[] quotes = context.getResources().getStringArray(R.array.quotes);

    SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Expected quote text for a zero-based index: index 2 gives "3. ", then quotes[2], a blank
     * line and the signature string.
     */
    String shown(int index) {
        return (index + 1) + ". " + quotes[index] + "\n\n" + context.getString(R.string.signature);
    }

    static String text(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.quote)).getText().toString();
    }

    /**
     * Returns the resource id the star's drawable was created from, so a test can tell
     * ic_favourite_on from ic_favourite_off.
     */
    static int star(MainActivity activity) {
        return shadowOf(((ImageButton) activity.findViewById(R.id.favourite)).getDrawable()).getCreatedFromResId();
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Reads the same key and default the tests write, so an absent key gives the default position
     * rather than failing.
     */
    int savedPosition() {
        return prefs(MainActivity.OTHER_PREFS).getInt(MainActivity.SELECTED_POS, MainActivity.DEFAULT_POSITION);
    }

    @Test
    public void startShowsFirstQuoteThenTheSavedOne() {
        // With empty preferences the first quote shows and the star is off.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(shown(0), text(first));
        assertEquals(R.drawable.ic_favourite_off, star(first));

        // commit writes synchronously, so the activity built below already sees position 2 and
        // favourite key "2"; favourite keys are the zero-based index as a string.
        prefs(MainActivity.OTHER_PREFS).edit().putInt(MainActivity.SELECTED_POS, 2).commit();
        prefs(MainActivity.FAV_PREFS).edit().putBoolean("2", true).commit();
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(shown(2), text(later));
        assertEquals(R.drawable.ic_favourite_on, star(later));
    }

    @Test
    public void nextAndPreviousStepInOrderWrapAndSave() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity, R.id.next);
        assertEquals(shown(1), text(activity));
        assertEquals(1, savedPosition());

        // From index 1, two previous steps go to 0 and then wrap to the last index, and the
        // wrapped position is saved too.
        click(activity, R.id.previous);
        click(activity, R.id.previous);
        int last = quotes.length - 1;
        assertEquals(shown(last), text(activity));
        assertEquals(last, savedPosition());

        // Next from the last index wraps back to 0.
        click(activity, R.id.next);
        assertEquals(shown(0), text(activity));
        assertEquals(0, savedPosition());
    }

    @Test
    public void randomOrderNextJumpsAndPreviousWalksBack() {
        // Random order is saved before the activity is built so that it is read at start.
        prefs(MainActivity.SETTINGS_PREFS).edit().putBoolean(Settings.SETTINGS_RANDOM, true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> seen = new ArrayList<>();
        seen.add(text(activity));
        boolean outOfOrder = false;
        // Thirty presses let the test require at least one step that is not the plain next index;
        // seen records every text shown, starting with the first.
        for (int i = 0; i < 30; i++) {
            int before = activity.currIdx;
            click(activity, R.id.next);
            outOfOrder |= activity.currIdx != (before + 1) % quotes.length;
            seen.add(text(activity));
        }
        assertTrue(outOfOrder);

        // seen holds 31 texts; walking from the second-to-last down to index 0, each previous
        // press must show the text from one step earlier, so previous replays the random history
        // in reverse instead of stepping by index.
        for (int i = seen.size() - 2; i >= 0; i--) {
            click(activity, R.id.previous);
            assertEquals(seen.get(i), text(activity));
        }
    }

    @Test
    public void starTogglesTheSavedFavourite() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity, R.id.favourite);
        assertTrue(prefs(MainActivity.FAV_PREFS).getBoolean("0", false));
        assertEquals(R.drawable.ic_favourite_on, star(activity));

        // Reading with default true means the second press must store false for key "0", not just
        // remove it.
        click(activity, R.id.favourite);
        assertFalse(prefs(MainActivity.FAV_PREFS).getBoolean("0", true));
        assertEquals(R.drawable.ic_favourite_off, star(activity));
    }

    @Test
    public void autoAdvancesEveryThirtySecondsOnlyWhileVisible() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Nothing changes after 29 s, the 30th second advances to quote 1, and another 30 s
        // advances to quote 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(shown(0), text(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shown(1), text(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(shown(2), text(activity));

        // Once the activity is paused, 90 s would be three steps, yet the text stays on quote 2,
        // so the timer runs only while the activity is resumed.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals(shown(2), text(activity));
    }

    @Test
    public void menuOpensQuotesAndSettingsAndBackKeepsTheActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedActivity takes each started intent in order, so each assertion sees the
        // intent of the click just before it.
        shadowOf(activity).clickMenuItem(R.id.action_quotes);
        assertEquals(Quotes.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back must not finish the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
}
