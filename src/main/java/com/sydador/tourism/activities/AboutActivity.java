/*
 * Shows the about screen. onCreate sets up the toolbar with an up arrow and an empty list, then
 * asks CursorLoaderController for the metadata and partner loaders, with this activity as
 * callback. onDataLoaded reads both results by loader id. It attaches AboutListAdapter only when
 * both are present. If either is missing, or the load fails, the list stays empty and only an
 * error is logged.
 */
package com.sydador.tourism.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.sydador.tourism.R;
import com.sydador.tourism.adapters.AboutListAdapter;
import com.sydador.tourism.controller.CursorLoaderController;
import com.sydador.tourism.model.vo.MetaData;

/**
 * About the client: its description, then its partners. The partner rows open their web pages
 * with this activity as host.
 */
public class AboutActivity extends AppCompatActivity implements CursorLoaderController.ICursorLoaderCallback {

    private static final String TAG = "AboutActivity";

    private RecyclerView listView;
    private CursorLoaderController cursorLoaderController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Not null here, because setSupportActionBar was just given the toolbar.
        getSupportActionBar().setTitle(getString(R.string.about));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (RecyclerView) findViewById(R.id.about_list);
        listView.setLayoutManager(new LinearLayoutManager(this));

        cursorLoaderController = new CursorLoaderController(this);
        // Both loader ids are passed in one call. Their results come back in one SparseArrayCompat
        // keyed by these ids.
        cursorLoaderController.load(this, CursorLoaderController.META_DATA_LOADER_ID, CursorLoaderController.PARTNERS_LOADER_ID);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back, finishing this screen instead of launching a parent.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDataLoaded(SparseArrayCompat<Object> data) {
        // The casts rely on the controller storing a MetaData under the metadata id and a Cursor
        // under the partners id; any other type throws ClassCastException.
        MetaData metaData = (MetaData) data.get(CursorLoaderController.META_DATA_LOADER_ID);
        Cursor partners = (Cursor) data.get(CursorLoaderController.PARTNERS_LOADER_ID);
        if (metaData == null || partners == null) {
            Log.e(TAG, "About data missing");
            return;
        }
        // Reached only when both results exist; the adapter gets the metadata and the partner
        // cursor together.
        listView.setAdapter(new AboutListAdapter(this, metaData, partners));
    }

    @Override
    public void onLoadFailed() {
        Log.e(TAG, "About data load failed");
    }
}
