/*
 * Binds an about entry in a list: it looks up the image and title views once and forces the title
 * text to white. A tap anywhere on the row opens the about screen through the navigation helper.
 */
package com.sydador.tourism.viewHolders;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.activities.ActivityNavigation;

public class AboutViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    public TextView titleTextView;
    public AboutViewHolder(View itemView) {
        super(itemView);

        imageView = (ImageView) itemView.findViewById(R.id.image);
        titleTextView = (TextView) itemView.findViewById(R.id.title);
        // White comes from the platform color resource, resolved through the row's context.
        titleTextView.setTextColor(ContextCompat.getColor(itemView.getContext(),android.R.color.white));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigation.navigateToAboutActivity(v.getContext());
            }
        });
    }

}
