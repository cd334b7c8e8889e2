/*
 * An EditText with no key handling that sets its typeface to lucidana.TTF from the app's assets.
 * Unlike the Back-key variant, it only changes the font.
 */
package com.landeza.wholefoodsmarket.core.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class WFMLucidanaEditText extends EditText {

    public WFMLucidanaEditText(Context context) {
        super(context);
        // The asset load runs only on a device, not in the layout editor preview. It comes after
        // super(), so it takes precedence over typefaces from XML.
        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "lucidana.TTF");
            setTypeface(tfacrMedium);
        }
    }

    public WFMLucidanaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "lucidana.TTF");
            setTypeface(tfacrMedium);
        }
    }

    public WFMLucidanaEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "lucidana.TTF");
            setTypeface(tfacrMedium);
        }

    }

}
