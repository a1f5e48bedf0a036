/*
 * A row with an icon and a title whose colours are set once from resources at construction. It has
 * no bind method; callers fill the content through the public fields.
 */
package com.sydador.tourism.viewHolders;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.sydador.tourism.R;
import com.sydador.tourism.views.FontTextView;

public class InfoItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public FontTextView title;

    public InfoItemViewHolder(View view) {
        super(view);
        initViews();
    }

    public void initViews() {
        icon = (ImageView) itemView.findViewById(R.id.icon);
        title = (FontTextView) itemView.findViewById(R.id.title);
        int iconColor = itemView.getResources().getColor(R.color.colorInfoIcon);
        int titleColor = itemView.getResources().getColor(R.color.colorInfo);
        // SRC_ATOP paints iconColor over only the icon's visible pixels, keeping its shape.
        icon.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP));
        title.setTextColor(titleColor);
    }

}
