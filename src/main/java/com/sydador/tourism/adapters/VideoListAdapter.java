/*
 * Video list adapter built on DefaultAdapter, which inflates the given item layout and creates
 * VideoItemViewHolder instances. This subclass only passes the click listener on to each holder as
 * it is created.
 */
package com.sydador.tourism.adapters;

import android.view.ViewGroup;

import com.sydador.skutils.adapters.DefaultAdapter;
import com.sydador.tourism.viewHolders.MediaItemClickListener;
import com.sydador.tourism.viewHolders.VideoItemViewHolder;

import java.util.List;

public class VideoListAdapter extends DefaultAdapter<VideoItemViewHolder> {

    private static final String TAG = "VideoListAdapter";
    private String circuitId;
    private MediaItemClickListener listener;

    /**
     * Variant with initial data; the raw List and Class are passed straight to DefaultAdapter.
     */
    public VideoListAdapter(int itemResourceId, List baseData, Class baseItemClass, MediaItemClickListener listener) {
        super(itemResourceId, baseData, baseItemClass);
        this.circuitId = circuitId;
        this.listener = listener;
    }

    /**
     * Variant without initial data.
     */
    public VideoListAdapter(int itemResourceId, Class<VideoItemViewHolder> baseItemClass, MediaItemClickListener listener) {
        super(itemResourceId, baseItemClass);
        this.listener = listener;
    }

    @Override
    public VideoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener is set right after creation, so each holder keeps it through recycling.
        VideoItemViewHolder videoItemViewHolder = super.onCreateViewHolder(parent, viewType);
        videoItemViewHolder.setListener(listener);
        return videoItemViewHolder;
    }

}
