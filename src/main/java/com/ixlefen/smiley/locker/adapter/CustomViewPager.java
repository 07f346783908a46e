/*
 * Gives a ViewPager one static switch. When it is false, the pager ignores touches and never
 * intercepts its children's, so pages cannot be swiped.
 */
package com.ixlefen.smiley.locker.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off for every instance through mIsEnabledSwipe.
 */
public class CustomViewPager extends ViewPager {

    /**
     * Static, so one flag rules every instance at once.
     */
    public static boolean mIsEnabledSwipe = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When off, super is never reached, so no drag starts.
        return mIsEnabledSwipe && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mIsEnabledSwipe && super.onInterceptTouchEvent(event);
    }
}
