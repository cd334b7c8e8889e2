/*
 * A Button that draws its label in lucidana.TTF from the app's assets, applied in each of its
 * three constructors.
 */
package com.landeza.wholefoodsmarket.core.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class WFMLucidanaRegularButton extends Button {

    public WFMLucidanaRegularButton(Context context) {
        super(context);
        // The isInEditMode guard keeps the default font in the layout editor preview. On a device,
        // the asset font replaces any typeface set by XML attributes or the button style.
        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "lucidana.TTF");
            setTypeface(tfacrMedium);
        }
    }

    public WFMLucidanaRegularButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "lucidana.TTF");
            setTypeface(tfacrMedium);
        }
    }

    public WFMLucidanaRegularButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "lucidana.TTF");
            setTypeface(tfacrMedium);
        }

    }

}
