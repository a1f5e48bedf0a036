/*
 * Base for typed media rows that adds two helpers on top of DefaultViewHolder. One checks whether
 * a media uri can be played right now. The other shows a dialog offering to turn Wi-Fi on when
 * there is no connection.
 */
package com.sydador.tourism.viewHolders;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.view.View;

import com.sydador.skutils.utils.NetworkUtils;
import com.sydador.skutils.viewHolders.DefaultViewHolder;
import com.sydador.tourism.R;

public abstract class MediaItemViewHolder<T> extends DefaultViewHolder<T> {

    private static final String TAG = "MediaItemViewHolder";

    public MediaItemViewHolder(View v) {
        super(v);
    }

    public MediaItemViewHolder(View v, T data) {
        super(v, data);
    }

    protected Boolean isMediaAvailable(String uri) {
        if (uri.indexOf("file://") != -1 || NetworkUtils.isConnected(getContext().getApplicationContext())) {
            return true;
        }
        return false;
    }

    public void showNoConnetionPopup(){

        // Cancel only dismisses the dialog. OK enables Wi-Fi through the application-context
        // WifiManager and then dismisses, without waiting for a connection.
        new AlertDialog.Builder(getContext(), R.style.DialogTheme)
                .setTitle(getContext().getString(R.string.no_connection))
                .setMessage(getContext().getString(R.string.no_connection_message))
                .setCancelable(true)
                .setNegativeButton(getContext().getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(getContext().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        WifiManager wifiManager = (WifiManager) getContext()
                                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        wifiManager.setWifiEnabled(true);
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

}
