package com.landeza.wholefoodsmarket.application.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager whose swiping can be turned off; while off, touches go to the page's own views and the
 * pages change only through {@link #setCurrentItem(int)}.
 */
public class WFMCustomViewPager extends ViewPager {

    private boolean mSwipeEnabled = true;

    public WFMCustomViewPager(Context context) {
        super(context);
    }

    public WFMCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mSwipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mSwipeEnabled && super.onTouchEvent(ev);
    }
}
