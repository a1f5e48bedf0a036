/*
 * Binds each cursor row to a filter row with a title and an on/off switch, and keeps switch states
 * in a map from each filter's unique id to its checked state. On first binding a row's state comes
 * from the filter itself; after updateAllTrue with allclick true, every bound row is forced to one
 * shared state. Each bind and each switch click recompute whether every recorded filter is on and
 * report it to the IFilterHandler, and getCheckedId exposes the same map to callers.
 */
package com.sydador.tourism.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.Filter;
import com.sydador.tourism.views.FontTextView;

import java.util.HashMap;
import java.util.Map;

public class FilterListCursorAdapter extends CursorRecyclerViewAdapter<FilterListCursorAdapter.ViewHolder> {
    private static final String TAG = "CircuitListAdapter";

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Holds only rows that have been bound at least once, so filters never scrolled into view are
     * missing from it.
     */
    private Map<String, Boolean> checkedId = new HashMap<>();
    private boolean shrink;
    private boolean isAllCheck = false;
    private boolean allClick = false;
    /**
     * Turns true once the last cursor row is bound; after that, rows are no longer reset from the
     * stored filter selection.
     */
    private boolean binded = false;
    private IFilterHandler clickListener;

    public FilterListCursorAdapter(Context context, Cursor cursor, boolean shrinked, IFilterHandler clickListener) {
        super(context, cursor);
        setHasStableIds(true);
        mContext = context;
        this.clickListener = clickListener;
        shrink = shrinked;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.listview_filter_item, parent, false);
        ViewHolder holder = new ViewHolder(view);

        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, Cursor cursor) {
        if (viewHolder == null)
            return;

        final Filter data = new Filter(cursor);
        viewHolder.mTitleTextView.setText(data.getTitle());
        // A pending select-all or clear-all overrides both the stored selection and any earlier
        // toggle.
        if(allClick) {
            viewHolder.mSwitchToggle.setChecked(isAllCheck);
            checkedId.put(data.getUniqueId(), isAllCheck);
        } else if(!binded) {
            viewHolder.mSwitchToggle.setChecked(data.isSelected());
            checkedId.put(data.getUniqueId(), data.isSelected());
        }

        // once the last row has been bound, keep the user's toggles on rebind
        if(cursor.getPosition() == (cursor.getCount()-1))
            binded = true;

        // The handler is notified on every bind, not only on clicks, so it can be called many
        // times during one layout pass.
        boolean allChecked = checkIfAllTrue(checkedId);
        clickListener.onFilterSelected(allChecked);

        viewHolder.mSwitchToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the switch after the click has toggled it, so the map gets the new state.
                checkedId.put(data.getUniqueId(), viewHolder.mSwitchToggle.isChecked());
                boolean allChecked = checkIfAllTrue(checkedId);
                clickListener.onFilterSelected(allChecked);
            }
        });
    }

    /**
     * An empty map counts as all true.
     */
    private boolean checkIfAllTrue(Map<String, Boolean> map) {
        for(Map.Entry<String, Boolean> entry : map.entrySet()){
            if(!entry.getValue())
                return false;
        }
        return true;
    }

    /**
     * allClick stays set after the refresh, so every later bind keeps forcing isAllCheck until
     * this is called again with allclick false.
     */
    public void updateAllTrue(boolean allTrue, boolean allclick) {
        isAllCheck = allTrue;
        this.allClick = allclick;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own map, so changes made through it affect later all-checked results.
     */
    public Map<String, Boolean> getCheckedId() {
        return checkedId;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        FontTextView mTitleTextView;
        Switch mSwitchToggle;

        public ViewHolder(View view) {
            super(view);
            mTitleTextView = (FontTextView) view.findViewById(R.id.title_filter);
            mSwitchToggle = (Switch) view.findViewById(R.id.switch_toggle_button);
        }
    }

    public interface IFilterHandler {
        void onFilterSelected(boolean allChecked);
    }

    @Override
    public int getItemCount() {
        return getCursor().getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Giving every position its own view type means a holder is only reused for the same row
        // position.
        return position;
    }
}
