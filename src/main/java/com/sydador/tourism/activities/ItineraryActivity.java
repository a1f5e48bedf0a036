/*
 * Itinerary screen whose toolbar up arrow acts like the back key.
 */
package com.sydador.tourism.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.sydador.tourism.R;

/**
 * Itinerary screen; it shows only its titled toolbar.
 */
public class ItineraryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itinerary);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.itinerary));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes back through the back stack rather than starting a parent screen anew.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
