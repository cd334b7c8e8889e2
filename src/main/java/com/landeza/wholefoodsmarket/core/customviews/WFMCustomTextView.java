/*
 * A TextView that draws its text in the Windsor-Hand.otf font from the app's assets whenever it is
 * built on a device. Each of the three constructors repeats the same load-and-set step after the
 * superclass constructor.
 */
package com.landeza.wholefoodsmarket.core.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class WFMCustomTextView extends TextView {
    public WFMCustomTextView(Context context) {
        super(context);

        // isInEditMode() is true in the layout editor preview. There the asset load is skipped and
        // the view renders with the default font.
        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "Windsor-Hand.otf");
            setTypeface(tfacrMedium);
        }
    }

    public WFMCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "Windsor-Hand.otf");
            setTypeface(tfacrMedium);
        }
    }

    public WFMCustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "Windsor-Hand.otf");
            setTypeface(tfacrMedium);
        }

    }
}
