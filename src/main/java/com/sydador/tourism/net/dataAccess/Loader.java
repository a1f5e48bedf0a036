/*
 * Abstract base for data loaders: it holds a loading state, a listener and an Android context,
 * while subclasses supply startLoading and onFetchSuccess. The codes for state and load kind are
 * plain ints grouped in State and Type rather than enums, so loadingState and the loadingType
 * argument carry those ints.
 */
package com.sydador.tourism.net.dataAccess;

import android.content.Context;

import com.sydador.tourism.model.vo.Entity;

import java.util.ArrayList;

public abstract class Loader {
    /**
     * State is an inner class, but its constants are compile-time constants, so code can read
     * values such as Loader.State.Success without an instance.
     */
    public class State {
        public static final int NotStarted = 0;
        public static final int Success = 1;
        public static final int Failed = 2;
        public static final int Loading = 3;
    }

    public class Type {
        public static final int Start = 0;
        public static final int More = 1;
        public static final int Reload = 2;
        public static final int All = 3;
        public static final int Update = 4;
    }

    /**
     * Starts as null because the constructor does not set it; setListener fills it.
     */
    protected LoaderListener listener;
    protected int loadingState;
    protected Context mContext;

    public Loader(Context context) {
        // Every loader starts at NotStarted (0); nothing in this base class moves it on.
        loadingState = State.NotStarted;
        mContext = context;
    }

    public abstract boolean startLoading();

    public abstract void onFetchSuccess(int loadingType, ArrayList<Entity> entities);

    public int getLoadingState() {
        return loadingState;
    }

    public LoaderListener getListener() {
        return listener;
    }

    public void setListener(LoaderListener listener) {
        this.listener = listener;
    }
}
