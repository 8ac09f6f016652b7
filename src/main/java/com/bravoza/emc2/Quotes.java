package com.bravoza.emc2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists every quote in tab 1 and the favourites in tab 2, each as "N. text". Tab 2's rows have a
 * discard button (ListAdapter) that unfavourites the quote; fav_default shows when none is left.
 */
public class Quotes extends ActionBarActivity {
    // Initialise
    String [] quotes;
    ArrayList<String> allQuotes;
    ArrayList<String> favQuotes;
    SharedPreferences prefFav;
    TextView fav_default;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes);
        // Initialise
        quotes = getResources().getStringArray(R.array.quotes);
        prefFav = getSharedPreferences(MainActivity.FAV_PREFS, Context.MODE_PRIVATE);
        fav_default = (TextView) findViewById(R.id.fav_default);
        allQuotes = new ArrayList<>();
        favQuotes = new ArrayList<>();

        // Number each quote from 1, the form ListAdapter.extractIndex reads back
        for (int i = 0; i < quotes.length; i++) {
            allQuotes.add((i + 1) + ". " + quotes[i]);
            if (prefFav.getBoolean(Integer.toString(i), false)) {
                favQuotes.add(allQuotes.get(i));
            }
        }

        TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec("all").setIndicator(getString(R.string.tab_all)).setContent(R.id.list_all));
        tabHost.addTab(tabHost.newTabSpec("favourites").setIndicator(getString(R.string.tab_favourites)).setContent(R.id.tab_favourites));

        ListView listAll = (ListView) findViewById(R.id.list_all);
        listAll.setAdapter(new ListAdapter(this, allQuotes, 1, fav_default));

        ListView listFav = (ListView) findViewById(R.id.list_favourites);
        listFav.setAdapter(new ListAdapter(this, favQuotes, 2, fav_default));

        // With no favourites the message shows in place of the list
        if (favQuotes.isEmpty()) {
            fav_default.setVisibility(View.VISIBLE);
            listFav.setVisibility(View.GONE);
        }
    } // onCreate
} // Quotes
