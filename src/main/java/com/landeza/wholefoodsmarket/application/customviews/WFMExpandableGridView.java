/*
 * When expanded, measures the grid against the largest height a spec can carry, so it reports the
 * height of all its rows, then fixes that height in its layout params.
 */
package com.landeza.wholefoodsmarket.application.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A grid that, when expanded, is as tall as all its rows, so it can sit inside a scroll view
 * without scrolling on its own.
 */
public class WFMExpandableGridView extends GridView {

    private boolean mExpanded;

    public WFMExpandableGridView(Context context) {
        super(context);
    }

    public WFMExpandableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        // requestLayout makes the new mode take effect at the next measure.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mExpanded) {
            // The largest height a measure spec can carry: every row is laid out.
            int expandSpec = View.MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK,
                    View.MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            // Pins the measured height in the layout params so later layouts keep the full height;
            // collapsing again does not undo this.
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
