package com.sydador.tourism.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

import com.sydador.tourism.TourismApplication;

import java.util.ArrayList;

/**
 * Cursor Adapter implementation used to set up a list of items.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
{
    private static final String TAG = "CursorRecyclerAdapter";

    private boolean mDataValid;
    private int mRowIdColumn;
    private Context mContext;

    private Cursor mCursor;

    private NotifyingDataSetObserver mDataSetObserver;
    /**
     * Adapter positions with no cursor row, such as headers. Binding one of them does not move the
     * cursor.
     */
    protected ArrayList<Integer> nonItemPositions = new ArrayList<>();

    /**
     * Initialize the adapter's value and register observer for the data set.
     * @param context The current context.
     * @param cursor The cursor from which to get the data.
     */
    public CursorRecyclerViewAdapter(Context context, Cursor cursor)
    {
        super();
        mContext = context;
        this.mCursor = cursor;
        mDataValid = cursor != null;
        // getColumnIndex gives -1 when there is no _id column. swapCursor instead uses
        // getColumnIndexOrThrow, which throws.
        mRowIdColumn = mDataValid ? mCursor.getColumnIndex("_id") : -1;
        mDataSetObserver = new NotifyingDataSetObserver();
        if (mCursor != null)
        {
            mCursor.registerDataSetObserver(mDataSetObserver);
        }
    }

    /**
     * Initialize the adapter's value and register observer for the data set only if asked to.
     * @param context The current context.
     * @param cursor The cursor from which to get the data.
     * @param shouldRegisterObserver Whether the data set observer is registered on the cursor.
     */
    public CursorRecyclerViewAdapter(Context context, Cursor cursor, Boolean shouldRegisterObserver)
    {
        super();
        mContext = context;
        this.mCursor = cursor;
        mDataValid = cursor != null;
        mRowIdColumn = mDataValid ? mCursor.getColumnIndex("_id") : -1;
        mDataSetObserver = new NotifyingDataSetObserver();
        // shouldRegisterObserver is unboxed here, so a null value with a non-null cursor throws
        // NullPointerException.
        if (mCursor != null && shouldRegisterObserver)
        {
            mCursor.registerDataSetObserver(mDataSetObserver);
        }
    }

    /**
     * Get the data set associated to the adapter
     * @returns The data set.
     */
    public Cursor getCursor()
    {
        return mCursor;
    }

    @Override
    public int getItemCount()
    {
        // After the cursor is invalidated, or with no cursor, the list shows 0 rows.
        if (mDataValid && mCursor != null)
        {
            return mCursor.getCount();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public long   getItemId(int position)
    {
        // Ids come from the _id column. A position the cursor cannot reach gives 0.
        if (mDataValid && mCursor != null && mCursor.moveToPosition(position))
        {
            return mCursor.getLong(mRowIdColumn);
        }
        else
        {
            return 0;
        }
    }

    @Override
    public void setHasStableIds(boolean hasStableIds)
    {
        // Stable ids are always turned on, whatever value is passed, since ids come from _id.
        super.setHasStableIds(true);
    }

    /**
     * Move the cursor to the row matching the given position, skipping the non-item
     * positions, and bind the ViewHolder with it.
     *
     * @param holder The ViewHolder which should be updated to represent the contents of the
     *        item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(VH holder, int position)
    {
        // Only the invalidated state is rejected here. A null cursor leaves mDataValid false as
        // well.
        if (!mDataValid)
        {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }

        if (nonItemPositions.size() > 0)
        {
            if (cusorShouldMove(position))
            {
                // Cursor row = position minus the rows above it that have no cursor row.
                // StopListCursorAdapter adds 2 for featured and 2 for nearby. With the calendar
                // feature on, each non-item position before this one adds 1. For example, with
                // non-item positions {0, 4} and position 6, the offset is 2 and cursor row 4 is
                // bound.
                int cursorOffset = 0;
                if (this instanceof StopListCursorAdapter)
                {
                    if (TourismApplication.config.usesFeaturedFeature())
                    {
                        cursorOffset = 2;
                    }
                    if (TourismApplication.config.usesNearbyStopsFeature() || TourismApplication.config.usesNearbyCircuitsFeature())
                    {
                        cursorOffset += 2;
                    }
                }
                if (TourismApplication.config.usesCalendarFeature())
                {
                    for (Integer pos : nonItemPositions)
                    {
                        if (position > pos)
                        {
                            cursorOffset++;
                        }
                    }
                }

                // An offset that points outside the cursor throws rather than binding a wrong row.
                if (!mCursor.moveToPosition(position - cursorOffset))
                {
                    throw new IllegalStateException("couldn't move cursor to position " + (position - cursorOffset));
                }
            }
        }
        else if (!mCursor.moveToPosition(position))
        {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        // Also reached for non-item positions, with the cursor left on whatever row it was last
        // moved to.
        onBindViewHolder(holder, mCursor);
    }

    private boolean cusorShouldMove(int position )
    {
        return !nonItemPositions.contains(position);
    }

    protected void addNonItemPosition(int position)
    {
        // Duplicates are ignored, so each non-item position adds to the offset at most once.
        if (!nonItemPositions.contains(position))
        {
            nonItemPositions.add(position);
        }
    }

    protected void clearNonItemPositions()
    {
        nonItemPositions.clear();
    }


    /**
     * Change the underlying cursor to a new cursor. If there is an existing cursor it will be
     * closed.
     */
    public void changeCursor(Cursor cursor)
    {
        Cursor old = swapCursor(cursor);
        if (old != null)
        {
            old.close();
        }
    }

    /**
     * Swap in a new Cursor, returning the old Cursor.  Unlike
     * {@link #changeCursor(Cursor)}, the returned old Cursor is <em>not</em>
     * closed.
     */
    public Cursor swapCursor(Cursor newCursor)
    {
        // Returns null for the same cursor, so changeCursor never closes the cursor still in use.
        if (newCursor == mCursor)
        {
            return null;
        }
        Cursor oldCursor = mCursor;
        // Unregistering first stops changes on the old cursor from refreshing this adapter.
        if (oldCursor != null && mDataSetObserver != null)
        {
            oldCursor.unregisterDataSetObserver(mDataSetObserver);
        }
        mCursor = newCursor;
        if (newCursor != null)
        {
            if (mDataSetObserver != null)
            {
                newCursor.registerDataSetObserver(mDataSetObserver);
            }
            // A new cursor without an _id column throws IllegalArgumentException, and the adapter
            // then keeps it without re-enabling it.
            mRowIdColumn = newCursor.getColumnIndexOrThrow("_id");
            mDataValid = true;
            // notify the observers about the new cursor
            notifyDataSetChanged();
        }
        else
        {
            mRowIdColumn = -1;
            mDataValid = false;
            // notify the observers about the lack of a data set
            notifyDataSetChanged();
        }
        return oldCursor;
    }
    /**
     * Subclasses bind from a cursor already moved to the row for the position.
     */
    public abstract void onBindViewHolder(VH holder, Cursor cursor);


    private class NotifyingDataSetObserver extends DataSetObserver
    {
        @Override
        public void onChanged()
        {
            super.onChanged();
            // A change marks the data valid again and refreshes the whole list.
            mDataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated()
        {
            super.onInvalidated();
            // The list is refreshed so getItemCount drops to 0 at once.
            mDataValid = false;
            notifyDataSetChanged();
        }
    }
}
