/*
 * Binds a list to a RecyclerView through one item layout and one holder class. onCreateViewHolder
 * inflates the layout and builds the holder by reflection from its (View) constructor.
 * onBindViewHolder then passes the item at that position to the holder's setData.
 */
package com.sydador.skutils.adapters;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydador.skutils.viewHolders.DefaultViewHolder;

import java.util.List;

/**
 * RecyclerView adapter that inflates one item layout per row and creates the holder class
 * through its (View) constructor. Each row is bound with holder.setData(item).
 */
public class DefaultAdapter<VH extends DefaultViewHolder> extends RecyclerView.Adapter<VH> {

    private final int itemLayout;
    private final Class<VH> holderClass;
    /**
     * Raw list that may be null (second constructor); getItemCount then reports 0, so
     * onBindViewHolder never reads it.
     */
    private final List data;

    public DefaultAdapter(@LayoutRes int itemLayout, List data, Class<VH> holderClass) {
        this.itemLayout = itemLayout;
        this.data = data;
        this.holderClass = holderClass;
    }

    public DefaultAdapter(@LayoutRes int itemLayout, Class<VH> holderClass) {
        // Starts with no list, so the adapter shows no rows.
        this(itemLayout, null, holderClass);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        try {
            // getConstructor finds only public constructors, so the holder class needs a public
            // one taking a single View; otherwise the catch below is reached.
            return holderClass.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            // Rethrown unchecked because onCreateViewHolder cannot declare checked exceptions.
            throw new IllegalStateException("Cannot create " + holderClass.getName() + " from a View", e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The item's type is not checked here against what the holder expects.
        holder.setData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
