/*
 * Shows circuits from a database cursor as cards, building one Circuit from the current row at
 * each bind. The cursor base class moves the cursor to the row for each adapter position and then
 * calls the cursor form of onBindViewHolder. Share and sync taps on a card go to the
 * ICircuitCardHandler passed to the constructor, and the shrink flag is handed to each holder.
 */
package com.sydador.tourism.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.viewHolders.CircuitViewHolder;
import com.sydador.tourism.views.SyncButton;

/**
 * Simple Cursor Adapter used to set up a list of circuits.
 */
public class CircuitListCursorAdapter extends CursorRecyclerViewAdapter<CircuitViewHolder>
{
    private static final String TAG = "CircuitListAdapter";
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ICircuitCardHandler clickListener;
    private boolean shrink;
    private int itemWidth;

    /**
     * Callback for the share and sync buttons on each card. The tapped view is passed along with
     * the circuit.
     */
    public interface ICircuitCardHandler
    {
        void onShareCircuit(Circuit circuit, ImageView v);
        void onSyncCircuit(Circuit circuit, SyncButton syncBtn);
    }

    /**
     * @param context The current context.
     * @param cursor  The cursor from which to get the data.
     */
    public CircuitListCursorAdapter(Context context, Cursor cursor, boolean shrinkWidth, int width, ICircuitCardHandler handler)
    {
        super(context, cursor);
        mContext = context;
        clickListener = handler;
        itemWidth = width;
        shrink = shrinkWidth;
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public CircuitViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = mLayoutInflater.inflate(R.layout.card_circuit, parent, false);
        // Every holder shares the same handler and the same shrink flag.
        CircuitViewHolder holder = new CircuitViewHolder(mContext, itemView, clickListener, shrink);
        itemView.setTag(holder);
        return  holder;
    }

    @Override
    public void onBindViewHolder(CircuitViewHolder holder, Cursor cursor)
    {
      if (holder == null)
      {
        return;
      }

      // The base class has already moved the cursor to this position's row, so the Circuit is read
      // from that row.
      Circuit circuit = new Circuit(cursor);
      holder.setData(circuit);
    }
}
