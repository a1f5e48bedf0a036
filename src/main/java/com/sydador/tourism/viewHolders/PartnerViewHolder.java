/*
 * Holds a partner row's image view, found once in the constructor, and the partner last given to
 * setData, which stores it without touching the image.
 */
package com.sydador.tourism.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.Partner;

public class PartnerViewHolder extends RecyclerView.ViewHolder {

    public ImageView image;
    private Partner data;

    public PartnerViewHolder(View v) {
        super(v);
        image = (ImageView) v.findViewById(R.id.image);
    }

    public void setData(Partner data) {
        this.data = data;
    }

}
