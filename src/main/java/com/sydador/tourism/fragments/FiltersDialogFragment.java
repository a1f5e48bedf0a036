/*
 * Shows a full-screen dialog that lists filters loaded through the FILTER_LOADER_ID loader into a
 * FilterListCursorAdapter, with an "all" switch that appears once data arrives. Loading uses the
 * HomeActivity's own controller when hosted there, and a new controller on a CircuitActivity
 * otherwise. On the done button, each checked-state entry is written to the filter provider's
 * is_selected column. The selected ids and the switch state then go to the FilterUpdateListener,
 * and the dialog is dismissed. The sync callbacks do nothing.
 */
package com.sydador.tourism.fragments;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Switch;

import com.sydador.tourism.R;
import com.sydador.tourism.activities.CircuitActivity;
import com.sydador.tourism.activities.HomeActivity;
import com.sydador.tourism.adapters.FilterListCursorAdapter;
import com.sydador.tourism.contentProviders.FilterContentProvider;
import com.sydador.tourism.controller.CursorLoaderController;
import com.sydador.tourism.net.dataSync.DataSyncListenerDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FiltersDialogFragment extends DialogFragment implements DataSyncListenerDelegate, CursorLoaderController.ICursorLoaderCallback, FilterListCursorAdapter.IFilterHandler {

    public final String TAG = "ScratchTutorialFragment";
    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_RES_ID = "resId";
    private RecyclerView recyclerView;
    private Switch allSwitch;

    private FilterListCursorAdapter adapter;

    /**
     * Rewritten for each row inside the done handler, so they only ever hold the last row's
     * update.
     */
    private String selection = null;
    private String[] selectionArgs = null;
    private Uri uri = null;
    /**
     * Must be set before the done button is tapped, since the handler calls it without a check.
     */
    private FilterUpdateListener filterUpdateListener;

    public FiltersDialogFragment() {
    }

    public static FiltersDialogFragment newInstance() {
        return new FiltersDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create the Dialog here
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_filters);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_filters));

        dialog.setCanceledOnTouchOutside(true);

        recyclerView = (RecyclerView) dialog.findViewById(R.id.recylerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        AppCompatTextView cancelTextView = (AppCompatTextView) dialog.findViewById(R.id.done_textview);

        allSwitch = (Switch) dialog.findViewById(R.id.switch_toggle_button);
        // Hidden until onDataLoaded shows it, so the switch cannot be used before an adapter
        // exists for its click handler.
        allSwitch.setVisibility(View.GONE);

        // The host must be a HomeActivity or a CircuitActivity; any other activity fails the cast
        // in the else branch.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).getCursorLoaderController().load(this, new int[]{CursorLoaderController.FILTER_LOADER_ID});
            Log.e("Home","Activity");
        } else {
            CircuitActivity activity = (CircuitActivity) getActivity();
            // A separate controller is created each time the dialog is built on a CircuitActivity.
            CursorLoaderController cursorLoaderController = new CursorLoaderController(activity);
            cursorLoaderController.load(this, new int[]{CursorLoaderController.FILTER_LOADER_ID});
        }
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping done before the filters have loaded does nothing and leaves the dialog
                // open.
                if (adapter == null) {
                    return;
                }
                uri = FilterContentProvider.getFiltersURI(getActivity());
                // Updates go to a provider instance created here, not through a ContentResolver.
                FilterContentProvider filterContentProvider = new FilterContentProvider();
                List<String> selectedFilters = new ArrayList<>();

                // Each entry maps a filter id to its checked state; {a=true, b=false} writes
                // is_selected 1 for a and 0 for b, and passes [a] to the listener.
                for (Map.Entry<String, Boolean> entry : adapter.getCheckedId().entrySet()) {
                    String key = entry.getKey();
                    Boolean value = entry.getValue();
                    selection = "id=?";
                    selectionArgs = new String[]{key};

                    ContentValues values = new ContentValues();
                    values.put("is_selected", value ? 1 : 0);

                    filterContentProvider.update(uri, values, selection, selectionArgs);
                    if (value) {
                        selectedFilters.add(key);
                    }
                }
                // The listener gets only the checked ids together with the switch state.
                filterUpdateListener.onFilterUpdate(selectedFilters, allSwitch.isChecked());

                if (getDialog() != null) {
                    getDialog().dismiss();
                }

                // Remove the fragment from stack
                dismiss();
            }
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {

            // The window exists by onStart, so resizing it to fill the screen takes effect here.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onDataReady() {


    }

    @Override
    public void onNoConnection() {

    }

    @Override
    public void onSynching() {

    }

    @Override
    public void onNewContent() {

    }

    @Override
    public void onNewNotification() {

    }

    @Override
    public void onDataLoaded(SparseArrayCompat<Object> data) {
        Cursor cursor = (Cursor) data.get(CursorLoaderController.FILTER_LOADER_ID);

        // A new adapter is built on every load of FILTER_LOADER_ID, replacing any earlier one.
        adapter = new FilterListCursorAdapter(this.getActivity(), cursor, false, this);
        // Attaches the new adapter, then reveals the switch, whose clicks push the chosen state to
        // every row.
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        allSwitch.setVisibility(View.VISIBLE);
        allSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = allSwitch.isChecked();
                adapter.updateAllTrue(isChecked, true);
            }
        });

    }

    @Override
    public void onLoadFailed() {
        Log.d(TAG, "Data loading onLoadFailed");
    }

    @Override
    public void onFilterSelected(boolean isAllSelected) {
        // setChecked does not fire the switch's OnClickListener, so mirroring the adapter's state
        // here does not loop back into updateAllTrue.
        allSwitch.setChecked(isAllSelected);
    }

    @Override
    public void onFail() {
        Log.d(TAG, "Data loading onFail");
    }

    /**
     * Receives the chosen filter ids and the all-switch state when the dialog is closed with done.
     */
    public interface FilterUpdateListener {

        void onFilterUpdate(List<String> filterIds, boolean isAllFilterSelected);
    }

    public FilterUpdateListener getFilterUpdateListener() {
        return filterUpdateListener;
    }

    public void setFilterUpdateListener(FilterUpdateListener filterUpdateListener) {
        this.filterUpdateListener = filterUpdateListener;
    }
}
