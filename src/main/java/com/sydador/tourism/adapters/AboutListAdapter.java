/*
 * Builds the rows of an about screen: an app description card and, when the partners cursor has
 * rows, a partners section. getItemCount and getItemViewType both branch on
 * DeviceUtils.isScreenLarge, so the row count and the row types change together. Large screens
 * show the description and a partners card with no header, and other screens put a section header
 * between them. onCreateViewHolder picks a layout and holder for each type, and onBindViewHolder
 * fills each holder by its class rather than by its position.
 */
package com.sydador.tourism.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydador.skutils.utils.DeviceUtils;
import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.MetaData;
import com.sydador.tourism.viewHolders.HeaderViewHolder;
import com.sydador.tourism.viewHolders.PartnersListViewHolder;
import com.sydador.tourism.viewHolders.TextViewHolder;

public class AboutListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private static final String TAG = AboutListAdapter.class.getSimpleName();

    /**
     * These view type values also serve as row positions on screens that are not large, because
     * getItemViewType returns the position unchanged there.
     */
    private static final int TYPE_APP_DESCRIPTION = 0;
    private static final int TYPE_PARTNERS_HEADER = 1;
    private static final int TYPE_PARTNERS = 2;

    private Context context;
    private Cursor partners;
    private LayoutInflater mLayoutInflater;

    private MetaData metaData;

    /**
     * Initialize the adapter.
     * @param context
     * @param data
     * @param cursor
     */
    public AboutListAdapter(Context context, MetaData data, Cursor cursor)
    {
        super();
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.partners = cursor;
        this.metaData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder cardHolder = null;
        View itemView;

        switch (viewType)
        {
            case TYPE_APP_DESCRIPTION:
                itemView = mLayoutInflater.inflate(R.layout.card_app_description, parent, false);
                cardHolder = new TextViewHolder(itemView);
                break;

            case TYPE_PARTNERS_HEADER:
                itemView = mLayoutInflater.inflate(R.layout.listview_sectionheader, parent, false);
                HeaderViewHolder holder = new HeaderViewHolder(itemView);
                itemView.setTag(holder);
                cardHolder = holder;
                break;

            case TYPE_PARTNERS:
                itemView = mLayoutInflater.inflate(R.layout.card_partners, parent, false);
                // The partners cursor is handed to the holder when it is created, so the holder
                // keeps the cursor this adapter was built with.
                PartnersListViewHolder cardsContainerViewHolder = new PartnersListViewHolder(itemView, partners);
                itemView.setTag(cardsContainerViewHolder);
                cardHolder = cardsContainerViewHolder;
                break;
        }

        return cardHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof TextViewHolder)
        {
            // The about text comes from the MetaData given at construction. On a large screen with
            // no partners the description is the only row, so its card gets the fixed bigCardWidth
            // dimension instead of its layout width.
            String aboutText = metaData.getLocalizedAbout();
            ((TextViewHolder)holder).textView.setText(aboutText);

            // Resize non-full size card
            if (DeviceUtils.isScreenLarge(context.getResources()) && partners.getCount() == 0)
            {
                ((TextViewHolder)holder).itemView.getLayoutParams().width = (int)context.getResources().getDimension(R.dimen.bigCardWidth);
                ((TextViewHolder)holder).itemView.invalidate();
            }
        }
        else if (holder instanceof HeaderViewHolder)
        {
            ((HeaderViewHolder)holder).setData(R.string.partners, R.drawable.ic_partners_black_24_dp);
        }
        else if (holder instanceof PartnersListViewHolder)
        {
            // The partners holder is not given data here; only a new layout pass is requested.
            holder.itemView.requestLayout();
        }
    }

    @Override
    public int getItemCount()
    {
        // Worked counts: with 4 partners, a large screen gives 2 rows (description, partners) and
        // other screens give 3 (description, header, partners). With 0 partners, both give 1.
        int mediaCount;
        if (DeviceUtils.isScreenLarge(context.getResources()))
        {
            mediaCount = 1;
            if(partners.getCount() > 0 )
            {
                mediaCount = 2;
            }
        }
        else
        {
            mediaCount = 1;
            if(partners.getCount() > 0 )
            {
                mediaCount = 3;
            }
        }
        return mediaCount;
    }

    @Override
    public int getItemViewType(int position)
    {
        // On large screens any position after 0 maps to TYPE_PARTNERS, so position 1 becomes the
        // partners card. On other screens positions 0, 1 and 2 equal the description, header and
        // partners types.
        if (DeviceUtils.isScreenLarge(context.getResources()))
        {
            if (position == 0)
            {
                return TYPE_APP_DESCRIPTION;
            }
            else
            {
                position = TYPE_PARTNERS;
            }
        }
        return position;
    }
}
