/*
 * Abstract RecyclerView base for media lists that holds a Context for subclasses and offers two
 * helpers. One checks whether a media path can be shown right now. The other shows a dialog
 * offering to turn on Wi-Fi when there is no connection. Subclasses supply the view holders and
 * binding.
 */
package com.sydador.tourism.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;

import com.sydador.skutils.utils.NetworkUtils;
import com.sydador.tourism.R;

public abstract class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;

    public MediaListAdapter(Context context) {
        this.context = context;
    }

    // Media is available when it is stored locally or when the device is connected to the internet
    protected Boolean isMediaAvailable(String fileFullPath) {
        if (fileFullPath == null) {
            return false;
        }

        if (fileFullPath.indexOf("file://") != -1 || NetworkUtils.isConnected(context.getApplicationContext())) {
            return true;
        }
        return false;
    }


    /**
     * Shows a cancelable dialog. The negative button only closes it; the positive button turns
     * Wi-Fi on through WifiManager and then closes it.
     */
    public void showNoConnetionPopup() {

        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.no_connection))
                .setMessage(context.getString(R.string.no_connection_message))
                .setCancelable(true)
                .setNegativeButton(context.getString(android.R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setPositiveButton(context.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The WifiManager is looked up from the application context rather
                                // than the adapter's context.
                                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                wifi.setWifiEnabled(true);
                                dialog.cancel();
                            }
                        })
                .create()
                .show();


    }




}
