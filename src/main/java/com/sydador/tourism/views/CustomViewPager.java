/*
 * A ViewPager whose swiping can be switched off. While touchEnabled is false, both touch hooks
 * return false before ViewPager sees the event, so it neither steals nor handles gestures.
 */
package com.sydador.tourism.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A custom Viewpager that can disable or enable touch gestures
 */
public class CustomViewPager extends  ViewPager{

    /**
     * Defaults to true, so the pager acts as a plain ViewPager until setTouchEnabled(false).
     */
    private boolean touchEnabled=true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return touchEnabled && super.onInterceptTouchEvent(event);
    }


    public void setTouchEnabled(boolean isEnabled){
        this.touchEnabled = isEnabled;
    }

}
