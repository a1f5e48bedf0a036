/*
 * Shared-element callback that, at the end of an activity transition, lets the title TextView take
 * its natural size. It re-measures the view without constraints and lays it out again centred on
 * its previous bounds. The start hook only logs when no TextView is among the shared elements.
 */
package com.sydador.tourism.utils;

import android.app.SharedElementCallback;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class TitleTransitionCallback extends SharedElementCallback {

    private static final String TAG = "ElementCallback";

    public TitleTransitionCallback(Context context) {
        context.getResources();
    }

    @Override
    public void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements,
                                     List<View> sharedElementSnapshots) {
        TextView startText = findTitleTextView(sharedElements);
        if (startText == null) {
            Log.d(TAG, "TextView not found for transition");
            return;
        }
    }

    @Override
    public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements,
                                   List<View> sharedElementSnapshots) {
        TextView endText = findTitleTextView(sharedElements);
        if (endText == null) {
            return;
        }
        // Size as currently laid out, read before re-measuring.
        int startWidth = endText.getMeasuredWidth();
        int startHeight = endText.getMeasuredHeight();


        //measure again with unspecified measure spec to get new real width

        endText.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int endWidth = endText.getMeasuredWidth();
        int endHeight = endText.getMeasuredHeight();

        //the making of the label bigger extends on the right side, need offsetleft
        int deltaLeft = (endWidth - startWidth) / 2;
        // Growth is split evenly between both sides so the text stays centred. A width growing
        // from 100 px to 140 px gives deltaLeft 20, so left moves out by 20 and right by 20.
        // Integer division drops a pixel on odd differences, and a shrink gives negative deltas.
        int deltaTop = (endHeight - startHeight) / 2;
        endText.layout(endText.getLeft() - deltaLeft, endText.getTop() - deltaTop,
                endText.getRight() + deltaLeft, endText.getBottom() + deltaTop);
    }

    /**
     * Returns the last TextView in the list, not the first, or null if there is none.
     */
    private TextView findTitleTextView(List<View> sharedElements) {
        TextView textView = null;
        for (View view : sharedElements) {
            if (view instanceof TextView) {
                textView = (TextView) view;
            }
        }
        return textView;
    }
}
