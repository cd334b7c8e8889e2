/*
 * A Button with the same behavior as the other LeagueGothic button views. Each constructor runs
 * the superclass setup and then applies LeagueGothic-Regular.otf from the app's assets.
 */
package com.landeza.wholefoodsmarket.core.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class WFMLegalGothicRegularButtonView extends Button {


    public WFMLegalGothicRegularButtonView(Context context) {
        super(context);
        // The isInEditMode guard makes the layout editor preview skip the asset load and show the
        // default typeface.
        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "LeagueGothic-Regular.otf");
            setTypeface(tfacrMedium);
        }
    }

    public WFMLegalGothicRegularButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "LeagueGothic-Regular.otf");
            setTypeface(tfacrMedium);
        }
    }

    public WFMLegalGothicRegularButtonView(Context context, AttributeSet attrs, int defStyle) {
        // The defStyle value is passed through to Button. The font set afterwards still takes
        // precedence over any typeface from that style.
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "LeagueGothic-Regular.otf");
            setTypeface(tfacrMedium);
        }

    }

}
