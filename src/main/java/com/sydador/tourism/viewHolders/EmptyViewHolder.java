/*
 * A holder with no behaviour of its own, wrapping a row that needs no binding.
 */
package com.sydador.tourism.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
