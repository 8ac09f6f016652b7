/*
 * Exercises the home-screen widget receiver through Robolectric's app widget shadow: creating a
 * widget runs its update, and getViewFor gives the inflated views to read. The widget uses the
 * same position and favourite keys in the same preference files as MainActivity, so a step in one
 * shows up in the other. For button presses, press finds the registered Widget receiver and
 * inflates the views it last produced, so the test reads the result of that press.
 */
package com.bravoza.emc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    final Application app = RuntimeEnvironment.getApplication();
    final String[] quotes = app.getResources().getStringArray(R.array.quotes);
    final SharedPreferences prefOther = app.getSharedPreferences(MainActivity.OTHER_PREFS, Context.MODE_PRIVATE);
    final SharedPreferences prefFav = app.getSharedPreferences(MainActivity.FAV_PREFS, Context.MODE_PRIVATE);
    /**
     * The shadow creates widgets and returns their views without a real home screen.
     */
    final ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * Same expected "N. text" plus signature format as the activity, since both surfaces must show
     * identical text.
     */
    String shown(int index) {
        return (index + 1) + ". " + quotes[index] + "\n\n" + app.getString(R.string.signature);
    }

    static String text(View widget) {
        return ((TextView) widget.findViewById(R.id.widget_quote)).getText().toString();
    }

    /**
     * Same drawable resource check as MainActivityTest.star, applied to the widget's star.
     */
    static int star(View widget) {
        return shadowOf(((ImageView) widget.findViewById(R.id.widget_favourite)).getDrawable()).getCreatedFromResId();
    }

    /** Presses a button of the widget, then reads the views that the receiver pushed. */
    View press(View widget, int button) {
        widget.findViewById(button).performClick();
        // Idling runs the work the click posts, so the receiver has handled it before its views
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The first registered Widget receiver is used; its views field holds what it last
        // produced, and apply inflates that into a new view tree with no parent.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof Widget) {
                return ((Widget) wrapper.getBroadcastReceiver()).views.apply(app, null);
            }
        }
        // Reached only when no Widget receiver is registered, which fails the test.
        throw new AssertionError("Widget receiver not registered");
    }

    int savedPosition() {
        return prefOther.getInt(MainActivity.SELECTED_POS, MainActivity.DEFAULT_POSITION);
    }

    @Test
    public void updateShowsTheSavedQuoteAndItsFavourite() {
        prefOther.edit().putInt(MainActivity.SELECTED_POS, 1).commit();
        prefFav.edit().putBoolean("1", true).commit();
        // Creating the widget runs its update with saved position 1 and favourite key "1", so
        // quote 2 shows with the star on.
        View widget = manager.getViewFor(manager.createWidget(Widget.class, R.layout.widget));
        assertEquals(shown(1), text(widget));
        assertEquals(R.drawable.ic_favourite_on, star(widget));

        // Tapping the quote text opens MainActivity.
        widget.findViewById(R.id.widget_quote).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longQuotesAreShortened() {
        prefOther.edit().putInt(MainActivity.SELECTED_POS, 3).commit();
        String full = shown(3);
        // Quote 3 plus signature must exceed 250 characters; the widget then keeps the first 249
        // characters and appends "... (Continued)".
        assertTrue(full.length() > 250);
        View widget = manager.getViewFor(manager.createWidget(Widget.class, R.layout.widget));
        assertEquals(full.substring(0, 249) + "... (Continued)", text(widget));
    }

    @Test
    public void buttonsStepWrapAndToggleTheFavourite() {
        // MainActivity is started and then paused, so it can be resumed later to check that it
        // picks up the position the widget saved.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
        View widget = manager.getViewFor(manager.createWidget(Widget.class, R.layout.widget));
        // Back from position 0 wraps to the last index and saves it.
        View pushed = press(widget, R.id.widget_back);
        int last = quotes.length - 1;
        assertEquals(shown(last), text(pushed));
        assertEquals(last, savedPosition());
        // On resume the activity shows the quote the widget saved.
        main.resume();
        assertEquals(shown(last), MainActivityTest.text(main.get()));
        main.pause();

        // Each press goes through the views that the previous press pushed.
        pushed = press(pushed, R.id.widget_forward);
        assertEquals(shown(0), text(pushed));
        assertEquals(0, savedPosition());

        // Two presses on the widget star set and then clear key "0", and the star drawable follows
        // each change.
        pushed = press(pushed, R.id.widget_favourite);
        assertTrue(prefFav.getBoolean("0", false));
        assertEquals(R.drawable.ic_favourite_on, star(pushed));
        pushed = press(pushed, R.id.widget_favourite);
        assertFalse(prefFav.getBoolean("0", true));
        assertEquals(R.drawable.ic_favourite_off, star(pushed));
    }

    @Test
    public void randomOrderBackUsesTheWidgetHistory() {
        app.getSharedPreferences(MainActivity.SETTINGS_PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(Settings.SETTINGS_RANDOM, true).commit();
        View widget = manager.getViewFor(manager.createWidget(Widget.class, R.layout.widget));
        boolean outOfOrder = false;
        int before = 0;
        // After thirty forward presses, at least one step must land somewhere other than the next
        // index.
        for (int i = 0; i < 30; i++) {
            // After the loop, before keeps the position from just before the last forward press.
            before = savedPosition();
            press(widget, R.id.widget_forward);
            outOfOrder |= savedPosition() != (before + 1) % quotes.length;
        }
        assertTrue(outOfOrder);

        int current = savedPosition();
        View pushed = press(widget, R.id.widget_back);
        // Back must return to that earlier position; when the last random jump stayed on the same
        // index, the expected value is the previous index with wrap, for example current 0 with 10
        // quotes gives 9.
        int expected = before != current ? before : (current + quotes.length - 1) % quotes.length;
        assertEquals(expected, savedPosition());
        // The pushed text must be numbered from 1, so index 4 starts with "5. ".
        assertTrue(text(pushed).startsWith((expected + 1) + ". "));
    }
}
