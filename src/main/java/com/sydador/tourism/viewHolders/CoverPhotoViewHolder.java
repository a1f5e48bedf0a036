/*
 * Binds one IImage as a cover photo, loading it through the shared Picasso instance after
 * resolving its address with StopMediaDownloader. There are three outcomes: with no URL the
 * default cover is shown; with a resolved URL that is not available the no-media image is shown
 * and clicks are cleared; otherwise the photo loads with the no-media image as the error fallback.
 * Clicks forward the image view and data to the MediaItemClickListener. setData sets a transition
 * name on imageView, so initViews must have run before setData.
 */
package com.sydador.tourism.viewHolders;

import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.sydador.tourism.R;
import com.sydador.tourism.mediaDownloader.StopMediaDownloader;
import com.sydador.tourism.model.vo.interfaces.IImage;
import com.sydador.tourism.utils.PicassoUtils;

public class CoverPhotoViewHolder extends MediaItemViewHolder<IImage> {

    private final static String TAG = "CoverPhotoViewHolder";

    public ImageView imageView;
    public ImageView thumb;
    private MediaItemClickListener listener;

    public CoverPhotoViewHolder(View itemView) {
        super(itemView);
    }

    public CoverPhotoViewHolder(View itemView, IImage media, MediaItemClickListener listener) {
        super(itemView, media);
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        imageView = (ImageView) itemView.findViewById(R.id.imageitem_imagelayout);
        thumb = (ImageView) itemView.findViewById(R.id.listview_imageitem_overlayImage);
        // The overlay thumbnail is always hidden for covers. The tag lets code that holds only the
        // row view get back to this holder.
        thumb.setVisibility(View.GONE);
        itemView.setTag(this);
    }

    @Override
    protected void updateViews() {
        // A null or empty URL goes to the default-cover branch and still reaches the click
        // listener below. An unavailable media URL returns early instead.
        if (data.getMediaURL()!= null && !data.getMediaURL().isEmpty()) {

            String mediaURL = StopMediaDownloader.getMediaURL(getContext(), data.getMediaURL(), data.getParentItemId());
            if (!isMediaAvailable(mediaURL)) {
                // The listener is cleared because a recycled holder may still carry the click
                // handler from its previous binding.
                itemView.setOnClickListener(null);
                PicassoUtils.getSharedInstance(getContext())
                        .load(R.drawable.no_media_image)
                        .centerCrop()
                        .placeholder(R.color.dark_grey)
                        .fit()
                        .into(imageView);
                // Returning here skips the click listener installed below, so missing media cannot
                // be opened.
                return;
            }

            PicassoUtils.getSharedInstance(getContext())
                    .load(mediaURL)
                    .centerCrop()
                    .fit()
                    .placeholder(R.color.dark_grey)
                    .error(R.drawable.no_media_image)
                    .into(imageView);
        } else {
            PicassoUtils.getSharedInstance(getContext())
                    .load(R.drawable.default_cover_image)
                    .centerCrop()
                    .placeholder(R.color.dark_grey)
                    .fit()
                    .into(imageView);
        }

        // The handler reads the listener field when the click happens, so a later setListener call
        // also affects rows that are already bound.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Lollipop and above, a Handler created on the clicking thread posts the
                // callback 250 ms later. Below Lollipop the callback runs at once.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Log.d(TAG, "Clicked on photo with transition name : " + imageView.getTransitionName());
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The listener must come from the three-argument constructor or from
                            // setListener before any click.
                            listener.onClickCoverPhoto(imageView,data);
                        }
                    }, 250);

                } else {
                    listener.onClickCoverPhoto(imageView,data);
                }
            }
        });
    }

    @Override
    public void setData(IImage data) {
        super.setData(data);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // For a unique id of 42 the name is "image_42". The name is set only on Lollipop and
            // above, and only when data is not null.
            if (data!=null)
                imageView.setTransitionName("image_"+data.getUniqueId());
        }
    }

    public void setListener(MediaItemClickListener listener) {
        this.listener = listener;
    }
}
