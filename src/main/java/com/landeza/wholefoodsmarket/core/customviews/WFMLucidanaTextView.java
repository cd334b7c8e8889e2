/*
 * A TextView using lucidana.TTF from the app's assets, the same font as the other Lucidana and
 * Lucida Sans views. The font is applied once per constructor, after the superclass setup.
 */
package com.landeza.wholefoodsmarket.core.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class WFMLucidanaTextView extends TextView {

    public WFMLucidanaTextView(Context context) {
        super(context);
        // This step does not run in the layout editor preview, where the text uses the default
        // font.
        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "lucidana.TTF");
            setTypeface(tfacrMedium);
        }

    }

    public WFMLucidanaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {

            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "lucidana.TTF");
            setTypeface(tfacrMedium);
        }
    }

    public WFMLucidanaTextView(Context context, AttributeSet attrs, int defStyle) {
        // The defStyle value goes to TextView, but the font set next still overrides any typeface
        // from that style.
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "lucidana.TTF");
            setTypeface(tfacrMedium);
        }

    }

}
