package com.landeza.wholefoodsmarket.application.model;

import android.graphics.drawable.Drawable;

/**
 * This is a special diet object
 */
public class WFMSpecialDietVO {

    /**
     * Drawable for the diet
     */
    Drawable mDrawable;

    /**
     * Color code used for this drawable
     */
    String mStrColorCode;

    /**
     * This will return the color code used in drawable
     *
     * @return colorCode
     */
    public String getColorCode() {
        // Returns null until setColorCode is called; the string is not parsed or checked here.
        return mStrColorCode;
    }

    /**
     * This will return the drawable for the Special Diet
     *
     * @return mDrawable
     */
    public Drawable getDrawable() {
        return mDrawable;
    }

    /**
     * Set the colorCode that used for this drawable
     *
     * @param strColor
     */
    public void setColorCode(String strColor) {
        // Stored as given, with no format check.
        mStrColorCode = strColor;
    }

    /**
     * Set the drawble for the drawable
     *
     * @param drawable
     */
    public void setDrawable(Drawable drawable) {
        // Keeps a reference to the drawable, so the same instance may be shared with whoever
        // passed it in.
        mDrawable = drawable;
    }
}
