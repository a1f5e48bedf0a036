/*
 * Wraps the shared DefaultAdapter to show cover photos, giving each new holder the click listener
 * so taps reach the caller. One constructor takes a data list, and the other takes only the layout
 * and the holder class.
 */
package com.sydador.tourism.adapters;

import android.view.ViewGroup;

import com.sydador.skutils.adapters.DefaultAdapter;
import com.sydador.tourism.viewHolders.CoverPhotoViewHolder;
import com.sydador.tourism.viewHolders.MediaItemClickListener;

import java.util.List;

/**
 * Adapter used to set up a media of cover photos.
 */
public class CoverPhotoAdapter extends DefaultAdapter<CoverPhotoViewHolder>
{
    private final static String TAG = CoverPhotoAdapter.class.getSimpleName();
    private MediaItemClickListener listener;

    public CoverPhotoAdapter(int layoutId, List data, Class viewHolderClass, MediaItemClickListener mediaItemClickListener)
    {
        super(layoutId, data, viewHolderClass);
        listener = mediaItemClickListener;
    }

    public CoverPhotoAdapter(int layoutId, Class<CoverPhotoViewHolder> viewHolderClass, MediaItemClickListener mediaItemClickListener)
    {
        super(layoutId, viewHolderClass);
        listener = mediaItemClickListener;
    }

    @Override
    public CoverPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The base adapter creates the holder. The listener and the holder tag on its item view
        // are added afterwards.
        CoverPhotoViewHolder holder = super.onCreateViewHolder(parent, viewType);
        holder.setListener(listener);
        holder.itemView.setTag(holder);
        return holder;
    }
}
