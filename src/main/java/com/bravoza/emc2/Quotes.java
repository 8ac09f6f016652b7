package com.bravoza.emc2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists every quote in tab 1 and the favourites in tab 2, each as "N. text". Tab 2's rows have a
 * discard button (ListAdapter) that unfavourites the quote; fav_default shows when none is left.
 */
public class Quotes extends ActionBarActivity implements ActionBar.TabListener {
    // Initialise
    String [] quotes;
    ArrayList<String> allQuotes;
    ArrayList<String> favQuotes;
    SharedPreferences prefFav;
    TextView fav_default;
    View listAll;
    View tabFavourites;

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

        listAll = findViewById(R.id.list_all);
        tabFavourites = findViewById(R.id.tab_favourites);
        ((ListView) listAll).setAdapter(new ListAdapter(this, allQuotes, 1, fav_default));

        ListView listFav = (ListView) findViewById(R.id.list_favourites);
        listFav.setAdapter(new ListAdapter(this, favQuotes, 2, fav_default));

        // With no favourites the message shows in place of the list
        if (favQuotes.isEmpty()) {
            fav_default.setVisibility(View.VISIBLE);
            listFav.setVisibility(View.GONE);
        }

        // Tab 1 shows every quote, tab 2 the favourites
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.addTab(actionBar.newTab().setText(R.string.tab_all).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(R.string.tab_favourites).setTabListener(this));
    } // onCreate

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        listAll.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.GONE);
        tabFavourites.setVisibility(tab.getPosition() == 1 ? View.VISIBLE : View.GONE);
    } // onTabSelected

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
} // Quotes
