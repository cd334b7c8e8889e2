/*
 * A TextView that loads the same Resistenza-Montana-Bold.otf asset as the bold variant. It sets
 * the font with the one-argument setTypeface, so this call requests no extra style.
 */
package com.landeza.wholefoodsmarket.core.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class WFMMontanaRegularTextView extends TextView {

    public WFMMontanaRegularTextView(Context context) {
        super(context);
        // This step is skipped in the layout editor preview, which shows the default font instead.
        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "Resistenza-Montana-Bold.otf");
            setTypeface(tfacrMedium);
        }
    }

    public WFMMontanaRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {

            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "Resistenza-Montana-Bold.otf");
            setTypeface(tfacrMedium);
        }
    }

    /**
     * The three constructors differ only in which superclass constructor they call. The font step
     * after each one is identical.
     */
    public WFMMontanaRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {

            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "Resistenza-Montana-Bold.otf");
            setTypeface(tfacrMedium);
        }

    }

}
