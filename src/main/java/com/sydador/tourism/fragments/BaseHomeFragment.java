/*
 * Gives home tabs shared behaviour. Data-sync callbacks become LoadingView states. Depending on
 * the app config, delegates are registered with the circuit and stop media download managers; they
 * forward each event except a circuit download success to the subclass's onNotifyDataChanged. A
 * subclass must inflate rootView before calling super.onCreateView, because the loading view is
 * looked up inside it, and must override fillData, which onDataReady calls. A circuit download
 * runs through a chain: the first-download dialog, a connection check, then a mobile-data warning,
 * a direct download or an offline error.
 */
package com.sydador.tourism.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydador.skutils.utils.NetworkUtils;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.activities.HomeActivity;
import com.sydador.tourism.controller.CursorLoaderController;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloadManager;
import com.sydador.tourism.mediaDownloader.StopMediaDownloadManager;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.net.dataSync.DataSyncListenerDelegate;
import com.sydador.tourism.views.LoadingView;
import com.sydador.tourism.views.SyncButton;

public abstract class BaseHomeFragment extends Fragment implements DataSyncListenerDelegate {

    public final String     TAG = "BaseHomeFragment";
    protected LoadingView   loadingView;
    protected View          rootView;
    /**
     * Reset to false in onSynching, and subclasses also clear it when their view is destroyed.
     */
    protected Boolean       initialized = false;
    /**
     * Holds the cursor a subclass displays, and stays null until a load arrives.
     */
    protected Cursor        cursor = null;

    protected Handler handler = new Handler();

    // The delegates this tab registered, released when the tab is destroyed.
    private CircuitMediaDownloadManager.Delegate circuitMediaDelegate;
    private StopMediaDownloadManager.Delegate stopMediaDelegate;

    public BaseHomeFragment() {
        super();
    }

    /**
     * Precondition: the subclass has already inflated rootView, otherwise findViewById throws
     * NullPointerException. The loading view is shown at once and stays until a subclass or a sync
     * callback changes it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadingView = (LoadingView)rootView.findViewById(R.id.loading_view);
        loadingView.showLoadingView();

        // Each call registers new delegate instances with the download managers, in place of the
        // earlier ones.
        initSyncListeners();

        return rootView;
    }

    /**
     * Releases the previous delegates before creating new ones. Each delegate is stored in its
     * field in the same expression that registers it, so releaseSyncListeners can find it later.
     */
    private void initSyncListeners() {
        releaseSyncListeners();

        // Registration depends on the config flags, so a delegate field stays null while its
        // feature is off.
        if(TourismApplication.config.usesCircuitFeature()) {
            CircuitMediaDownloadManager.get(getContext()).registerDelegate(circuitMediaDelegate = new CircuitMediaDownloadManager.Delegate() {
                @Override
                public void onCircuitMediaSynched(String id) {
                    Log.d(TAG, "onCircuitMediaSynched");
                    onNotifyDataChanged();
                }

                @Override
                public void onCircuitMediaUnsynched(String id) {
                    onNotifyDataChanged();
                }

                @Override
                public void onCircuitMediaUnsynchFailed(String id) {
                    onNotifyDataChanged();
                }

                @Override
                public void onCircuitMediaDownloadFailed(String id) {
                    onNotifyDataChanged();
                }

                @Override
                public void onCircuitMediaDownloadStarted(String id) {
                    onNotifyDataChanged();
                }

                // A finished circuit download triggers no refresh here, while the other five
                // circuit events all refresh the data.
                @Override
                public void onCircuitMediaDownloadSuccess(String id) {

                }
            });
        }

        if(TourismApplication.config.usesStopFeature()) {

            StopMediaDownloadManager.get(getContext()).registerDelegate(stopMediaDelegate = new StopMediaDownloadManager.Delegate() {
                @Override
                public void onStopMediaDownloadStarted(String id) {
                    onNotifyDataChanged();
                }

                @Override
                public void onStopMediaDownloadComplete(String id) {
                    onNotifyDataChanged();
                }

                @Override
                public void onStopMediaUnsyncComplete(String id) {
                    onNotifyDataChanged();
                }

                @Override
                public void onStopMediaUnsyncFailed(String id) {
                    onNotifyDataChanged();
                }
            });
        }
    }

    private void releaseSyncListeners() {
        CircuitMediaDownloadManager.get(getContext()).unregisterDelegate(circuitMediaDelegate);
        StopMediaDownloadManager.get(getContext()).unregisterDelegate(stopMediaDelegate);
    }

    /**
     * Delegates stay registered while the view is destroyed and rebuilt, and are dropped only when
     * the fragment itself ends.
     */
    @Override
    public void onDestroy() {
        releaseSyncListeners();
        super.onDestroy();
    }

    protected abstract void onNotifyDataChanged();

    @Override
    public void onNoConnection() {
        loadingView.showNoConnectionView();
    }

    /**
     * Works even before onCreateView has set loadingView, and clears initialized in either case.
     */
    @Override
    public void onSynching() {
        if(loadingView != null) {
            loadingView.showSyncingView();
        }
        initialized = false;
    }

    @Override
    public void onDataReady() {
        fillData();
    }

    /**
     * Does nothing when the fragment has no activity. Otherwise it moves to the UI thread before
     * changing the view, since views may only be changed there.
     */
    @Override
    public void onFail() {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingView.showErrorView();
                }
            });
        }
    }

    /**
     * Only a HomeActivity host shows the alert, and any other host ignores the callback.
     */
    @Override
    public void onNewContent() {
        if(getActivity() instanceof HomeActivity) {
            ((HomeActivity)getActivity()).showNewContentAlertView();
        }

    }

    /**
     * Throws an Error instead of being abstract, so onDataReady fails at runtime in any subclass
     * that does not override it.
     */
    protected void fillData() {
        throw new Error("BaseHomeFragment::fillData() needs to be overriden");
    }

    /**
     * Reads a flag whose key comes from a string resource. It is false until
     * setFirstDownloadWarningShowed stores true.
     */
    protected boolean getFirstDownloadWarningShowed() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return sharedPref.getBoolean(getString(R.string.media_syncer_warning_showed), false);

    }

    /**
     * apply() writes to disk in the background, but the in-memory preferences hold true at once,
     * so an immediate read returns true.
     */
    protected void setFirstDownloadWarningShowed() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(getString(R.string.media_syncer_warning_showed), true);
        editor.apply();
    }

    /**
     * Cancel, back and a touch outside the dialog all go through the cancel listener, which resets
     * the sync button. The download button runs the connection check and then records the warning
     * as shown, so the flag is stored even when the check ends in the offline error.
     */
    protected void showFirstDownloadAlertDialog(final Circuit circuit, final SyncButton syncButton) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);

        builder.setTitle(getString(R.string.download));
        builder.setMessage(getString(R.string.download_circuit_text))
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        syncButton.isSynching(false);
                    }
                })
                .setPositiveButton(getString(R.string.download), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        downloadCircuitConnectionCheck(circuit);
                        setFirstDownloadWarningShowed();
                    }
                })
                .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling runs the cancel listener, which resets the button.
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Cancel only closes this dialog; no listener resets a sync button here.
     */
    protected void showDataUsageWarningAlertDialog(final Circuit circuit) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.download_via_mobile));
        builder.setMessage(getString(R.string.download_via_mobile_text))
                .setCancelable(true)
                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        downloadCircuit(circuit);
                    }
                })
                .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    protected void showOfflineErrorAlertDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.download_error));
        builder.setMessage(getString(R.string.connection_required_for_circuit))
                .setCancelable(true)
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    protected void downloadCircuit(Circuit circuit) {

        CircuitMediaDownloadManager.get(getActivity()).startDownloadForCircuit(circuit);
    }

    /**
     * Has three outcomes. Offline shows the error dialog. Any connection type other than Wi-Fi,
     * such as mobile data, shows the data usage warning. Wi-Fi starts the download at once.
     */
    protected void downloadCircuitConnectionCheck(Circuit circuit) {

        // Retrieve helper values
        Boolean isConnected = NetworkUtils.isConnected(getContext());
        int connectionType = NetworkUtils.getConnectionType(getContext());

        if (isConnected) {

            // Test current network
            if (connectionType != ConnectivityManager.TYPE_WIFI) {

                // Prompt user with data usage warning
                showDataUsageWarningAlertDialog(circuit);
            }
            else {

                // Start downloading
                downloadCircuit(circuit);
            }
        }
        else {

            // Prompt user connection error
            showOfflineErrorAlertDialog();
        }
    }

    /**
     * Precondition: the host activity is a HomeActivity, otherwise the cast throws
     * ClassCastException.
     */
    public CursorLoaderController getCursorLoaderController() {
        return ((HomeActivity)getActivity()).getCursorLoaderController();
    }
}
