/*
 * Binds cursor rows to fixed-size stop cards in a RecyclerView. Each card is inflated at the width
 * given to the constructor, and its height is derived from that width plus room for the card's
 * shadow. Binding wraps the current cursor row in a Stop. It adds bottom padding under the last
 * row, equal to the navigation bar height.
 */
package com.sydador.tourism.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydador.skutils.utils.DeviceUtils;
import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.viewHolders.StopViewHolder;

public class StopListCursorAdapter extends CursorRecyclerViewAdapter<StopViewHolder> {

    private static final String TAG = "StopListAdapter";

    private LayoutInflater mLayoutInflater;
    private Activity mContext;
    /**
     * Pixel width applied to every card; the card height is also derived from it.
     */
    private int itemWidth;

    public StopListCursorAdapter(Activity context, Cursor cursor, int itemWidth) {
        super(context, cursor);
        mContext = context;
        this.itemWidth = itemWidth;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressWarnings("deprecation")
    @Override
    public StopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.card_stop, parent, false);
        StopViewHolder detailsViewHolder = new StopViewHolder(mContext, view);
        detailsViewHolder.itemView.getLayoutParams().width = itemWidth;

        // Extra height reserved for the card's shadow
        Resources r = detailsViewHolder.itemView.getContext().getResources();
        float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, r.getDisplayMetrics());
        float elevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, r.getDisplayMetrics());
        double angle = 45;
        float CORNER_TO_SHADOW_RATIO = 1.5f;
        // With a 45 degree angle this factor is 1 - cos 45°, about 0.293.
        double shadowOffsetTopAdjustFactor = (1 - Math.cos(Math.toRadians(angle)));
        // Worked example at density 2: cornerRadius 8 and elevation 4 give (int)(8 + 4 * 0.293) =
        // 9.
        int topOffset = Math.round((int) (cornerRadius + elevation * shadowOffsetTopAdjustFactor));
        double shadowCornerRadius = (CORNER_TO_SHADOW_RATIO * (double) cornerRadius);
        // Same example: shadowCornerRadius is 12, so this gives (int)(12 + 1.17) = 13.
        int lowerShadowOffset = Math.round((int) (shadowCornerRadius + elevation * shadowOffsetTopAdjustFactor));
        int bottomOffset = Math.max(topOffset, lowerShadowOffset);
        // For example, itemWidth 300 at density 2 gives 360 + 16 + 13 = 389 pixels.
        detailsViewHolder.itemView.getLayoutParams().height = (int) (itemWidth * 1.2) + 16 + bottomOffset;

        view.setTag(detailsViewHolder);
        return detailsViewHolder;
    }

    @Override
    public void onBindViewHolder(StopViewHolder viewHolder, Cursor cursor) {
        viewHolder.setData(new Stop(cursor));
        // The else branch resets the padding because holders are recycled, and a holder that was
        // once the last row may be rebound to a middle row.
        if (cursor.isLast()) {
            viewHolder.itemView.setPadding(15,0,0, DeviceUtils.getNavBarHeight(mContext));
        } else {
            viewHolder.itemView.setPadding(15,0,0,0);
        }
    }
}
