/*
 * Finds a toolbar's title view by taking its first direct TextView child, or null when there is
 * none, so that view can be given a shared-element transition name.
 */
package com.sydador.tourism.utils;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

public class ToolbarUtils {
    public static TextView getTitleTextView(Toolbar toolbar) {
        TextView textView = null;

        // the first TextView child of the toolbar is taken as its title
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                textView = (TextView) child;
                break;
            }
        }

        return textView;
    }

    public static void setToolbarTitleTransitionName(Toolbar toolbar, String transitionName) {
        TextView tv = getTitleTextView(toolbar);
        // When the toolbar has no TextView child, no name is set.
        if (tv != null) {
            tv.setTransitionName(transitionName);
        }
    }
}
