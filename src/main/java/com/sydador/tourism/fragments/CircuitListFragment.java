/*
 * Lists circuits in a RecyclerView backed by a cursor. onCreateView builds the list once per root
 * view, with a two-column grid on large screens or a vertical list otherwise. Data arrives through
 * onDataLoaded or onNotifyDataChanged, and each wraps the cursor in a CircuitListCursorAdapter
 * with a card width of screen width minus 62 and this fragment as the card handler. Card actions
 * come back here. Sync either deletes a circuit's downloaded media after loading its stops, or
 * starts a first download. Share sends the card image with a store link.
 */
package com.sydador.tourism.fragments;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydador.skutils.utils.DeviceUtils;
import com.sydador.skutils.utils.ShareContentUtility;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.adapters.CircuitListCursorAdapter;
import com.sydador.tourism.controller.CursorLoaderController;
import com.sydador.tourism.managers.data.CircuitStopDataSource;
import com.sydador.tourism.managers.loaders.EntityLoader;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloadManager;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloader;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.CircuitStop;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.views.SyncButton;

import java.util.ArrayList;
import java.util.List;

public class CircuitListFragment extends BaseHomeFragment implements CircuitListCursorAdapter.ICircuitCardHandler, CursorLoaderController.ICursorLoaderCallback {

    public final String TAG = "CircuitListFragment";

    private RecyclerView listView;
    private CircuitListCursorAdapter adapter;

    public static CircuitListFragment newInstance() {
        return new CircuitListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inherited rootView is reused when the view is recreated, so layout setup and
        // super.onCreateView run only the first time.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        listView = (RecyclerView) rootView.findViewById(R.id.list);

        if (DeviceUtils.isScreenLarge(getResources())) {
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            listView.setLayoutManager(layoutManager);
        }
        else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listView.setLayoutManager(layoutManager);
        }
        listView.setHasFixedSize(true);

        // The bottom padding equals the navigation bar height, so the last card can scroll clear
        // of the bar.
        int pad = DeviceUtils.getNavBarHeight(getContext());
        listView.setPadding(0,0,0,pad);


        // The base call runs after rootView and listView are ready, and its returned view is
        // ignored in favour of rootView.
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void onNotifyDataChanged() {
        // While attached, a new adapter is built over the current cursor. When detached, only an
        // existing adapter is notified, and any exception from that is logged rather than thrown.
        if (getContext() != null) {
            // For a screen 1080 px wide, this gives a card width of 1018.
            int width = DeviceUtils.getScreenResolution(getContext()).x - 62;

            adapter = new CircuitListCursorAdapter(getContext(), this.cursor, false, width, this);

            listView.setAdapter(adapter);
        } else {
            try {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error : " + e.getMessage());
            }
        }
    }


    @Override
    public void onDestroyView() {
        this.initialized = false;
        super.onDestroyView();
    }

    private void showListView() {
        listView.setVisibility(View.VISIBLE);
        loadingView.hide();
    }

    // ICircuitCardHandler methods

    @Override
    public void onSyncCircuit(final Circuit circuit, SyncButton syncButton) {
        // This is a Boolean, unboxed by the if below, and it decides between deleting the media
        // and downloading it.
        Boolean mediaDownloadedOnce = CircuitMediaDownloader
                .mediaDownloadedOnce(circuit.getUniqueId());

        if (mediaDownloadedOnce) {
            CircuitStopDataSource dataSource = new CircuitStopDataSource(TourismApplication.dbHelper.getReadableDatabase());


            // The placeholder is bound to this circuit's unique id, so only its stops are loaded.
            String selection = "circuitid=?";
            String[] args = new String[]{circuit.getUniqueId()};
            EntityLoader loader = new EntityLoader(getContext(), dataSource, selection, args, null, null, null);

            // When loading completes, the entities are converted to CircuitStop objects, and the
            // circuit folder is deleted along with those stops. Success or failure is only logged.
            loader.registerListener(0, new Loader.OnLoadCompleteListener<List<Entity>>() {
                @Override
                public void onLoadComplete(Loader<List<Entity>> loader, List<Entity> data) {
                    if (data.size() > 0) {
                        Log.d(TAG, "Loaded " + data.size() + " circuit stops with data source");
                    }
                    ArrayList<CircuitStop> circuitStops = CircuitStop.getPoiListFromEntityList(data);

                    if (CircuitMediaDownloadManager.get(getActivity()).deleteCircuitFolder(circuit, circuitStops)) {
                        Log.d(TAG, "Deleted folder");
                    } else {
                        Log.d(TAG, "Error deleting folder");
                    }
                }
            });
            loader.startLoading();
        } else {
            // The first-download warning dialog is shown once; after that, a sync goes straight to
            // the connection check and download.
            if (getFirstDownloadWarningShowed()) {
                downloadCircuitConnectionCheck(circuit);
            } else {
                showFirstDownloadAlertDialog(circuit, syncButton);
            }
        }
    }

    @Override
    public void onShareCircuit(Circuit circuit, ImageView imageView) {
        // The card image is captured from the view's drawing cache and becomes the shared picture.
        imageView.buildDrawingCache();
        Bitmap bitmap = imageView.getDrawingCache();
        // The store link is the configured URL prefix followed by this app's package name.
        String messageText = getResources().getString(R.string.google_play_store_app_url_prefix) + getActivity().getApplicationContext().getPackageName();
        String message = getResources().getString(R.string.share_circuit) + "\n" + messageText;
        String toastText = getResources().getString(R.string.share_message_title);
        String subject = circuit.getLocalizedTitle() + " - " + getResources().getString(R.string.app_name);
        ShareContentUtility.navigateToSharingContent(getActivity(), bitmap, message, toastText, messageText, subject);
    }

    //Cursor Loader Callbacks

    @Override
    public void onDataLoaded(SparseArrayCompat<Object> data) {
        // The cursor is expected under CIRCUIT_LOADER_ID, and a different type there makes this
        // cast throw.
        cursor = (Cursor) data.get(CursorLoaderController.CIRCUIT_LOADER_ID);

        // This uses the same width rule as onNotifyDataChanged.
        int width = DeviceUtils.getScreenResolution(getContext()).x - 62;

        adapter = new CircuitListCursorAdapter(getActivity(), this.cursor, false, width, this);

        listView.setAdapter(adapter);

        // The list appears and the loading view is hidden only after an adapter has been set.
        showListView();
    }

    @Override
    public void onNewNotification() {

    }

    @Override
    public void onLoadFailed() {
        // On failure nothing else changes, so the list stays hidden behind the loading view.
        Log.d(TAG, "Data loading failed");
    }


}
