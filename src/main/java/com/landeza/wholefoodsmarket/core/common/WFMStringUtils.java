/*
 * String helpers, including one that adds the width this device needs to an image URL.
 */
package com.landeza.wholefoodsmarket.core.common;

import android.content.Context;

/**
 * String helpers.
 */
public final class WFMStringUtils {

    /** Image widths asked of the image service, in pixels. */
    private static final int PHONE_IMAGE_WIDTH = 320;
    private static final int TABLET_IMAGE_WIDTH = 640;

    private WFMStringUtils() {
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * The image URL with the width this device shows it at (larger on tablets).
     */
    public static String getImageURLBasedOnDeviceType(Context context, String imageUrl) {
        // Null or empty input is returned unchanged, with no width added.
        if (isNullOrEmpty(imageUrl)) {
            return imageUrl;
        }
        int width = WFMUIUtils.isTablet(context) ? TABLET_IMAGE_WIDTH : PHONE_IMAGE_WIDTH;
        // Uses "&" when the URL already has a query. For example, "a.jpg" on a phone becomes
        // "a.jpg?width=320", and "a.jpg?q=1" on a tablet becomes "a.jpg?q=1&width=640".
        return imageUrl + (imageUrl.contains("?") ? "&" : "?") + "width=" + width;
    }
}
