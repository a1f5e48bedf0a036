/*
 * Shows audio items through the shared DefaultAdapter and gives each new holder the click listener
 * and page color passed at construction.
 */
package com.sydador.tourism.adapters;

import android.view.ViewGroup;

import com.sydador.skutils.adapters.DefaultAdapter;
import com.sydador.tourism.viewHolders.AudioItemViewHolder;
import com.sydador.tourism.viewHolders.MediaItemClickListener;

import java.util.List;

/**
 * Adapter used to set up the audio items list.
 */
public class AudioListAdapter extends DefaultAdapter<AudioItemViewHolder>
{
    private final static String TAG = AudioListAdapter.class.getSimpleName();
    private MediaItemClickListener listener;
    private int pageColor;

    public AudioListAdapter(int layoutId, List data, Class viewHolderClass, int primaryColor, MediaItemClickListener mediaItemClickListener)
    {
        super(layoutId, data, viewHolderClass);
        listener = mediaItemClickListener;
        pageColor = primaryColor;
    }

    @Override
    public AudioItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The base adapter creates the holder. Every holder then gets the same listener and color
        // once, at creation, not at each bind.
        AudioItemViewHolder holder = super.onCreateViewHolder(parent, viewType);
        holder.setListener(listener);
        holder.setPageColor(pageColor);
        return holder;
    }
}
