package com.sydador.tourism.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sydador.tourism.R;

/**
 * Description row: a titled card holding the localized text of a circuit, stop or event. The title
 * reads "description" with the description icon; callers may swap the icon and set the text.
 */
public class DescriptionViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public TextView text;

    public DescriptionViewHolder(View itemView) {
        super(itemView);

        title = (TextView) itemView.findViewById(R.id.title);
        text = (TextView) itemView.findViewById(R.id.text);
        title.setText(R.string.description);
        title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_description_black_24dp, 0, 0, 0);
    }
}
