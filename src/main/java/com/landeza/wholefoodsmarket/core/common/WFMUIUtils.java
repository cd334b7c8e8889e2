/*
 * Screen helpers: building a message dialog and telling tablets from phones by screen size.
 */
package com.landeza.wholefoodsmarket.core.common;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen helpers.
 */
public final class WFMUIUtils {

    private WFMUIUtils() {
    }

    /**
     * A message dialog for the user (shown by {@link WFMAlertMessage#show()}).
     */
    public static WFMAlertMessage showErrorMessage(Context context, String message) {
        // Despite the name, this only builds the dialog, with no title; nothing appears until the
        // caller calls show().
        return new WFMAlertMessage(context, null, message);
    }

    /**
     * @return true on a large screen (at least 600 dp on its shorter side)
     */
    public static boolean isTablet(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // smallestScreenWidthDp does not change with rotation, so a device is classed the same way
        // in portrait and landscape.
        return configuration.smallestScreenWidthDp >= 600;
    }
}
