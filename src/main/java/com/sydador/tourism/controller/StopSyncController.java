/*
 * Drives the download of one stop's media behind a sequence of confirmation dialogs and reports
 * the outcome to a SyncHandler. syncContent shows a one-time first-download notice, recorded in
 * shared preferences, then checks connectivity: offline shows an error, any non-Wi-Fi connection
 * asks before using mobile data, and Wi-Fi downloads at once. Downloading registers this object as
 * a delegate of the StopMediaDownloadManager singleton, whose completion or failure callback
 * unregisters it and forwards the result to the handler. The context must be able to show dialogs
 * and toasts, such as an Activity.
 */
package com.sydador.tourism.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.sydador.skutils.utils.NetworkUtils;
import com.sydador.tourism.R;
import com.sydador.tourism.mediaDownloader.StopMediaDownloadManager;
import com.sydador.tourism.model.vo.Stop;

public class StopSyncController implements StopMediaDownloadManager.Delegate {
    private Context context;
    private SyncHandler handler;

    public StopSyncController(Context context, SyncHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void syncContent(Stop currentStop) {
        if (getFirstDownloadWarningShowed()) {
            downloadStopConnectionCheck(currentStop);
        } else {
            showFirstDownloadAlertDialog(currentStop);
        }
    }


    /**
     * False until the first-download notice has been displayed once.
     */
    private boolean getFirstDownloadWarningShowed() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getString(R.string.media_syncer_warning_showed), false);
    }

    private void setFirstDownloadWarningShowed() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(context.getString(R.string.media_syncer_warning_showed), true);
        editor.apply();
    }

    /**
     * The notice is marked as shown right after display, whatever the user picks, so it never
     * reappears even if cancelled. The negative button calls dialog.cancel(), which fires the
     * cancel listener, so both Cancel and back-press report failure once through onStopSyncFailed.
     */
    private void showFirstDownloadAlertDialog(final Stop stop) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setTitle(context.getString(R.string.download_stop));
        builder.setMessage(context.getString(R.string.download_circuit_text))
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        handler.onStopSyncFailed();
                    }
                })
                .setPositiveButton(context.getString(R.string.download), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        // Accepting continues into the connectivity check, so a mobile-data
                        // warning can follow this notice.
                        downloadStopConnectionCheck(stop);
                    }
                })
                .setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

        builder.create().show();

        setFirstDownloadWarningShowed();
    }


    private void downloadStopConnectionCheck(final Stop currentStop) {
        boolean connected = NetworkUtils.isConnected(context);
        int connectionType = NetworkUtils.getConnectionType(context);

        if (!connected) {
            showOfflineErrorAlertDialog();
        } else if (connectionType != ConnectivityManager.TYPE_WIFI) {
            showDataUsageWarningAlertDialog(currentStop);
        } else {
            downloadStop(currentStop);
        }
    }

    private void downloadStop(Stop currentStop) {
        // Registering before starting means any callback the manager issues for this download
        // reaches this object.
        StopMediaDownloadManager.get(context).registerDelegate(StopSyncController.this);
        StopMediaDownloadManager.get(context).startDownloadForStop(currentStop);
    }

    private void showDataUsageWarningAlertDialog(final Stop currentStop) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setTitle(context.getString(R.string.download_via_mobile))
                .setMessage(context.getString(R.string.download_via_mobile_text))
                .setCancelable(true)
                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    // Unlike the first notice, this dialog has no cancel listener: only the
                    // negative button reports failure, and dismissing by back press reports
                    // nothing.
                    public void onClick(DialogInterface dialog, final int id) {
                        downloadStop(currentStop);
                    }
                })
                .setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.cancel();
                        handler.onStopSyncFailed();
                    }
                });

        builder.create().show();
    }

    private void showOfflineErrorAlertDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setTitle(context.getString(R.string.download_error))
                .setMessage(context.getString(R.string.connection_required_for_circuit))
                .setCancelable(true)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    // Dismissing by back press skips the handler; only the OK button reports
                    // failure.
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.cancel();
                        handler.onStopSyncFailed();
                    }
                });

        builder.create().show();
    }

    @Override
    public void onStopMediaDownloadComplete(String stopId) {
        // Unregisters first, ending this controller's interest in the manager; a later download
        // needs a fresh registration through downloadStop.
        StopMediaDownloadManager.get(context).unregisterDelegate(this);
        Toast.makeText(context, context.getString(R.string.syncing_complete), Toast.LENGTH_SHORT).show();
        handler.onStopSyncComplete();
    }

    @Override
    public void onStopMediaDownloadFailed(String stopId) {
        StopMediaDownloadManager.get(context).unregisterDelegate(this);
        Toast.makeText(context, context.getString(R.string.syncing_impossible), Toast.LENGTH_SHORT).show();
        handler.onStopSyncFailed();
    }

    @Override
    public void onStopMediaUnsyncComplete(String stopId) {
        // The unsync callbacks report to the handler but leave the delegate registration
        // unchanged.
        handler.onStopSyncComplete();
    }

    @Override
    public void onStopMediaDownloadStarted(String stopId) {
    }

    @Override
    public void onStopMediaUnsyncFailed(String stopId) {
        Toast.makeText(context, context.getString(R.string.syncing_impossible), Toast.LENGTH_SHORT).show();
        handler.onStopSyncFailed();
    }


    /**
     * Callbacks for the owner: onStopSyncFailed covers user cancellation, lack of connectivity and
     * download failure alike.
     */
    public interface SyncHandler {
        void onStopSyncComplete();

        void onStopSyncFailed();
    }
}
