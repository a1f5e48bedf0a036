package com.sydador.tourism.managers.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

/**
 * Loader of a list built by a subclass off the main thread. The last list is kept and handed out
 * again when the loader restarts; a content change (see ContentChangingTask) builds a new one.
 * Results are delivered on the main thread, also when the loader was started from another thread.
 */
public abstract class AbstractDataLoader<E extends List<?>> extends AsyncTaskLoader<E> {

    protected E mLastDataList = null;

    public AbstractDataLoader(Context context) {
        super(context);
    }

    /**
     * Builds the list. Runs on a background thread.
     */
    protected abstract E buildList();

    @Override
    public E loadInBackground() {
        return buildList();
    }

    /**
     * Keeps the list and passes it to the listener while the loader is started.
     */
    @Override
    public void deliverResult(E dataList) {
        if (isReset()) {
            // The loader was reset while loading: nobody wants this list.
            mLastDataList = null;
            return;
        }
        mLastDataList = dataList;
        if (isStarted()) {
            super.deliverResult(dataList);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mLastDataList != null) {
            deliverResult(mLastDataList);
        }
        if (takeContentChanged() || mLastDataList == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mLastDataList = null;
    }
}
