/*
 * Contract for a page indicator that follows a ViewPager's page changes and can forward them to a
 * caller's own listener.
 */
package com.landeza.wholefoodsmarket.application.customviews;

import androidx.viewpager.widget.ViewPager;

public interface IWFMPageIndicator extends ViewPager.OnPageChangeListener {
    void notifyDataSetChanged();

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void setViewPager(ViewPager viewPager);

    void setViewPager(ViewPager viewPager, int initialPosition);
}
