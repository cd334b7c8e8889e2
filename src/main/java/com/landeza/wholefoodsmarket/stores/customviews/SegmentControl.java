package com.landeza.wholefoodsmarket.stores.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioGroup;

import com.landeza.wholefoodsmarket.stores.R;

/*
RadioGroup whose children are drawn as a row of tabs, with checked and unchecked backgrounds
set from code once the layout is inflated
*/
public class SegmentControl extends RadioGroup {

    private final Resources mResources = getResources();
    /**
     * One density-independent pixel converted to whole pixels for this display, used as the
     * negative overlap between neighbouring tabs.
     */
    private final int oneDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mResources.getDisplayMetrics());

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SegmentControl(Context context) {
        super(context);
    }

    private void updateBackground() {
        int count = super.getChildCount();

        // With zero or one child nothing is changed, so a lone button keeps its layout background.
        if (count > 1) {

            //set the margins of the first child to -1dp on the right side
            View vItemLeft = getChildAt(0);
            // A fresh LayoutParams is built from width, height and weight only, so any margins set
            // in XML on the first child are replaced by the -1dp right margin.
            LayoutParams params = (LayoutParams) vItemLeft.getLayoutParams();
            LayoutParams paramsL = new LayoutParams(params.width, params.height, params.weight);
            paramsL.setMargins(0, 0, -oneDP, 0);
            vItemLeft.setLayoutParams(paramsL);
            // The first child gets the left-tab drawables; middle children keep their own
            // backgrounds and only get the overlap margin.
            updateBackground(getChildAt(0), R.drawable.left_tab_white, R.drawable.left_tab_black);

            //set the margins of the middle children to -1dp on the right side
            for (int i = 1; i < count - 1; i++) {
                View vMiddle = getChildAt(i);
                LayoutParams paramsM = (LayoutParams) vMiddle.getLayoutParams();
                LayoutParams llp = new LayoutParams(paramsM.width, paramsM.height, paramsM.weight);
                llp.setMargins(0, 0, -oneDP, 0);
                vMiddle.setLayoutParams(llp);
            }

            //set the background of the last child
            updateBackground(getChildAt(count - 1), R.drawable.right_tab_white, R.drawable.right_tab_black);

        }
    }

    @SuppressLint("NewApi")
    private void updateBackground(View view, int drawableChecked, int drawableUnchecked) {
        // Each drawable is mutated so its state is separate from other users of the same resource.
        Drawable checked = mResources.getDrawable(drawableChecked).mutate();
        Drawable unchecked = mResources.getDrawable(drawableUnchecked).mutate();

        StateListDrawable stateListDrawable = new StateListDrawable();
        // The unchecked state is added first; StateListDrawable picks the first matching entry,
        // and this entry matches only when the view is not checked.
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, unchecked);
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checked);

        // setBackground exists only from API 16, so older devices fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            /* for api versions >= 16 */
            view.setBackground(stateListDrawable);
        } else {
            /* for api versions < 16 */
            view.setBackgroundDrawable(stateListDrawable);
        }
    }

    /**
     * Children from XML exist only after inflation, so backgrounds and margins are applied here;
     * children added later from code are not styled.
     */
    @Override
    protected void onFinishInflate() {
        // This gets called when the xml layout is inflated
        super.onFinishInflate();

        // Automatically update the segmented control background
        updateBackground();
    }

}
