/*
 * A home-screen widget provider that shows one quote with back, forward and favourite buttons.
 * Each button sends a broadcast back to this provider carrying its own action. onReceive rebuilds
 * state from preferences when views is null, applies the action, then pushes the same views to
 * every instance. The current index is shared with MainActivity through SELECTED_POS, and
 * favourites use the same zero-based keys. A history store maps each index reached by forward to
 * the index before it, and back uses it in random mode.
 */
package com.bravoza.emc2;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.RemoteViews;

import java.util.Random;

/**
 * Implementation of App Widget functionality.
 */
public class Widget extends AppWidgetProvider {
    // Initialise
    Resources res;
    String[] quotes;
    /**
     * Zero-based index into quotes. getQuote persists it and can overwrite it while wrapping.
     */
    int currIdx;
    /**
     * Raw SELECTED_POS value read by initialise.
     */
    int last;
    /**
     * Index before the last move, or the history entry read by prevQuote.
     */
    int prev;
    boolean randomise;
    /**
     * The layout being built. Each push replaces the whole widget, so every text, image and click
     * intent must be set on it.
     */
    RemoteViews views;
    SharedPreferences prefFav;
    SharedPreferences prefHistory;
    SharedPreferences prefSettings;
    SharedPreferences prefOther;
    SharedPreferences.Editor prefFavEditor;
    SharedPreferences.Editor prefHistoryEditor;
    SharedPreferences.Editor prefOtherEditor;

    // Constants
    public static final String WIDGET_CLICK_BACK ="com.bravoza.EMC2.Back";
    public static final String WIDGET_CLICK_FORWARD ="com.bravoza.EMC2.Forwards";
    public static final String WIDGET_CLICK_FAV ="com.bravoza.EMC2.Favourite";
    /**
     * These file names match MainActivity's constants, so the widget and the app read the same
     * stores.
     */
    public static final String FAV_PREFS = "com.bravoza.EMC2.PrefFavourites";
    public static final String HISTORY_PREFS = "com.bravoza.EMC2.PrefHistory";
    public static final String SETTINGS_PREFS = "com.bravoza.EMC2.PrefSettings";
    public static final String OTHER_PREFS = "com.bravoza.EMC2.PrefOther";
    public static final String WIDGET_LAST_POS = "com.bravoza.EMC2.WidgetLastPos";
    /**
     * Sentinel for "no stored index", both for SELECTED_POS and history entries.
     */
    public static final int DEFAULT_POSITION = -1;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Perform this loop procedure for each App Widget that belongs to this provider
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            // Pushes an empty layout first. The full layout built below replaces it for the same
            // id.
            updateAppWidget(context, appWidgetManager, appWidgetIds[i]);

            // Reloads preferences on each pass, so every instance starts from the stored index.
            initialise(context);

            int appWidgetId = appWidgetIds[i];
            // Executes when clicking on the widget
            Intent intent = new Intent(context, MainActivity.class);
            // Request code 0 and flags 0. Tapping the quote opens MainActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            views = new RemoteViews(context.getPackageName(), R.layout.widget);
            // getQuote also saves the index it settles on.
            views.setTextViewText(R.id.widget_quote, getQuote(currIdx));
            checkFavourites();
            views.setOnClickPendingIntent(R.id.widget_quote, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_back, getPendingSelfIntent(context, WIDGET_CLICK_BACK));
            views.setOnClickPendingIntent(R.id.widget_forward, getPendingSelfIntent(context, WIDGET_CLICK_FORWARD));
            views.setOnClickPendingIntent(R.id.widget_favourite, getPendingSelfIntent(context, WIDGET_CLICK_FAV));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onEnabled(Context context) {}

    @Override
    public void onDisabled(Context context) {}

    /**
     * Pushes a blank widget layout with no text or click intents.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches standard widget broadcasts to onUpdate and the others. An
        // update therefore sets views before the check below.
        super.onReceive(context, intent);
        // A provider instance may not carry fields between broadcasts, so views and all state are
        // rebuilt from preferences when missing. The push below replaces the whole layout, so the
        // rebuilt views carry the same star and click intents as onUpdate's.
        if (views == null) {
            initialise(context);

            views = new RemoteViews(context.getPackageName(), R.layout.widget);
            views.setTextViewText(R.id.widget_quote, getQuote(currIdx));
            checkFavourites();
            views.setOnClickPendingIntent(R.id.widget_quote, PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0));
            views.setOnClickPendingIntent(R.id.widget_back, getPendingSelfIntent(context, WIDGET_CLICK_BACK));
            views.setOnClickPendingIntent(R.id.widget_forward, getPendingSelfIntent(context, WIDGET_CLICK_FORWARD));
            views.setOnClickPendingIntent(R.id.widget_favourite, getPendingSelfIntent(context, WIDGET_CLICK_FAV));
        }

        // Any other action does nothing here, and the views are pushed unchanged.
        if (WIDGET_CLICK_BACK.equals(intent.getAction())) {
            prevQuote();
        } else if(WIDGET_CLICK_FORWARD.equals(intent.getAction())) {
            nextQuote();
        } else if (WIDGET_CLICK_FAV.equals(intent.getAction())) {
            favOnClick();
        }

        ComponentName widget = new ComponentName(context, Widget.class);
        // Updates every instance of this provider at once, not just the one clicked.
        AppWidgetManager.getInstance(context).updateAppWidget(widget, views);
    } // onReceive

    // Method to get the current random quote and signature
    public String getQuote(int index) {
        // Returns "", or whatever was built, if even the wrap fails. With an empty quotes array,
        // for example, index 0 throws twice, "" is returned and 0 is saved.
        String quote = "";

        try {
            try {
                currIdx = index;
                // Builds "N. text", a blank line, then the signature, with N one-based. For
                // example, index 4 shows "5. ".
                quote = (currIdx + 1) + ". " + quotes[currIdx] + "\n\n" + res.getString(R.string.signature);
                // Summarise if too long
                quote = summariseQuote(quote);
            } catch (IndexOutOfBoundsException e) {
                // Out of range at -1 wraps to the last quote. Past the end wraps to 0. Either way
                // currIdx changes too.
                if (currIdx < 0) {
                    currIdx = quotes.length - 1;

                    quote = (currIdx + 1) + ". " + quotes[currIdx] + "\n\n" + res.getString(R.string.signature);
                    quote = summariseQuote(quote);

                } else {
                    currIdx = 0;

                    quote = (currIdx + 1) + ". " + quotes[currIdx] + "\n\n" + res.getString(R.string.signature);
                    quote = summariseQuote(quote);
                }
            }
        } catch (Throwable e) {
            // Keep whatever quote was built so far
        } finally {
            // Save index
            prefOtherEditor.putInt(MainActivity.SELECTED_POS, currIdx);
            prefOtherEditor.commit();
        }

        return quote;
    } // getQuote

    // Next button
    public void nextQuote() {
        prev = currIdx;

        if (randomise) {
            // A random pick can land on the current index.
            currIdx = randIndex(quotes.length);
        } else {
            // Stepping past the end is left to getQuote, which wraps to 0.
            currIdx++;
        }
        views.setTextViewText(R.id.widget_quote, getQuote(currIdx));
        checkFavourites();
        // Save this quote as previous quote
        prefHistoryEditor.putInt(Integer.toString(currIdx), prev);
        prefHistoryEditor.commit();
    } // nextQuote

    // Previous button
    public void prevQuote() {
        // DEFAULT_POSITION means no previous quote was recorded for this index.
        prev = prefHistory.getInt(Integer.toString(currIdx), DEFAULT_POSITION);
        // Check this quote has a previous and it is not current
        if (randomise && prev != DEFAULT_POSITION && prev != currIdx) {
            currIdx = prev;
        } else {
            // Stepping below 0 is wrapped by getQuote to the last quote.
            currIdx--;
        }

        views.setTextViewText(R.id.widget_quote, getQuote(currIdx));
        checkFavourites();
    } // prevQuote

    // Method to set favourite on/off
    public void favOnClick() {
        // If not favourited
        if(!prefFav.getBoolean(Integer.toString(currIdx),false)) {
            // Set favourite to on
            views.setImageViewResource(R.id.widget_favourite, R.drawable.ic_favourite_on);
            // Save preference of this quote as favourite
            prefFavEditor.putBoolean(Integer.toString(currIdx), true);
            // The key is the zero-based index, as in MainActivity, so both screens show the same
            // star.
            prefFavEditor.commit();
        }
        else {
            // Set favourite to off
            views.setImageViewResource(R.id.widget_favourite, R.drawable.ic_favourite_off);

            prefFavEditor.putBoolean(Integer.toString(currIdx), false);
            prefFavEditor.commit();
        }
    } // favOnClick

    // Method to check does current quote exist in favourites
    public void checkFavourites() {
        // If favourited
        if(prefFav.getBoolean(Integer.toString(currIdx), false)) {
            // Set favourite to on
            views.setImageViewResource(R.id.widget_favourite, R.drawable.ic_favourite_on);
        }
        else {
            // Set favourite to off
            views.setImageViewResource(R.id.widget_favourite, R.drawable.ic_favourite_off);
        }
    } // checkFavourites

    // Random number generator
    public int randIndex(int max) {
        // Gives a value from 0 to max − 1. A new Random is made on each call.
        return new Random().nextInt(max);
    } // randIndex

    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        // getClass() sends the broadcast back to this provider. Intents with different actions are
        // not equal, so each button gets its own PendingIntent even though the request code is
        // shared.
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Loads the quotes, stores, editors and random flag, then sets currIdx from SELECTED_POS, or 0
     * when it is absent.
     */
    private void initialise(Context context) {
        res = context.getResources();
        quotes = res.getStringArray(R.array.quotes);

        prefFav = context.getSharedPreferences(FAV_PREFS, Context.MODE_PRIVATE);
        prefHistory = context.getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE);
        prefSettings = context.getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE);
        prefOther = context.getSharedPreferences(OTHER_PREFS, Context.MODE_PRIVATE);

        prefFavEditor = prefFav.edit();
        // Committing or applying these still-empty editors writes nothing.
        prefFavEditor.apply();
        prefHistoryEditor = prefHistory.edit();
        prefHistoryEditor.commit();
        prefOtherEditor = prefOther.edit();
        prefOtherEditor.apply();

        randomise = prefSettings.getBoolean(Settings.SETTINGS_RANDOM, false);
        last = prefOther.getInt(MainActivity.SELECTED_POS, DEFAULT_POSITION);

        if (last != DEFAULT_POSITION) {
            currIdx = last;
        } else {
            currIdx = 0;
        }
        // Writes the start index back, so a missing key becomes 0.
        prefOtherEditor.putInt(MainActivity.SELECTED_POS, currIdx);
        prefOtherEditor.commit();
    } // initialise

    // Method to summarise long quotes
    public String summariseQuote(String quote) {
        // This suffix is 15 characters long.
        final String TRUNC = "... (Continued)";

        if (quote.length() > 250) {
            // Longer than 250 characters keeps the first 249 plus the suffix. A 300-character
            // quote becomes 264, while one of exactly 250 is left unchanged.
            quote = quote.substring(0, 249) + TRUNC;
        }

        return quote;
    } // summariseQuote
}
