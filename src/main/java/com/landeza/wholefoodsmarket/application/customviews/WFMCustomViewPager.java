/*
 * Adds nothing to ViewPager; its two constructors are the ones used by code and by layout
 * inflation.
 */
package com.landeza.wholefoodsmarket.application.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the home and education screens.
 */
public class WFMCustomViewPager extends ViewPager {

    public WFMCustomViewPager(Context context) {
        super(context);
    }

    public WFMCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
