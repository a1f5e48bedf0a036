/*
 * Lists opening-hour strings through DefaultAdapter, which inflates layoutResid and builds
 * OpeningHoursViewHolder instances. This subclass adds only its own item count and tags each item
 * view with its holder.
 */
package com.sydador.tourism.adapters;

import android.view.ViewGroup;

import com.sydador.skutils.adapters.DefaultAdapter;
import com.sydador.tourism.viewHolders.OpeningHoursViewHolder;

import java.util.List;

public class OpeningHoursAdapter extends DefaultAdapter<OpeningHoursViewHolder> {

    private final static String TAG = "OpeningHoursAdapter";


    /**
     * Set only by the list constructor; it stays null when the other constructor is used.
     */
    List<String> items;

    public OpeningHoursAdapter(int layoutResid, List items, Class viewHolderClass) {
        super(layoutResid, items, viewHolderClass);
        this.items = items;
    }

    public OpeningHoursAdapter(int layoutResid, Class<OpeningHoursViewHolder> viewHolderClass) {
        super(layoutResid, viewHolderClass);
    }

    @Override
    public int getItemCount() {
        // Returns zero rows when the adapter was built without a list.
        return items == null ? 0 : items.size();
    }

    @Override
    public OpeningHoursViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OpeningHoursViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        // Lets code holding only the item view get back to its holder.
        viewHolder.itemView.setTag(viewHolder);
        return viewHolder;
    }
}
