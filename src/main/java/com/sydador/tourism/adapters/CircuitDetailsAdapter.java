/*
 * Lays out a circuit's details page as up to three fixed rows: description text, a map of its
 * stops, and a stop list that appears only when the stops cursor has rows. Positions are used
 * directly as view types, so the row order is DESCRIPTION, MAP, STOPS, and onBindViewHolder casts
 * each holder according to its position. Binding the map row stores its holder and MapView in
 * fields, which isPopupShown, hidePopup and getMapView then read. Those calls therefore depend on
 * the map row having been bound.
 */
package com.sydador.tourism.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapView;
import com.sydador.skutils.utils.DeviceUtils;
import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.viewHolders.CircuitMapViewHolder;
import com.sydador.tourism.viewHolders.DescriptionViewHolder;
import com.sydador.tourism.viewHolders.ListItemListViewHolder;

public class CircuitDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public static final String TAG = CircuitDetailsAdapter.class.getSimpleName();

    /**
     * Each constant is both a view type and a position, since getItemViewType returns the position
     * as it is.
     */
    public static final int DESCRIPTION = 0;
    public static final int MAP = 1;
    public static final int STOPS = 2;

    private Context mContext;
    private Cursor stops;
    private LayoutInflater mLayoutInflater;

    private Cursor stopsPathCursor;

    private Circuit circuit;
    private MapView mapView;
    private CircuitMapViewHolder mapViewHolder;

    public CircuitDetailsAdapter(Context context, Circuit circuit, Cursor stops, Cursor stopsPathCursor)
    {
        mContext = context;
        mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.circuit = circuit;
        this.stops = stops;
        this.stopsPathCursor = stopsPathCursor;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder = null;
        View itemView;

        switch (viewType)
        {
            case DESCRIPTION:
                itemView = mLayoutInflater.inflate(R.layout.list_item_circuit_details, parent, false);
                DescriptionViewHolder descriptionViewHolder = new DescriptionViewHolder(itemView);
                holder = descriptionViewHolder;
                break;

            case MAP:
                itemView = mLayoutInflater.inflate(R.layout.card_circuit_map, parent, false);
                // The map holder receives the stops cursor and the path cursor when it is created.
                CircuitMapViewHolder mapViewHolder = new CircuitMapViewHolder(itemView, stops, stopsPathCursor);
                holder = mapViewHolder;
                break;

            case STOPS:
                itemView = mLayoutInflater.inflate(R.layout.list_item_list, parent, false);
                ListItemListViewHolder viewHolder = new ListItemListViewHolder(itemView, R.drawable.ic_place_black_24dp, R.string.stops);
                holder = viewHolder;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        switch (position)
        {
            case DESCRIPTION:
                DescriptionViewHolder descriptionViewHolder = (DescriptionViewHolder)holder;
                descriptionViewHolder.text.setText(circuit.getLocalizedText());

                if (circuit.getDisplayShouldUseChosenColor())
                {

                }
                else
                {

                }
                break;

            case MAP:
                CircuitMapViewHolder mapViewHolder = (CircuitMapViewHolder)holder;
                // Kept so that popup state can be queried and the popup hidden later from outside
                // the adapter.
                this.mapViewHolder = mapViewHolder;
                mapView = mapViewHolder.getMapView();
                mapViewHolder.getMapView().requestFocus();
                // The MapView is resumed by hand at bind, because a MapView needs lifecycle calls
                // forwarded to it before it draws.
                mapViewHolder.getMapView().onResume();
                break;

            case STOPS:
                // Half the screen width after subtracting 62 pixels. For a screen 1080 px wide,
                // (1080 - 54 - 8) / 2 = 509.
                final int ITEM_WIDTH = (DeviceUtils.getScreenResolution(mContext).x - 54 - 8)/2;

                // Attach stops.
                ListItemListViewHolder listViewHolder = (ListItemListViewHolder)holder;
                // A new stops adapter is built each time this row is bound. The cast requires the
                // context passed to the constructor to be an Activity.
                StopListCursorAdapter mStopsAdapter = new StopListCursorAdapter((Activity)mContext, stops, ITEM_WIDTH);
                listViewHolder.setData(mStopsAdapter);
                break;
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        return position;
    }

    @Override
    public int getItemCount()
    {
        // With no stops the STOPS row is dropped, leaving 2 rows. Positions 0 and 1 still match
        // the description and map types.
        return stops.getCount() > 0 ? 3 : 2;
    }

    public boolean isPopupShown()
    {
        // mapViewHolder is assigned only when the map row is bound.
        return mapViewHolder.isPopupShown();
    }

    public void hidePopup()
    {
        mapViewHolder.hidePopup();
    }

    public MapView getMapView()
    {
        return mapView;
    }
}
