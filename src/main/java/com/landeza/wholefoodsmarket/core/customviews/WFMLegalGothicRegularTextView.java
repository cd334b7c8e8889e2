/*
 * A TextView whose three constructors apply LeagueGothic-Regular.otf from the app's assets after
 * the superclass has read its XML attributes. As a result, the asset font overrides any fontFamily
 * or typeface set in the layout or style.
 */
package com.landeza.wholefoodsmarket.core.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class WFMLegalGothicRegularTextView extends TextView {

    public WFMLegalGothicRegularTextView(Context context) {
        super(context);
        // This step is skipped in the layout editor preview, which therefore shows the default
        // font instead.
        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "LeagueGothic-Regular.otf");
            setTypeface(tfacrMedium);
        }
    }

    public WFMLegalGothicRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "LeagueGothic-Regular.otf");
            setTypeface(tfacrMedium);
        }
    }

    public WFMLegalGothicRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "LeagueGothic-Regular.otf");
            setTypeface(tfacrMedium);
        }

    }
}
