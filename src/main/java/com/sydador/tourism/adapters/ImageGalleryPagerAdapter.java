package com.sydador.tourism.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.sydador.tourism.fragments.ImageGalleryFragment;
import com.sydador.tourism.model.vo.interfaces.IImage;

import java.util.ArrayList;

/**
 * One full-screen ImageGalleryFragment page per image. Every page reports to the same listener.
 */
public class ImageGalleryPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<IImage> images;
    private final Listener listener;

    public ImageGalleryPagerAdapter(FragmentManager fragmentManager, ArrayList<IImage> images, Listener listener) {
        super(fragmentManager);
        this.images = images;
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        ImageGalleryFragment fragment = ImageGalleryFragment.newInstance(images.get(position));
        fragment.setListener(listener);
        return fragment;
    }

    /**
     * Pages restored from saved state are not built by getItem, so the listener is set here too.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof ImageGalleryFragment) {
            ((ImageGalleryFragment) item).setListener(listener);
        }
        return item;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    public IImage getImage(int position) {
        return images.get(position);
    }

    /**
     * Callbacks of the gallery pages to their host.
     */
    public interface Listener {
        /**
         * A single tap on an image: show or hide the screen's bars.
         */
        void toggleUIVisibility();

        /**
         * The image no longer pans, so the pager may take horizontal swipes again.
         */
        void onScrollAllowed();

        /**
         * The image is being zoomed or panned, so the pager must not take the gesture.
         */
        void onScrollDenied();

        /**
         * The page's image request finished, whether it succeeded or not.
         */
        void onImageLoaded();
    }
}
