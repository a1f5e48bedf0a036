/*
 * Binds one IVideo to a grid cell by showing its thumbnail and, on click, handing the cell's image
 * view and the video to a MediaItemClickListener. initViews looks up the main image and the
 * overlay and makes the overlay visible. updateViews resolves the thumbnail URL and checks whether
 * the media is available. If it is not, it shows a fixed no-media drawable and leaves the cell
 * unclickable. On Lollipop and later it also gives the image a transition name per video.
 */
package com.sydador.tourism.viewHolders;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.sydador.tourism.R;
import com.sydador.tourism.mediaDownloader.StopMediaDownloader;
import com.sydador.tourism.model.vo.interfaces.IVideo;
import com.sydador.tourism.utils.PicassoUtils;

public class VideoItemViewHolder extends MediaItemViewHolder<IVideo> {

    private static final String TAG = "VideoItemVH";
    public ImageView imageView;
    public ImageView thumb;
    /**
     * Set by the three-argument constructor or by setListener; the one-argument constructor leaves
     * it null until setListener is called.
     */
    private MediaItemClickListener listener;

    public VideoItemViewHolder(View v) {
        super(v);
    }

    public VideoItemViewHolder(View v, IVideo data, MediaItemClickListener listener) {
        super(v, data);
        this.listener = listener;
    }

    protected void initViews(){
        imageView = (ImageView) itemView.findViewById(R.id.imageitem_imagelayout);
        thumb = (ImageView) itemView.findViewById(R.id.listview_imageitem_overlayImage);
        thumb.setVisibility(View.VISIBLE);
    }

    protected void updateViews(){
        // Built by StopMediaDownloader from the thumbnail URL and the parent item id; this same
        // value decides below whether the cell gets a click handler.
        String url = StopMediaDownloader.getMediaURL(getContext(), data.getThumbnailImageURL(), data.getParentItemId());
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            // Unique id 42 gives "video_42", so each cell's image carries a distinct name for
            // shared-element transitions.
            imageView.setTransitionName("video_" + data.getUniqueId());
            Log.d(TAG, "Setting videolist transition name to "+imageView.getTransitionName());
        }
        if(!isMediaAvailable(url)){
            // Clearing the handler matters when a holder is rebound: a view that earlier showed an
            // available video would otherwise stay clickable.
            itemView.setOnClickListener(null);
            PicassoUtils.getSharedInstance(getContext()).load(R.drawable.no_media_video).centerCrop().fit().into(imageView);
        }
        else {
            // A load error falls back to the same no-media drawable, and dark grey fills the cell
            // while loading.
            PicassoUtils.getSharedInstance(getContext()).load(url).centerCrop().fit()
                    .error(R.drawable.no_media_video).placeholder(R.color.dark_grey).into(imageView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                        Log.d(TAG, "Clicked on video with transition name : " + VideoItemViewHolder.this.imageView.getTransitionName());
                    }
                    // Passes the image view that carries the transition name, not the whole cell.
                    listener.onClickVideoItem(VideoItemViewHolder.this.imageView, data);
                }
            });
        }
    }

    public void setListener(MediaItemClickListener listener){
        this.listener = listener;
    }
}
