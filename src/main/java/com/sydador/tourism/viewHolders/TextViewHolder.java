/*
 * Holds one TextView found in initViews. updateViews is empty and setData only calls the
 * DefaultViewHolder version, so this class never writes to textView.
 */
package com.sydador.tourism.viewHolders;

import android.view.View;
import android.widget.TextView;

import com.sydador.skutils.viewHolders.DefaultViewHolder;
import com.sydador.tourism.R;

public class TextViewHolder extends DefaultViewHolder {

    public TextView textView;

    public TextViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews() {
        textView = (TextView) itemView.findViewById(R.id.text);
    }

    @Override
    protected void updateViews() {

    }

    @Override
    public void setData(Object data) {
        super.setData(data);
    }
}
