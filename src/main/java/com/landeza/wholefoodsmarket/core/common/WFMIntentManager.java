/*
 * Opens web pages linked from the app in another app that handles them.
 */
package com.landeza.wholefoodsmarket.core.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the screens of other apps that the app's pages link to.
 */
public final class WFMIntentManager {

    /** The questions and answers about coupons, a web page. */
    static final String COUPONS_FAQ_URL = "https://www.grocer.example/coupons/faq.htm";

    private WFMIntentManager() {
    }

    /**
     * Opens the coupons FAQ page in the browser.
     */
    public static void launchCouponsFAQHtmPage(Activity activity) {
        // ACTION_VIEW with a web URI lets the system pick the app that opens the page, usually a
        // browser.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(COUPONS_FAQ_URL)));
    }
}
