/*
 * Loads a filtered list of circuits and writes single circuits back, both through a DataSource.
 * The query parts given at construction are fixed for the loader's life and replayed on every
 * build. Insert, update and delete each run on an AsyncTask whose completion marks this loader's
 * content as changed, so the next build picks up the write.
 */
package com.sydador.tourism.managers.loaders;

import android.content.Context;

import com.sydador.tourism.managers.data.DataSource;
import com.sydador.tourism.model.vo.Circuit;

import java.util.List;

public class CircuitLoader extends AbstractDataLoader<List<Circuit>> {
    private DataSource<Circuit> mDataSource;
    private String mSelection;
    private String[] mSelectionArgs;
    private String mGroupBy;
    private String mHaving;
    private String mOrderBy;

    public CircuitLoader(Context context, DataSource<Circuit> dataSource, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        super(context);
        mDataSource = dataSource;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mGroupBy = groupBy;
        mHaving = having;
        mOrderBy = orderBy;
    }

    @Override
    protected List<Circuit> buildList() {
        // Forwards the five stored query parts unchanged, in constructor order.
        return mDataSource.read(mSelection, mSelectionArgs, mGroupBy, mHaving, mOrderBy);
    }

    /**
     * Each call starts a fresh task, since an AsyncTask can be executed only once.
     */
    public void insert(Circuit entity) {
        new InsertTask(this).execute(entity);
    }

    public void update(Circuit entity) {
        new UpdateTask(this).execute(entity);
    }

    public void delete(Circuit entity) {
        new DeleteTask(this).execute(entity);
    }

    private class DeleteTask extends ContentChangingTask<Circuit, Void, Void> {

        DeleteTask(CircuitLoader loader) {
            super(loader);
        }

        /**
         * Only params[0] is used and the data source's boolean result is dropped, so the loader is
         * marked changed whether or not the delete took effect.
         */
        @Override
        protected Void doInBackground(Circuit... params) {
            CircuitLoader.this.mDataSource.delete(params[0]);
            return null;
        }
    }

    private class UpdateTask extends ContentChangingTask<Circuit, Void, Void> {

        UpdateTask(CircuitLoader loader) {
            super(loader);
        }

        @Override
        protected Void doInBackground(Circuit... params) {
            CircuitLoader.this.mDataSource.update(params[0]);
            return null;
        }
    }

    private class InsertTask extends ContentChangingTask<Circuit, Void, Void> {

        InsertTask(CircuitLoader loader) {
            super(loader);
        }

        @Override
        protected Void doInBackground(Circuit... params) {
            CircuitLoader.this.mDataSource.insert(params[0]);
            return null;
        }
    }
}
