/*
 * Runs a database change off the main thread and then tells the given loader its content changed,
 * whatever the task returned.
 */
package com.sydador.tourism.managers.loaders;

import android.os.AsyncTask;
import android.support.v4.content.Loader;

public abstract class ContentChangingTask<T1, T2, T3>
        extends AsyncTask<T1, T2, T3> {

    private Loader<?> loader;

    ContentChangingTask(Loader<?> loader) {
        this.loader = loader;
    }

    @Override
    protected void onPostExecute(T3 param) {
        loader.onContentChanged();
    }
}
