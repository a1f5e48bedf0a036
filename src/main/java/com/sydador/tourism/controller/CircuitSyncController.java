/*
 * Gates a circuit media download behind a one-time notice, a connectivity check and a mobile-data
 * warning, then hands the download to the shared CircuitMediaDownloadManager and passes its
 * results on to a SyncHandler. syncContent is the entry point: it reads a boolean preference to
 * choose between the notice dialog and the network check, and each dialog's confirm button
 * continues down the same chain. downloadCircuit records the circuit id and registers this
 * controller as a delegate. The success and failure callbacks match that id before they unregister
 * and report.
 */
package com.sydador.tourism.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.sydador.skutils.utils.NetworkUtils;
import com.sydador.tourism.R;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloadManager;
import com.sydador.tourism.model.vo.Circuit;

/**
 * Runs the first-download notice and the network checks before a circuit media download. Every
 * outcome ends in a SyncHandler callback.
 */
public class CircuitSyncController implements CircuitMediaDownloadManager.Delegate {
    private static final String TAG = "CircuitSyncController";

    private Context context;
    private SyncHandler handler;
    /** The circuit this controller downloads; the manager reports every circuit's downloads. */
    private String circuitId;

    public CircuitSyncController(Context context, SyncHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Returns before any dialog answer or download result; outcomes arrive later through handler
     * callbacks.
     */
    public void syncContent(final Circuit circuit) {

        boolean firstDownloadWarningShowed = getFirstDownloadWarningShowed();

        if(firstDownloadWarningShowed){
            downloadCircuitConnectionCheck(circuit);
        }
        else{
            showFirstDownloadAlertDialog(circuit);
        }
    }

    /**
     * The key comes from a string resource and the value defaults to false, so on a fresh install
     * the notice dialog is shown first.
     */
    private boolean getFirstDownloadWarningShowed(){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean(context.getString(R.string.media_syncer_warning_showed), false);
    }

    /**
     * apply() writes to disk in the background, but the in-memory preferences already hold true,
     * so a read straight after sees the flag as set.
     */
    private void setFirstDownloadWarningShowed(){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putBoolean(context.getString(R.string.media_syncer_warning_showed), true);
        editor.apply();
    }

    /**
     * Confirm continues to the network check, and any cancel reports failure to the handler.
     */
    private void showFirstDownloadAlertDialog(final Circuit circuit){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setTitle(context.getString(R.string.download_circuit));
        builder.setMessage(context.getString(R.string.download_circuit_text))
            .setCancelable(true)
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // Cancel covers back presses, outside touches and the negative button, which
                    // calls dialog.cancel().
                    handler.onCircuitSyncFailed();
                }
            })
            .setPositiveButton(context.getString(R.string.download),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            downloadCircuitConnectionCheck(circuit);
                        }
                    })
            .setNegativeButton(context.getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // This goes through the cancel listener above, so the handler gets one
                            // failure call rather than two.
                            dialog.cancel();
                        }
                    });
        builder.create().show();

        // This runs right after show(), before the user answers, so the notice counts as seen even
        // if the user cancels it.
        setFirstDownloadWarningShowed();
    }


    private void downloadCircuitConnectionCheck(final Circuit circuit){

        // Both values are read up front, but the type only matters once the device is connected.
        boolean isConnected = NetworkUtils.isConnected(context);
        int connectionType = NetworkUtils.getConnectionType(context);

        // Being offline takes priority over the connection type, and any connected type value
        // other than TYPE_WIFI goes to the data warning first.
        if (!isConnected) {
            // if offline, show error and cancel download
            showOfflineErrorAlertDialog();
        } else if (connectionType != ConnectivityManager.TYPE_WIFI) {
            // if not connected via wifi, show a warning
            // to avoid big data usage
            showDataUsageWarningAlertDialog(circuit);
        } else {
            downloadCircuit(circuit);
        }
    }


    /**
     * This overwrites circuitId, so if a second call comes before the first download ends,
     * callbacks for the earlier circuit are ignored.
     */
    private void downloadCircuit(Circuit circuit) {
        // Registration comes before the start call so callbacks fired by the download reach this
        // controller. It is removed once the download succeeds or fails.
        circuitId = circuit.getUniqueId();
        CircuitMediaDownloadManager.get(context).registerDelegate(this);
        CircuitMediaDownloadManager.get(context).startDownloadForCircuit(circuit);
    }


    /**
     * Confirm starts the download directly without repeating the connection checks.
     */
    private void showDataUsageWarningAlertDialog(final Circuit circuit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setTitle(context.getString(R.string.download_via_mobile))
                .setMessage(context.getString(R.string.download_via_mobile_text))
                .setCancelable(true)
                .setPositiveButton(R.string.download,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                downloadCircuit(circuit);
                            }
                        })
                .setNegativeButton(context.getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // This dialog has no cancel listener, so the failure is reported
                                // explicitly after closing it.
                                handler.onCircuitSyncFailed();
                            }
                        });
        builder.create().show();
    }

    /**
     * This is the offline outcome: no download is attempted, and OK closes the dialog and reports
     * failure.
     */
    private void showOfflineErrorAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setTitle(context.getString(R.string.download_error))
                .setMessage(context.getString(R.string.connection_required_for_circuit))
                .setCancelable(true)
                .setPositiveButton(context.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                handler.onCircuitSyncFailed();
                            }
                        });
        builder.create().show();
    }

    @Override
    public void onCircuitMediaSynched(String circuitId) {
        Log.d(TAG, "onCircuitMediaSynched");

    }

    @Override
    public void onCircuitMediaUnsynched(String circuitId) {
        handler.onCircuitSyncFailed();
    }

    @Override
    public void onCircuitMediaUnsynchFailed(String circuitId) {
        handler.onCircuitSyncFailed();
    }

    @Override
    public void onCircuitMediaDownloadSuccess(String circuitId) {
        // Example: after downloadCircuit for circuit "A", a success event for "B" returns here and
        // the controller stays registered. If no download was started, circuitId is null and every
        // event is ignored.
        if (!circuitId.equals(this.circuitId)) return;
        // Unregistering once the id matches means later manager events no longer reach this
        // controller.
        CircuitMediaDownloadManager.get(context).unregisterDelegate(this);

        Toast.makeText(context, context.getString(R.string.syncing_complete), Toast.LENGTH_SHORT).show();
        handler.onCircuitSyncComplete();
    }

    @Override
    public void onCircuitMediaDownloadFailed(String circuitId) {
        if (!circuitId.equals(this.circuitId)) return;

        CircuitMediaDownloadManager.get(context).unregisterDelegate(this);
        Toast.makeText(context, context.getString(R.string.syncing_impossible), Toast.LENGTH_SHORT).show();
        handler.onCircuitSyncFailed();
    }

    @Override
    public void onCircuitMediaDownloadStarted(String circuitId) {

        Log.d(TAG, "Download started for circuit");
    }


    /**
     * onCircuitSyncComplete comes only from a matching download success. onCircuitSyncFailed comes
     * from dialog cancels, the offline dialog, a matching download failure, or any unsync event.
     */
    public interface SyncHandler {
        void onCircuitSyncComplete();
        void onCircuitSyncFailed();
    }

}
