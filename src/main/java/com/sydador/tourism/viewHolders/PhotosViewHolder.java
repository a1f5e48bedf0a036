/*
 * Holds a nested RecyclerView laid out as a grid with two columns, or four when DeviceUtils
 * reports a large screen; this holder sets only the layout manager and no adapter.
 */
package com.sydador.tourism.viewHolders;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sydador.skutils.utils.DeviceUtils;
import com.sydador.tourism.R;

public class PhotosViewHolder extends RecyclerView.ViewHolder {

    public RecyclerView listView;

    public PhotosViewHolder(View itemView) {
        super(itemView);

        listView = (RecyclerView) itemView.findViewById(R.id.list);
        int spanCount = 2;
        if (DeviceUtils.isScreenLarge(itemView.getContext().getResources())) {
            spanCount = 4;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(),spanCount);
        listView.setLayoutManager(layoutManager);
        // This tells the RecyclerView that changes to its items never change its own size, so it
        // can skip a full relayout when items change.
        listView.setHasFixedSize(true);
    }
}
