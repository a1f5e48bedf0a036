/*
 * Extends InfosViewHolder for either a Stop or an Event. After the base class has found its text
 * views and set up the street-view link, it labels the title with the information string and an
 * info icon on the left. The drawable is given as a resource id, so it is drawn at its intrinsic
 * size.
 */
package com.sydador.tourism.viewHolders;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.Event;
import com.sydador.tourism.model.vo.Stop;

public class InfosItemViewHolder extends InfosViewHolder {

    public final static String TAG = "InfosItemViewHolder";
    public TextView title;
    public ImageView icon;


    public InfosItemViewHolder(View view, Stop stop, Bundle extras) {
        super(view, stop, extras);
        initViews();
    }

    public InfosItemViewHolder(View view, Event event, Bundle extras) {
        super(view, event, extras);
        initViews();
    }

    private void initViews() {
        title = (TextView) itemView.findViewById(R.id.title);
        title.setText(R.string.information);
        title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_black_24dp, 0,0,0);
    }
}
