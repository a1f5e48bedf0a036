package com.sydador.skutils.viewHolders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base RecyclerView holder bound to one data item. Subclasses look up their views in
 * initViews(), which runs from the constructor, and draw the current data in updateViews().
 */
public abstract class DefaultViewHolder<T> extends RecyclerView.ViewHolder {

    protected T data;

    public DefaultViewHolder(View itemView) {
        super(itemView);
        initViews();
    }

    public DefaultViewHolder(View itemView, T data) {
        super(itemView);
        initViews();
        setData(data);
    }

    protected abstract void initViews();

    protected abstract void updateViews();

    public void setData(T data) {
        this.data = data;
        updateViews();
    }

    public T getData() {
        return data;
    }

    public Context getContext() {
        return itemView.getContext();
    }
}
