/*
 * A placeholder row that always shows the no_media drawable; the image is set once here, so
 * binding needs no further setup.
 */
package com.sydador.tourism.viewHolders;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.sydador.tourism.R;

public class EmptyMediaViewHolder extends RecyclerView.ViewHolder {

    public ImageView image;

    public EmptyMediaViewHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.image);
        image.setImageDrawable(ContextCompat.getDrawable(image.getContext(), R.drawable.no_media));
    }
}
