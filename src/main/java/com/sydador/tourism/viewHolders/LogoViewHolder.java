/*
 * Keeps references to a row's image, title and subtitle views, found by id once in the constructor
 * so they can be filled without repeated lookups.
 */
package com.sydador.tourism.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.sydador.tourism.R;
import com.sydador.tourism.views.FontTextView;

public class LogoViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    public FontTextView title;
    public FontTextView subtitle;

    public LogoViewHolder(View v) {
        super(v);
        imageView = (ImageView) v.findViewById(R.id.image);
        title = (FontTextView) v.findViewById(R.id.title);
        subtitle = (FontTextView) v.findViewById(R.id.subtitle);
    }

}
