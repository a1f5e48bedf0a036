/*
 * Shows partner logos from a Cursor in a RecyclerView. Each row becomes a Partner whose image is
 * loaded through the shared Picasso instance and whose click opens the partner website. The base
 * CursorRecyclerViewAdapter positions the cursor before calling the two-argument onBindViewHolder.
 * Click handling casts the context to AboutActivity, so the adapter must be created with that
 * activity.
 */
package com.sydador.tourism.adapters;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydador.skutils.utils.AppLauncher;
import com.sydador.skutils.utils.DeviceUtils;
import com.sydador.tourism.R;
import com.sydador.tourism.activities.AboutActivity;
import com.sydador.tourism.model.vo.Partner;
import com.sydador.tourism.utils.PicassoUtils;
import com.sydador.tourism.viewHolders.PartnerViewHolder;

public class PartnersListCursorAdapter extends CursorRecyclerViewAdapter<PartnerViewHolder> {

    private static final String TAG = "PartnersCursorAdapter";

    private Context mContext;
    private LayoutInflater mLayoutInflater;


    public PartnersListCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, false);
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        // Reports zero rows while no cursor is set.
        int result = 0;
        if (getCursor() != null) {
            result = getCursor().getCount();
        }

        return result;
    }

    @Override
    public PartnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.partners_image, parent, false);
        // On large devices, adapt item width
        if (DeviceUtils.isScreenLarge(mContext.getResources())) {
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return new PartnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PartnerViewHolder holder, Cursor cursor) {
        // The Partner is read from the current cursor row and is final, so the click listener
        // keeps this row's data after the cursor moves on.
        final Partner partner = new Partner(cursor);
        Log.e(TAG, "Partner : " + partner.getLocalizedTitle() + " URL : " + partner.getWebsiteURL());
        // Load image with Picasso utils
        PicassoUtils.getSharedInstance(mContext).load(partner.getMediaURL()).noFade().into(holder.image);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "Clicked on partner : " + partner.getLocalizedTitle() + " with URL : " + partner.getWebsiteURL());

                String partnerURL = partner.getWebsiteURL();

                // A partner with no website opens nothing.
                if (partnerURL == null) {
                    Log.e(TAG, "URL is null");
                    return;
                }

                Uri uri = null;
                if (partnerURL.startsWith("http://") || partnerURL.startsWith("https://")) {
                    uri = Uri.parse(partnerURL);

                } else {
                    partnerURL = "http://" + partnerURL;
                    uri = Uri.parse(partnerURL);
                }

                if (uri != null) {
                    AppLauncher.launchWebPage((AboutActivity) mContext, uri);
                } else {
                    Log.e(TAG, "URL is null");
                }
            }
        });
    }





    public interface PartnersItemClickListener {
        void onClick(View view, Partner partner);
    }
}
