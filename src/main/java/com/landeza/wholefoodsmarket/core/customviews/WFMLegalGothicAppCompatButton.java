/*
 * An AppCompatButton whose constructors replace the typeface with LeagueGothic-Regular.otf from
 * the app's assets. This happens after the superclass has applied XML attributes and style.
 */
package com.landeza.wholefoodsmarket.core.customviews;

import android.content.Context;
import android.graphics.Typeface;
import androidx.appcompat.widget.AppCompatButton;
import android.util.AttributeSet;

public class WFMLegalGothicAppCompatButton extends AppCompatButton {

    public WFMLegalGothicAppCompatButton(Context context) {
        super(context);

        // This step is skipped in the layout editor preview, which shows the default font. On a
        // device the font file must exist under exactly this name, relative to the root of the
        // assets folder.
        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "LeagueGothic-Regular.otf");
            setTypeface(tfacrMedium);
        }
    }

    public WFMLegalGothicAppCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "LeagueGothic-Regular.otf");
            setTypeface(tfacrMedium);
        }
    }

    public WFMLegalGothicAppCompatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "LeagueGothic-Regular.otf");
            setTypeface(tfacrMedium);
        }
    }

}
