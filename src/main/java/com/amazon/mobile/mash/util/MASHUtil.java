package com.amazon.mobile.mash.util;

import android.net.Uri;

/**
 * Small helpers for MASH web views.
 */
public final class MASHUtil {

    private MASHUtil() {
    }

    /**
     * @return true if the URI is loaded over https
     */
    public static boolean isSecureConnection(final Uri uri) {
        return "https".equalsIgnoreCase(uri.getScheme());
    }
}
