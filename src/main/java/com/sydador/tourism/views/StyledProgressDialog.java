/*
 * Progress dialog that recolours the platform title divider with the app's primary colour when it
 * starts.
 */
package com.sydador.tourism.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.sydador.tourism.R;

public class StyledProgressDialog extends ProgressDialog {

    public StyledProgressDialog(Context context) {
        super(context);
    }

    public StyledProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The divider is looked up by its platform id name and is left untouched when the current
        // theme lacks it.
        View divider = this.findViewById(getContext().getResources().getIdentifier("titleDivider", "id", "android"));
        if (divider != null) {
            divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }
    }
}
