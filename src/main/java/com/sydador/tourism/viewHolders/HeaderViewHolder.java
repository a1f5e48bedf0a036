package com.sydador.tourism.viewHolders;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.sydador.tourism.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView title;

    public HeaderViewHolder(View view) {
        super(view);
        this.title = (TextView) view.findViewById(R.id.title);
    }

    /**
     * Set the data for this header
     * @param s text for the title
     * @param drawableLeft the resource id for the drawable to be set on the left side of the title
     */
    public void setData(String s, int drawableLeft){
        this.title.setText(s);
        // Passing 0 as drawableLeft clears the left icon. The other three sides are always
        // cleared.
        this.title.setCompoundDrawablesWithIntrinsicBounds(drawableLeft,0,0,0);
        this.title.setCompoundDrawablePadding(getPadding());
    }

    /**
     * Set the data for this header
     * @param title text for the title, referenced by string resource id
     * @param drawableLeft the resource id for the drawable to be set on the left side of the title
     */
    public void setData(int title, int drawableLeft){
        this.title.setText(title);
        this.title.setCompoundDrawablesWithIntrinsicBounds(drawableLeft,0,0,0);
        this.title.setCompoundDrawablePadding(getPadding());
    }

    /**
     * Converts 12 dp to pixels for the current density. For example, density 2.0 gives 24 px.
     */
    private int getPadding(){
        Resources r = itemView.getContext().getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, r.getDisplayMetrics());
    }


}
