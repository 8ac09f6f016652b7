/*
 * Opens the Quotes screen the way the app does, through MainActivity's quotes menu item, and
 * checks both tabs against favourites saved beforehand. Favourite keys are zero-based indices
 * while rows are numbered from 1, so key "1" appears as row "2. ". After each discard press the
 * tests idle the main looper, then read both the list rows and the saved favourites.
 */
package com.bravoza.emc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QuotesTest {
    final SharedPreferences prefFav = RuntimeEnvironment.getApplication()
            .getSharedPreferences(MainActivity.FAV_PREFS, Context.MODE_PRIVATE);

    /**
     * Quotes is built from the intent MainActivity actually started, so whatever that intent
     * carries reaches Quotes as it does in the app.
     */
    static Quotes openFromMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_quotes);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Quotes.class, intent).setup().get();
    }

    static String row(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.item_text)).getText().toString();
    }

    /**
     * Presses the discard button of the top attached row, then runs the main looper 600 ms ahead,
     * so any work the click posts with a delay up to that long is done before the list is checked.
     */
    static void discardFirst(ListView list) {
        list.getChildAt(0).findViewById(R.id.discard).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void listsAllAndFavouritesAndDiscardsThem() {
        String[] quotes = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.quotes);
        prefFav.edit().putBoolean("1", true).putBoolean("3", true).commit();
        Quotes activity = openFromMenu();

        ListView all = (ListView) activity.findViewById(R.id.list_all);
        assertEquals(quotes.length, all.getAdapter().getCount());
        assertEquals("1. " + quotes[0], row(all, 0));
        // Rows in the all-quotes tab keep their discard button hidden.
        assertEquals(View.GONE, all.getChildAt(0).findViewById(R.id.discard).getVisibility());

        // Selecting tab 1 hides list_all; idling lets pending work from the tab switch run before
        // child views are read.
        activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, all.getVisibility());
        ListView favourites = (ListView) activity.findViewById(R.id.list_favourites);
        // Only keys "1" and "3" were saved, so the favourites list has two rows in index order.
        assertEquals(2, favourites.getChildCount());
        assertEquals("2. " + quotes[1], row(favourites, 0));
        assertEquals("4. " + quotes[3], row(favourites, 1));
        assertEquals(View.VISIBLE, favourites.getChildAt(0).findViewById(R.id.discard).getVisibility());

        // Discarding the top row clears key "1", and the remaining row moves up.
        discardFirst(favourites);
        assertFalse(prefFav.getBoolean("1", true));
        assertEquals(1, favourites.getChildCount());
        assertEquals("4. " + quotes[3], row(favourites, 0));

        // Discarding the last favourite hides the list and shows fav_default in its place.
        discardFirst(favourites);
        assertFalse(prefFav.getBoolean("3", true));
        assertEquals(View.GONE, favourites.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fav_default).getVisibility());
    }

    @Test
    public void noFavouritesShowsTheDefaultMessage() {
        // With no saved favourites, onCreate already swaps the list for fav_default before any tab
        // is selected.
        Quotes activity = openFromMenu();
        assertEquals(View.GONE, activity.findViewById(R.id.list_favourites).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fav_default).getVisibility());
    }

    @Test
    @Config(qualifiers = "h200dp")
    public void discardOnAScrolledRecycledRowClearsThatRowsFavourite() {
        prefFav.edit().putBoolean("0", true).putBoolean("1", true).putBoolean("2", true)
                .putBoolean("3", true).putBoolean("4", true).commit();
        Quotes activity = openFromMenu();
        activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(1));
        ListView favourites = (ListView) activity.findViewById(R.id.list_favourites);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling to the end recycles the rows that leave the top for the ones coming in
        favourites.scrollListBy(1000);
        int lastChild = favourites.getChildCount() - 1;
        // Fewer than five children means a row view now holds a different quote than it was first
        // bound to; the last one must show "5. ", which is key "4".
        assertTrue(lastChild < 4);
        assertTrue(row(favourites, lastChild).startsWith("5. "));

        // The discard must act on the quote the row shows now: only key "4" is cleared, keys 0 to
        // 2 stay set, and the adapter drops to four items.
        favourites.getChildAt(lastChild).findViewById(R.id.discard).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(prefFav.getBoolean("4", true));
        assertTrue(prefFav.getBoolean("0", false) && prefFav.getBoolean("1", false) && prefFav.getBoolean("2", false));
        assertEquals(4, favourites.getAdapter().getCount());
    }
}
