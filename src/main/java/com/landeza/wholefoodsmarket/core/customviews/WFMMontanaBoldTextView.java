/*
 * A TextView that shows its text in Resistenza-Montana-Bold.otf from the app's assets with the
 * BOLD style requested. The font is set in each constructor outside the layout editor preview.
 */
package com.landeza.wholefoodsmarket.core.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class WFMMontanaBoldTextView extends TextView {

    public WFMMontanaBoldTextView(Context context) {
        super(context);

        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "Resistenza-Montana-Bold.otf");
            // Passing Typeface.BOLD makes TextView turn on fake bold in the paint when the loaded
            // typeface does not itself carry the bold style bit. In that case the text may be
            // emboldened further.
            setTypeface(tfacrMedium, Typeface.BOLD);
        }

    }

    public WFMMontanaBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {

            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "Resistenza-Montana-Bold.otf");
            setTypeface(tfacrMedium, Typeface.BOLD);
        }
    }

    public WFMMontanaBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "Resistenza-Montana-Bold.otf");
            setTypeface(tfacrMedium, Typeface.BOLD);

        }

    }

}
