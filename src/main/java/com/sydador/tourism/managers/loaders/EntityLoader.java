package com.sydador.tourism.managers.loaders;

import android.content.Context;
import android.util.Log;

import com.sydador.tourism.managers.data.DataSource;
import com.sydador.tourism.model.vo.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the entities of one table through a DataSource, with the query fixed at construction.
 * Not managed by a LoaderManager: callers register a listener and call startLoading(), which
 * reads on a background thread and delivers the list on the main thread. The list is never null:
 * no rows, or a table that cannot be read (not synced yet), give an empty list.
 */
public class EntityLoader extends AbstractDataLoader<List<Entity>> {
    private static final String TAG = "EntityLoader";

    private DataSource<? extends Entity> mDataSource;
    private String mSelection;
    private String[] mSelectionArgs;
    private String mGroupBy;
    private String mHaving;
    private String mOrderBy;

    public EntityLoader(Context context, DataSource<? extends Entity> dataSource, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        super(context);
        mDataSource = dataSource;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mGroupBy = groupBy;
        mHaving = having;
        mOrderBy = orderBy;
    }

    @Override
    protected List<Entity> buildList() {
        List<Entity> entities = new ArrayList<Entity>();
        try {
            List<? extends Entity> rows = mDataSource.read(mSelection, mSelectionArgs, mGroupBy, mHaving, mOrderBy);
            if (rows != null) {
                entities.addAll(rows);
            }
        } catch (RuntimeException e) {
            // Missing table or column: the listener still gets an answer.
            Log.e(TAG, "Could not read entities: " + e.getMessage());
        }
        return entities;
    }
}
