package com.bravoza.emc2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Shows one quote at a time, stepping in order or at random. It auto-advances every 30 seconds and
 * saves the position and favourites to shared preferences that Widget also uses.
 */
public class MainActivity extends ActionBarActivity {
    // Initialise
    Resources res;
    TextView quote;
    ImageButton favourite;
    String [] quotes;
    boolean randomise;
    int currIdx;
    int selected;
    ArrayList<Integer> history;
    SharedPreferences prefFav;
    SharedPreferences prefOther;
    SharedPreferences prefSettings;
    SharedPreferences.Editor prefFavEditor;
    SharedPreferences.Editor prefOtherEditor;
    Handler handler;
    Runnable runnable;

    // Constants
    public static final String FAV_PREFS = "com.bravoza.EMC2.PrefFavourites";
    public static final String SELECTED_POS = "com.bravoza.EMC2.SelectedPos";
    public static final String SETTINGS_PREFS = "com.bravoza.EMC2.PrefSettings";
    public static final String OTHER_PREFS = "com.bravoza.EMC2.PrefOther";
    /**
     * Stored value meaning no quote has been shown yet.
     */
    public static final int DEFAULT_POSITION = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Initialise
        res = getResources();
        quote = (TextView)findViewById(R.id.quote);
        quotes = res.getStringArray(R.array.quotes);
        history = new ArrayList<>();
        prefFav = getSharedPreferences(FAV_PREFS, Context.MODE_PRIVATE);
        prefSettings = getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE);
        prefOther = getSharedPreferences(OTHER_PREFS, Context.MODE_PRIVATE);

        prefFavEditor = prefFav.edit();
        prefFavEditor.apply();
        prefOtherEditor = prefOther.edit();
        prefOtherEditor.apply();

        randomise = prefSettings.getBoolean(Settings.SETTINGS_RANDOM, false);

        // Get last shown position
        selected = prefOther.getInt(SELECTED_POS, DEFAULT_POSITION);

        if (selected != DEFAULT_POSITION) {
            quote.setText(getQuote(selected));
            currIdx = selected;
        } else {
            // currIdx still holds its default of 0 here, so the first quote is shown.
            quote.setText(getQuote(currIdx));
            currIdx = 0;
        }

        favourite = (ImageButton) findViewById(R.id.favourite);

        // This must follow the lookup of favourite, because checkFavourites sets its image.
        checkFavourites();

        // This only builds the runnable. The first post happens in onResume, which runs after
        // onCreate.
        startTimer();
    } // onCreate

    @Override
    public void onPause() {
        super.onPause();
        // Stops auto-advance while the screen is not visible. onResume restarts it with a fresh 30
        // second delay.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read because Widget writes the same SELECTED_POS key in the same preferences file.
        selected = prefOther.getInt(SELECTED_POS, DEFAULT_POSITION);
        if (selected != currIdx) {
            quote.setText(getQuote(selected));
        }
        // The widget may also have toggled this quote's favourite.
        checkFavourites();
        handler.postDelayed(runnable, 30000L);
    }

    @Override
    public void onBackPressed() {
        // Back moves the task to the background instead of finishing this activity.
        moveTaskToBack(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    } // onCreateOptionsMenu

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        Intent intent;

        switch(id) {
            case R.id.action_quotes:
                intent = new Intent(this, Quotes.class);
                startActivity(intent);
                break;
            case R.id.action_settings:
                intent = new Intent(this, Settings.class);
                startActivity(intent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    } // onOptionsItemSelected

    // Method to get the current random quote and signature
    public String getQuote(int index) {
        String quote = "";

        try {
            try {
                currIdx = index;
                // An array index past either end throws ArrayIndexOutOfBoundsException, a subclass
                // of IndexOutOfBoundsException, which the wrap below relies on.
                quote = (currIdx + 1) + ". " + quotes[currIdx] + "\n\n" + getString(R.string.signature);

                history.add(index);
            } catch (IndexOutOfBoundsException e) {
                if (currIdx < 0) {
                    currIdx = quotes.length - 1;

                    quote = (currIdx + 1) + ". " + quotes[currIdx] + "\n\n" + getString(R.string.signature);

                    history.add(currIdx);
                } else {
                    currIdx = 0;

                    quote = (currIdx + 1) + ". " + quotes[currIdx] + "\n\n" + getString(R.string.signature);

                    history.add(currIdx);
                }
            }
        } catch (Throwable e) {
            // Keep whatever quote was built so far
        } finally {
            // Save index
            prefOtherEditor.putInt(SELECTED_POS, currIdx);
            prefOtherEditor.commit();
        }

        return quote;
    } // getQuote

    // Next button
    public void nextQuote (View view) {
        if (randomise) {
            currIdx = randIndex(quotes.length);
        } else {
            currIdx++;
        }
        quote.setText(getQuote(currIdx));
        checkFavourites();
    } // nextQuote

    // Previous button
    public void prevQuote(View view) {
        // In random mode the last history entry is the current quote. Drop it, then pop the one
        // before, and getQuote pushes that entry back. With fewer than two entries this falls back
        // to stepping back one, which getQuote wraps.
        if (randomise && history.size() >= 2) {
            history.remove(history.size() - 1);
            currIdx = history.remove(history.size() - 1);
        } else {
            currIdx--;
        }

        quote.setText(getQuote(currIdx));
        checkFavourites();
    } // prevQuote

    // Method to set favourite on/off
    public void favOnClick(View view) {
        // If not favourited
        if(!prefFav.getBoolean(Integer.toString(currIdx),false)) {
            // Set favourite to on
            favourite.setImageResource(R.drawable.ic_favourite_on);
            // Save preference of this quote as favourite
            prefFavEditor.putBoolean(Integer.toString(currIdx), true);
            prefFavEditor.commit();
        }
        else {
            // Set favourite to off
            favourite.setImageResource(R.drawable.ic_favourite_off);

            prefFavEditor.putBoolean(Integer.toString(currIdx), false);
            prefFavEditor.commit();
        }
    } // favOnClick

    // Method to check does current quote exist in favourites
    public void checkFavourites() {
        // If favourited
        if(prefFav.getBoolean(Integer.toString(currIdx), false)) {
            // Set favourite to on
            favourite.setImageResource(R.drawable.ic_favourite_on);
        }
        else {
            // Set favourite to off
            favourite.setImageResource(R.drawable.ic_favourite_off);
        }
    } // checkFavourites

    // Random number generator
    public int randIndex(int max) {
        // Returns 0 to max-1. max must be positive, or nextInt throws IllegalArgumentException.
        return new Random().nextInt(max);
    } // randIndex

    // Timer to automatically change quote
    public void startTimer(){
        // The runnable reposts itself every 30 seconds. onResume posts the first run and onPause
        // removes the pending one.
        handler = new Handler();
        runnable = new Runnable(){
            public void run() {
                nextQuote(quote);
                handler.postDelayed(this, 30000L);
            }
        };
    } // startTimer
} // MainActivity
