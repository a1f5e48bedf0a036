/*
 * Base for detail screens whose rows come from the itemTypes list. Each entry is the view type of
 * one row, so the row count is the size of that list. Subclasses fill itemTypes and the media
 * lists and create the holders, while this class gives callers the image list and the map view.
 */
package com.sydador.tourism.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.google.android.gms.maps.MapView;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.model.vo.interfaces.IAudio;
import com.sydador.tourism.model.vo.interfaces.IImage;
import com.sydador.tourism.model.vo.interfaces.IOpeningHours;
import com.sydador.tourism.model.vo.interfaces.IScratch;
import com.sydador.tourism.model.vo.interfaces.IVideo;
import com.sydador.tourism.viewHolders.MediaItemClickListener;

import java.util.ArrayList;

/**
 * Adapter used to set up the details view according to the type of data to display.
 */
public abstract class DataDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    protected int type;

    protected Bundle savedInstanceState;

    protected MediaItemClickListener listener;
    protected String dataId;
    protected int mutedColor;
    protected Activity activity;
    protected Entity data;

    protected ArrayList<IImage> images;
    protected ArrayList<IAudio> audios;
    protected ArrayList<IVideo> videos;
    protected ArrayList<IOpeningHours> openingHours;
    protected ArrayList<IScratch> scratches;
    protected MapView mapView;
    protected LayoutInflater mLayoutInflater;
    /**
     * Must be set by a subclass before the RecyclerView asks for counts or types.
     */
    protected ArrayList<Integer> itemTypes;

    @Override
    public int getItemCount()
    {
        return itemTypes.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        return itemTypes.get(position);
    }

    public ArrayList<IImage> getImages()
    {
        return images;
    }

    /**
     * Returns the image's index in images, matched with equals. Returns -1 when image or images is
     * null or when the image is not in the list.
     */
    public int getImageIndex(IImage image)
    {
        if(image != null && images != null)
        {
            return images.indexOf(image);
        } else
        {
            return -1;
        }
    }

    public MapView getMapView()
    {
        return mapView;
    }
}
