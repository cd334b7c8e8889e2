/*
 * Holds one static check of typed text and cannot be instantiated.
 */
package com.landeza.wholefoodsmarket.core.common;

/**
 * Checks of what the user typed.
 */
public final class WFMValidationUtil {

    private WFMValidationUtil() {
    }

    /**
     * @return true when the text holds something other than white space
     */
    public static boolean checkNullAndEmpty(String text) {
        // trim drops leading and trailing characters up to the space, so null, "" and " \t " all
        // give false.
        return text != null && !text.trim().isEmpty();
    }
}
