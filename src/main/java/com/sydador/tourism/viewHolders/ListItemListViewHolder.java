/*
 * Holds a titled section row whose nested RecyclerView shows a list supplied later. The
 * constructors find the list, title and text views and set the title's string and left-hand icon
 * from resource ids. setData then builds a linear layout manager, attaches the adapter and makes
 * the list visible. The layout manager is vertical when singleColumn is set and horizontal
 * otherwise.
 */
package com.sydador.tourism.viewHolders;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.views.PreCachingLinearLayoutManager;

public class ListItemListViewHolder extends RecyclerView.ViewHolder {

    public RecyclerView listView;
    public TextView title;
    public ImageView icon;
    public TextView text;
    /**
     * False unless the four-argument constructor sets it; only setData reads it, to choose the
     * scroll direction.
     */
    private boolean singleColumn = false;

    public ListItemListViewHolder(View v, int idIcon, int idText) {
        super(v);

        listView = (RecyclerView) v.findViewById(R.id.list);
        title = (TextView) v.findViewById(R.id.title);
        text  = (TextView) v.findViewById(R.id.textView);
        title.setText(idText);
        title.setCompoundDrawablesWithIntrinsicBounds(idIcon, 0, 0, 0);
    }

    public ListItemListViewHolder(View v, int idIcon, int idText, boolean singleColumn) {
        super(v);
        this.singleColumn = singleColumn;

        listView = (RecyclerView) v.findViewById(R.id.list);
        title = (TextView) v.findViewById(R.id.title);
        text  = (TextView) v.findViewById(R.id.textView);
        title.setText(idText);
        title.setCompoundDrawablesWithIntrinsicBounds(idIcon, 0, 0, 0);
    }

    public void setData(RecyclerView.Adapter adapter) {
        RecyclerView.LayoutManager layoutManager = new PreCachingLinearLayoutManager(itemView.getContext(), singleColumn ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setAutoMeasureEnabled(true);

        listView.setLayoutManager(layoutManager);
        // With nested scrolling off, the enclosing scrolling container handles scrolls. The parent
        // is asked to relayout after the adapter is attached so it measures the newly filled list.
        listView.setHasFixedSize(true);
        listView.setNestedScrollingEnabled(false);
        listView.setAdapter(adapter);
        listView.requestLayout();
        listView.getParent().requestLayout();
        listView.setVisibility(View.VISIBLE);
    }

}
