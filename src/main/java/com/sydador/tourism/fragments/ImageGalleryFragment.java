/*
 * Shows one image full-screen in a zoomable gesture view, as a page of an image gallery pager.
 * newInstance passes the image as a Parcelable argument under "stopImage", and onCreate reads it
 * back. onCreateView then loads the image with Picasso from the URL that StopMediaDownloader
 * resolves, or shows a default cover when the image has no URL. Single taps and scroll-permission
 * changes from the view go to the listener set through setListener.
 */
package com.sydador.tourism.fragments;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydador.tourism.R;
import com.sydador.tourism.adapters.ImageGalleryPagerAdapter;
import com.sydador.tourism.mediaDownloader.StopMediaDownloader;
import com.sydador.tourism.model.vo.interfaces.IImage;
import com.sydador.tourism.utils.PicassoUtils;
import com.sydador.tourism.views.GestureImageView;
import com.sydador.tourism.views.GestureImageViewBase;

public class ImageGalleryFragment extends Fragment {
    public final String TAG = "ImageGalleryFragment";

    private IImage image;
    private GestureImageView imageView;
    protected View rootView;
    private ImageGalleryPagerAdapter.Listener listener;

    public static ImageGalleryFragment newInstance(IImage image) {
        ImageGalleryFragment instance = new ImageGalleryFragment();
        Bundle bundle = new Bundle();
        // Unlike constructor parameters, the arguments bundle is kept when the system re-creates
        // the fragment.
        bundle.putParcelable("stopImage", image);
        instance.setArguments(bundle);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The argument is read before super.onCreate and is needed by onCreateView for the
        // transition name and the URL.
        this.image = getArguments().getParcelable("stopImage");

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        this.rootView = inflater.inflate(R.layout.layout_fullscreen_image, container, false);

        imageView = rootView.findViewById(R.id.layout_fullscreen_image_imageView);
        imageView.setDisplayType(GestureImageViewBase.DisplayType.FIT_TO_SCREEN);

        // A single tap toggles the host's UI through the listener, and the tap is ignored when no
        // listener is set.
        imageView.setSingleTapListener(new GestureImageView.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                if (listener != null) {
                    listener.toggleUIVisibility();
                }
            }
        });

        // The view reports whether its parent may scroll, and both answers go straight to the
        // listener.
        imageView.setScrollPermissionListener(new GestureImageView.ParentScrollPermissionListener() {
            @Override
            public void onScrollAllowed() {
               listener.onScrollAllowed();
            }

            @Override
            public void onScrollDenied() {
                listener.onScrollDenied();
            }
        });

        // Transition names exist only from API 21 on. The name is "image_" plus the unique id, for
        // example "image_42" for id 42, so a shared-element transition can pair this view with
        // another view of the same name.
        if (Build.VERSION.SDK_INT >= 21) {
            String transitionName = "image_" +  image.getUniqueId();
            imageView.setTransitionName(transitionName);
            Log.d(TAG, "Setting gallery image transition name to " + imageView.getTransitionName());
        }

        // A null or empty URL shows the default cover. Otherwise the URL comes from
        // StopMediaDownloader using the parent item id, and a failed load shows no_media_image.
        if (image.getMediaURL() == null || image.getMediaURL().isEmpty()) {
            PicassoUtils
                    .getSharedInstance(getContext())
                    .load(R.drawable.default_cover_image)
                    .into(imageView);
        } else {
            String imageURL = StopMediaDownloader.getMediaURL
                    (getContext(), image.getMediaURL(), image.getParentItemId());

            PicassoUtils
                    .getSharedInstance(getContext())
                    .load(imageURL)
                    .error(R.drawable.no_media_image)
                    .into(imageView);
        }

        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void setListener(ImageGalleryPagerAdapter.Listener listener) {
        this.listener = listener;
    }
}
