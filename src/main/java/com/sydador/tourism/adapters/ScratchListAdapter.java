/*
 * Scratch-item list built on DefaultAdapter, which inflates layoutResid and creates
 * ScratchItemViewHolder instances. Each new holder gets the shared MediaItemClickListener and is
 * stored as its view's tag.
 */
package com.sydador.tourism.adapters;

import android.view.ViewGroup;

import com.sydador.skutils.adapters.DefaultAdapter;
import com.sydador.skutils.views.RippleTarget;
import com.sydador.tourism.viewHolders.MediaItemClickListener;
import com.sydador.tourism.viewHolders.ScratchItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ScratchListAdapter extends DefaultAdapter<ScratchItemViewHolder> {

    private final static String TAG = "ScratchListAdapter";

    private MediaItemClickListener listener;
    private ArrayList<RippleTarget> targets = new ArrayList<>();
    private String objectId;

    public ScratchListAdapter(int layoutResid, Class<ScratchItemViewHolder> viewHolderClass, MediaItemClickListener listener) {
        super(layoutResid, viewHolderClass);
        this.listener = listener;
    }

    /**
     * Only this constructor stores objectId; with the other constructor it stays null.
     */
    public ScratchListAdapter(int layoutResid, List list, Class viewHolderClass, String objectId, MediaItemClickListener listener) {
        super(layoutResid, list, viewHolderClass);
        this.objectId = objectId;
        this.listener = listener;
    }

    @Override
    public ScratchItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ScratchItemViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        // Every row shares the same listener, so it is attached once when the holder is created.
        viewHolder.setListener(listener);
        viewHolder.itemView.setTag(viewHolder);
        return viewHolder;
    }
}
