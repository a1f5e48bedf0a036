/*
 * Photo list built on DefaultAdapter, which inflates layoutResid and creates PhotoItemViewHolder
 * instances. This subclass passes one MediaItemClickListener to every holder it creates and tags
 * each item view with its holder.
 */
package com.sydador.tourism.adapters;

import android.view.ViewGroup;

import com.sydador.skutils.adapters.DefaultAdapter;
import com.sydador.tourism.viewHolders.MediaItemClickListener;
import com.sydador.tourism.viewHolders.PhotoItemViewHolder;

import java.util.List;

public class PhotoListAdapter extends DefaultAdapter<PhotoItemViewHolder> {

    private final static String TAG = "PhotoListAdapter";

    private MediaItemClickListener listener;

    public PhotoListAdapter(int layoutResid, List list, Class viewHolderClass, MediaItemClickListener listener) {
        super(layoutResid, list, viewHolderClass);
        // Both constructors store the listener so onCreateViewHolder can hand it out.
        this.listener = listener;
    }

    public PhotoListAdapter(int layoutResid, Class<PhotoItemViewHolder> viewHolderClass, MediaItemClickListener listener) {
        super(layoutResid, viewHolderClass);
        this.listener = listener;
    }

    @Override
    public PhotoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PhotoItemViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        // The listener is the same for every row, so it is set once at creation instead of on each
        // bind.
        viewHolder.setListener(listener);
        viewHolder.itemView.setTag(viewHolder);
        return viewHolder;
    }
}
