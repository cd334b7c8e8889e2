/*
 * Stateless static helpers for the store screens. They cover the count text, US state name to
 * postal code, dates cut at a separator, the cents of a price, joining non-empty parts, and the
 * device's telephony, keyboard and current location. The state table is filled once in the static
 * block. Most helpers return a fixed value on null input instead of throwing.
 */
package com.landeza.wholefoodsmarket.stores.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.landeza.wholefoodsmarket.stores.fragments.WFMStoreFragment;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers shared by the store screens: counts, addresses, dates and prices as the screens show
 * them, and the device's keyboard, phone and location.
 */
public final class WFMStoreUtils {

    /**
     * US state names (upper case) to their postal codes, District of Columbia included.
     */
    private static final Map<String, String> STATE_CODES = new HashMap<>();

    static {
        // Flat array of name and code pairs: even indexes hold names and the odd index right after
        // each holds that name's code.
        String[] states = {"ALABAMA", "AL", "ALASKA", "AK", "ARIZONA", "AZ", "ARKANSAS", "AR", "CALIFORNIA", "CA",
                "COLORADO", "CO", "CONNECTICUT", "CT", "DELAWARE", "DE", "DISTRICT OF COLUMBIA", "DC", "FLORIDA", "FL",
                "GEORGIA", "GA", "HAWAII", "HI", "IDAHO", "ID", "ILLINOIS", "IL", "INDIANA", "IN", "IOWA", "IA",
                "KANSAS", "KS", "KENTUCKY", "KY", "LOUISIANA", "LA", "MAINE", "ME", "MARYLAND", "MD",
                "MASSACHUSETTS", "MA", "MICHIGAN", "MI", "MINNESOTA", "MN", "MISSISSIPPI", "MS", "MISSOURI", "MO",
                "MONTANA", "MT", "NEBRASKA", "NE", "NEVADA", "NV", "NEW HAMPSHIRE", "NH", "NEW JERSEY", "NJ",
                "NEW MEXICO", "NM", "NEW YORK", "NY", "NORTH CAROLINA", "NC", "NORTH DAKOTA", "ND", "OHIO", "OH",
                "OKLAHOMA", "OK", "OREGON", "OR", "PENNSYLVANIA", "PA", "RHODE ISLAND", "RI", "SOUTH CAROLINA", "SC",
                "SOUTH DAKOTA", "SD", "TENNESSEE", "TN", "TEXAS", "TX", "UTAH", "UT", "VERMONT", "VT",
                "VIRGINIA", "VA", "WASHINGTON", "WA", "WEST VIRGINIA", "WV", "WISCONSIN", "WI", "WYOMING", "WY"};
        // Steps by two, so each name maps to the code that follows it.
        for (int i = 0; i < states.length; i += 2) {
            STATE_CODES.put(states[i], states[i + 1]);
        }
    }

    private WFMStoreUtils() {
    }

    /**
     * The count as the store screens show it: the number, or "EXPLORE" for none.
     */
    public static String getSaleOrEventCountText(int count) {
        // E.g. 3 gives "3", while 0 or any negative count gives EXPLORE.
        return count > 0 ? String.valueOf(count) : WFMStoreConstants.EXPLORE;
    }

    /**
     * True when the device can place phone calls.
     */
    public static boolean isTelephonyEnabled(Context context) {
        // A null context gives false without asking the package manager.
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * The postal code of a US state given by name, e.g. "Texas" gives "TX"; anything else (a code
     * already, a region outside the US, null) is returned as it is.
     */
    public static String getStateCode(String state) {
        if (state == null) {
            return null;
        }
        // Trimmed and upper-cased with Locale.US, so " new york " finds "NEW YORK" and the
        // device's locale cannot change the case mapping.
        String code = STATE_CODES.get(state.trim().toUpperCase(Locale.US));
        // A miss returns the input untouched, untrimmed included.
        return code != null ? code : state;
    }

    /**
     * Hides the soft keyboard from the view that has the focus, if any.
     */
    public static void closeSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            // Called only when some view has the focus, because hiding needs that view's window
            // token.
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * The part of a date-time before the separator, e.g. "2016-03-02T00:00:00" and "T" give
     * "2016-03-02"; null gives "".
     */
    public static String getFormattedDateString(String dateTime, String separator) {
        if (dateTime == null) {
            return "";
        }
        // An empty separator is found at index 0, so it gives "".
        int index = dateTime.indexOf(separator);
        // With no separator found the whole string comes back.
        return index < 0 ? dateTime : dateTime.substring(0, index);
    }

    /**
     * The cents of a price, e.g. 5.49 gives 49 and 5.0 gives 0; null gives 0.
     */
    public static int getMantissa(Float price) {
        if (price == null) {
            return 0;
        }
        // Whole units are dropped, the fraction's sign is removed, and it is rounded to cents:
        // 5.49 gives 49, -5.49 gives 49, and 5.999 rounds to 100, which % 100 turns into 0.
        return Math.round(Math.abs(price - price.intValue()) * 100) % 100;
    }

    /**
     * Joins the parts that are not empty, e.g. "," and {"Austin", "", "TX"} give "Austin,TX".
     */
    public static String joinString(String separator, String[] parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            // TextUtils.isEmpty is true for null too, so null parts are skipped like empty ones.
            if (!TextUtils.isEmpty(part)) {
                // The separator goes only between parts kept, never before the first or after the
                // last.
                if (joined.length() > 0) {
                    joined.append(separator);
                }
                joined.append(part);
            }
        }
        return joined.toString();
    }

    /**
     * The activity's current location as "lat,lng" (the form of the store list's reference
     * point), or "" when the activity has none.
     */
    public static String getCurrentLocationLatLong(Activity activity) {
        // Only an activity that implements the store fragment's listener can supply a location;
        // any other activity, or null, gives "".
        if (activity instanceof WFMStoreFragment.WFMStoreFragmentListener) {
            Location location = ((WFMStoreFragment.WFMStoreFragmentListener) activity).getCurrentLocation();
            if (location != null) {
                // Joins the two doubles as Java prints them, e.g. 30.2672 and -97.7431 give
                // "30.2672,-97.7431".
                return location.getLatitude() + "," + location.getLongitude();
            }
        }
        return "";
    }
}
