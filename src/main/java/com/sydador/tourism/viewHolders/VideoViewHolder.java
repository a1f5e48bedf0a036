/*
 * Holds a nested RecyclerView laid out as a grid: four columns when DeviceUtils reports a large
 * screen, two otherwise.
 */
package com.sydador.tourism.viewHolders;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sydador.skutils.utils.DeviceUtils;
import com.sydador.tourism.R;

public class VideoViewHolder extends RecyclerView.ViewHolder {
    public RecyclerView listView;

    public VideoViewHolder(View view) {
        super(view);
        listView = (RecyclerView) view.findViewById(R.id.list);
        int spanCount = DeviceUtils.isScreenLarge(view.getContext().getResources()  ) ? 4 : 2;
        GridLayoutManager mLayoutManager = new GridLayoutManager(view.getContext(), spanCount);
        listView.setLayoutManager(mLayoutManager);
        // The list's own size does not depend on adapter content, so RecyclerView can skip
        // re-measuring itself on item changes.
        listView.setHasFixedSize(true);
    }
}
