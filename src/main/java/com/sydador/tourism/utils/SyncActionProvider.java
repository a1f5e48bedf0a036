/*
 * Action provider for a menu item whose action view is a SyncButton inflated from the
 * sync_menu_item layout. Each click on the button is logged and passed to the Listener given at
 * construction.
 */
package com.sydador.tourism.utils;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.sydador.tourism.R;
import com.sydador.tourism.views.SyncButton;

public class SyncActionProvider extends ActionProvider implements View.OnClickListener {
    private static final String TAG = "SyncActionProvider";

    /**
     * Receives sync button clicks. It must be non-null, since onClick calls it without checking.
     */
    public interface Listener {
        void onClickSync();
    }

    private Context context;
    private Listener listener;

    public SyncActionProvider(Context context, Listener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public boolean onPerformDefaultAction() {
        return super.onPerformDefaultAction();
    }

    @Override
    public View onCreateActionView() {

        // The cast assumes the layout's root is a SyncButton; otherwise a ClassCastException is
        // thrown.
        SyncButton button = (SyncButton) LayoutInflater.from(context).inflate(R.layout.sync_menu_item, null);
        button.setOnClickListener(this);

        return button;
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "Click");
        listener.onClickSync();
    }
}
