/*
 * Adds nothing to HorizontalScrollView; its one constructor is the one that layout inflation
 * calls.
 */
package com.landeza.wholefoodsmarket.application.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A list that scrolls horizontally; the education screen declares one and sets nothing on it.
 */
public class HorizontalListView extends HorizontalScrollView {

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
