/*
 * Static text checks shared by the SOAP calls; WFMRestAsyncTask uses isNullOrEmpty to test
 * cookies, faults and messages.
 */
package com.landeza.wholefoodsmarket.core.responsys;

/**
 * String helpers of the Responsys calls.
 */
public final class WFMResponsysUtils {

    private WFMResponsysUtils() {
    }

    /**
     * Only the letters and digits of the text, e.g. "jane.doe@example.com" becomes
     * "janedoeexamplecom"; used as a contact's customer id. Null stays null.
     */
    public static String stripSpecialCharacters(String text) {
        // Only ASCII letters and digits survive, so accented letters such as é are dropped too.
        return text == null ? null : text.replaceAll("[^A-Za-z0-9]", "");
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
