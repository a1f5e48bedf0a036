/*
 * Binds one image item in a media list. updateViews resolves the item's media URL to a local file
 * through StopMediaDownloader. When isMediaAvailable accepts that file, it loads it into imageView
 * with Picasso and makes the whole row clickable; otherwise it shows the no-media drawable and
 * removes the click handler. On API 21 and up the image also gets a per-item transition name, and
 * clicks reach the MediaItemClickListener after a 250 ms delay; on older versions they reach it at
 * once. The listener comes from the three-argument constructor or from setListener; the
 * one-argument constructor leaves it null.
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

public class PhotoItemViewHolder extends MediaItemViewHolder<IImage> {

    private static final String TAG = "PhotoItemViewHolder";

    public ImageView imageView;
    public ImageView thumb;

    private MediaItemClickListener listener;

    public PhotoItemViewHolder(View itemView) {
        super(itemView);
    }

    public PhotoItemViewHolder(View itemView, IImage data, MediaItemClickListener listener) {
        super(itemView, data);
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        imageView = itemView.findViewById(R.id.imageitem_imagelayout);
        thumb = itemView.findViewById(R.id.listview_imageitem_overlayImage);
        // The overlay image is hidden here, and nothing in this class makes it visible again.
        thumb.setVisibility(View.GONE);
        // Storing the holder as the view's tag lets code that has only the item view get this
        // holder back through getTag().
        itemView.setTag(this);
    }

    @Override
    protected void updateViews() {

        final String lPhotoURL = data.getMediaURL();
        String localFileURL = StopMediaDownloader.getMediaURL(getContext(), lPhotoURL, data.getParentItemId());

        if (Build.VERSION.SDK_INT >= 21) {
            // The name is built from the item's unique id, so an item with id 42 gets "image_42".
            // setTransitionName exists only from API 21, hence the version check.
            imageView.setTransitionName("image_" + data.getUniqueId());
            Log.d(TAG, "Setting photo item transition name to " + imageView.getTransitionName());
        }

        if (!isMediaAvailable(localFileURL)) {
            // Holders are reused for other items, so the click handler from an earlier binding
            // with available media must be cleared here, or a row without media would still react
            // to clicks.
            itemView.setOnClickListener(null);
            //displays default image
            PicassoUtils.getSharedInstance(getContext())
                    .load(R.drawable.no_media_image)
                    .centerCrop().fit()
                    .into(imageView);
        } else {
            // The dark grey placeholder shows while the file loads, and the no-media drawable
            // replaces it if the load fails.
            PicassoUtils.getSharedInstance(getContext())
                    .load(localFileURL)
                    .centerCrop().fit()
                    .error(R.drawable.no_media_image)
                    .placeholder(R.color.dark_grey)
                    .into(imageView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        Log.d(TAG, "Clicked on photo with transition name : " + imageView.getTransitionName());
                        // A new Handler is tied to the looper of the thread running onClick. The
                        // listener is therefore called 250 ms later on that same thread, and it
                        // still receives the same imageView and item.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listener.onClickImageItem(imageView, data);
                            }
                        }, 250);
                    } else {
                        listener.onClickImageItem(imageView, data);
                    }
                }
            });
        }
    }

    /**
     * The click handler reads this field when the click happens, not when it was bound, so a new
     * listener also applies to rows that are already bound.
     */
    public void setListener(MediaItemClickListener listener) {
        this.listener = listener;
    }
}
