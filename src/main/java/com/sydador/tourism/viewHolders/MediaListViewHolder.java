/*
 * Sets up a media section's RecyclerView once in the constructor and remembers the section type so
 * the adapter can read it back.
 */
package com.sydador.tourism.viewHolders;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sydador.skutils.utils.DeviceUtils;
import com.sydador.tourism.R;

public class MediaListViewHolder extends RecyclerView.ViewHolder {

    public RecyclerView listView;
    /**
     * Stored only to be returned by getType.
     */
    private int type;
    private boolean singleColumn;

    public MediaListViewHolder(View v, int type, boolean singleColumn) {
        super(v);
        this.type = type;
        this.singleColumn = singleColumn;

        listView = (RecyclerView) v.findViewById(R.id.list);

        // Single-column sections get a vertical list; otherwise a grid of 4 columns on large
        // screens and 2 elsewhere is used.
        if (singleColumn) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(v.getContext(), LinearLayoutManager.VERTICAL, false);
            listView.setLayoutManager(layoutManager);
        } else {
            int screenColumns = DeviceUtils.isScreenLarge(v.getContext().getResources()) ? 4 : 2;
            GridLayoutManager layoutManager = new GridLayoutManager(v.getContext(), screenColumns);
            listView.setLayoutManager(layoutManager);
        }

    }

    public int getType() {
        return type;
    }

}
