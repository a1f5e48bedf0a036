/*
 * Fills a row with a day, an opening time, a "-" separator and a closing time taken from an
 * opening-hours item. initViews finds the four text views and tags the row with this holder.
 * updateViews copies the item's fields into them, and setData replaces the item and redraws at
 * once.
 */
package com.sydador.tourism.viewHolders;

import android.view.View;
import android.widget.TextView;

import com.sydador.skutils.viewHolders.DefaultViewHolder;
import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.OpeningHour;
import com.sydador.tourism.model.vo.interfaces.IOpeningHours;

public class OpeningHoursViewHolder extends DefaultViewHolder<IOpeningHours> {
    private static final String TAG = "OpeningHoursViewHolder";

    @SuppressWarnings("WeakerAccess")
    public TextView dayTextView;

    @SuppressWarnings("WeakerAccess")
    public TextView openingHourTextView;

    @SuppressWarnings("WeakerAccess")
    public TextView untilTextView;

    @SuppressWarnings("WeakerAccess")
    public TextView closingHourTextView;

    public OpeningHoursViewHolder(View itemView) {
        super(itemView);
    }

    public OpeningHoursViewHolder(View itemView, OpeningHour data) {
        super(itemView, data);
    }

    @Override
    protected void initViews() {
        dayTextView         = (TextView) itemView.findViewById(R.id.openingHourDay);
        openingHourTextView = (TextView) itemView.findViewById(R.id.openingTime);
        closingHourTextView = (TextView) itemView.findViewById(R.id.closingTime);
        untilTextView       = (TextView) itemView.findViewById(R.id.until);

        // The row carries this holder as its tag, so code that has only the view can get back to
        // the holder.
        itemView.setTag(this);
    }

    @Override
    protected void updateViews() {
        dayTextView.setText(data.getDay());
        openingHourTextView.setText(data.getOpeningHour());
        closingHourTextView.setText(data.getClosingHour());
        untilTextView.setText("-");
    }

    public void setData(OpeningHour openingHour) {
        data = openingHour;

        updateViews();
    }
}
