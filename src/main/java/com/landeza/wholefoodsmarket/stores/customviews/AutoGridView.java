/*
 * Extends GridView so that each row of visible cells is stretched to the height of its tallest
 * cell. After every layout pass, and on scroll when the first visible position changes, setHeights
 * walks the current child views in row-sized groups and raises the minimum height of the shorter
 * cells.
 */
package com.landeza.wholefoodsmarket.stores.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

public class AutoGridView extends GridView {
    private static final String TAG = "AutoGridView";
    private int numColumnsID;
    private int previousFirstVisible;

    public AutoGridView(Context context) {
        super(context);
        init(null);
    }

    public AutoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AutoGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Reads the raw numColumns attribute from XML into numColumnsID. When the value is not a
     * resource reference, getAttributeResourceValue returns the default of 1. A view built in code
     * passes null and keeps 0.
     */
    private void init(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        int xmlAttributeCount = attrs.getAttributeCount();
        if(xmlAttributeCount > 0) {
            for (int i = 0; i < xmlAttributeCount; i++) {
                String attribute = attrs.getAttributeName(i);
                if ( attribute != null && attribute.equals("numColumns")) {
                    //Attribute id is available
                    numColumnsID = attrs.getAttributeResourceValue(i,1);
                    break;
                }
            }
        }
    }

    private void setHeights() {
        ListAdapter adapter = getAdapter();
        int numColumns = getNumColumns();

        if (adapter != null) {
            // The children are only the views on screen, indexed from 0, so stepping by numColumns
            // groups them into visible rows. With 3 columns and 7 children, the rows are 0-2, 3-5
            // and 6, and getChildAt returns null for indices 7 and 8, which are skipped.
            for (int row = 0; row < getChildCount(); row += numColumns) {
                int max = 0;

                // Calculate the max height of row
                for (int i = row; i < row + numColumns; i++) {
                    View v = getChildAt(i);
                    if (v != null && v.getHeight() > max)
                        max = v.getHeight();
                }

                // A row whose cells all report height 0, as before the first measure, is left
                // alone. For heights 100, 140 and 120, max is 140, and cells 0 and 2 get a minimum
                // height of 140, which takes effect on the next measure.
                if (max > 0) {
                    for (int i = row; i < row + numColumns; i++) {
                        View v = getChildAt(i);
                        if (v != null && v.getHeight() != max)
                            v.setMinimumHeight(max);
                    }
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        setHeights();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        int currentFirstVisible = getFirstVisiblePosition();
        // Cells are rebound when the first visible position moves, so heights are recomputed only
        // then, not on every pixel of scroll. previousFirstVisible starts at 0.
        if (previousFirstVisible != currentFirstVisible) {
            previousFirstVisible = currentFirstVisible;
            setHeights();
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
