/*
 * A TextView that replaces its typeface with lucidana.TTF from the app's assets in each
 * constructor. This happens after the superclass has applied attributes and style.
 */
package com.landeza.wholefoodsmarket.core.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class WFMLucidaSansRegularTextView extends TextView {

    public WFMLucidaSansRegularTextView(Context context) {
        super(context);
        // In the layout editor preview isInEditMode() is true, so the asset load is skipped and
        // the default font is shown.
        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "lucidana.TTF");
            setTypeface(tfacrMedium);
        }
    }

    public WFMLucidaSansRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "lucidana.TTF");
            setTypeface(tfacrMedium);
        }
    }

    public WFMLucidaSansRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "lucidana.TTF");
            setTypeface(tfacrMedium);
        }

    }
}
