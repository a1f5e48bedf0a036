/*
 * Binds a scratch item using the item's before-image URL, resolved to a local file through
 * StopMediaDownloader. Without available media it shows the no-media drawable and removes the
 * click handler. On API 21 and up it loads the file into a RippleTarget kept in a field; on older
 * versions it loads center-cropped straight into imageView. Each bind first cancels any pending
 * RippleTarget request, so a reused holder never receives the bitmap of its previous item. Taps on
 * the image go to the listener's onClickScratchItem; the listener is set only through setListener.
 */
package com.sydador.tourism.viewHolders;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.sydador.skutils.views.RippleTarget;
import com.sydador.tourism.R;
import com.sydador.tourism.mediaDownloader.StopMediaDownloader;
import com.sydador.tourism.model.vo.interfaces.IScratch;
import com.sydador.tourism.utils.PicassoUtils;

public class ScratchItemViewHolder extends MediaItemViewHolder<IScratch> {

    public ImageView imageView;

    private MediaItemClickListener listener;
    /**
     * Picasso keeps only a weak reference to a Target, so this field keeps the RippleTarget
     * reachable until its load ends; it also lets the next bind cancel it.
     */
    private RippleTarget target;

    public ScratchItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews() {
        imageView = (ImageView) itemView.findViewById(R.id.imageitem_imagelayout);
    }

    @Override
    protected void updateViews() {
        // If the earlier request for another item is not cancelled, it could still finish into the
        // old target after this holder has been rebound.
        if (target != null) {
            PicassoUtils.getSharedInstance(getContext()).cancelRequest(target);
            target = null;
        }
        final String lPhotoURL = data.getBeforeImageURL();
        String localFileURL = StopMediaDownloader.getMediaURL(getContext(), lPhotoURL, data.getParentItemId());
        if (!isMediaAvailable(localFileURL)) {
            // The click handler here sits on imageView, not itemView, so imageView is the one
            // cleared.
            imageView.setOnClickListener(null);
            //displays default image
            PicassoUtils.getSharedInstance(getContext())
                    .load(R.drawable.no_media_image)
                    .centerCrop()
                    .placeholder(R.color.dark_grey)
                    .fit()
                    .into(imageView);
        } else {
            // Picasso's fit() works only when loading into an ImageView, so this branch leaves out
            // fit and centerCrop and gives the RippleTarget the full bitmap.
            if (Build.VERSION.SDK_INT >= 21) {
                //Initialize and cache custom Target
                target = new RippleTarget(getContext().getApplicationContext(), imageView);

                //Load bitmap using Picasso and pass reference to previously cached Target
                PicassoUtils.getSharedInstance(getContext())
                        .load(localFileURL)
                        .noFade()
                        .placeholder(R.color.dark_grey)
                        .error(R.drawable.no_media_image)
                        .into(target);
            } else {

                PicassoUtils.getSharedInstance(getContext())
                        .load(localFileURL)
                        .centerCrop()
                        .placeholder(R.color.dark_grey)
                        .fit()
                        .error(R.drawable.no_media_image)
                        .into(imageView);
            }

            // The clicked view passed on is imageView itself, together with the currently bound
            // item.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClickScratchItem(view, data);
                }
            });
        }
    }

    public void setListener(MediaItemClickListener listener) {
        this.listener = listener;
    }
}
