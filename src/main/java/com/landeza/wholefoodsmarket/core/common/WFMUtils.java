/*
 * Stateless helpers for the app's screens. They check network and location state and show the
 * matching alerts; the network alert is rate-limited per tag through timestamps kept in
 * WFMPreferencesUtils. They also filter sales, coupons and events by their dates and format phone
 * numbers, card numbers and styled text. All the date checks go through isBefore, which reads
 * "yyyy-MM-dd" strings and treats any date it cannot read as earlier.
 */
package com.landeza.wholefoodsmarket.core.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.landeza.wholefoodsmarket.core.R;
import com.landeza.wholefoodsmarket.core.database.WFMStoreEventDO;
import com.landeza.wholefoodsmarket.core.fragments.WFMErrorDialog;
import com.landeza.wholefoodsmarket.core.sageapi.model.Sale;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMCouponItem;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMCouponList;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMSales;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers shared by the app's screens: network and location state, the alerts about them, the
 * dates of sales, coupons, events and accepted terms, and text formatting.
 */
public final class WFMUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(WFMUtils.class);

    /** Dates of sales, coupons and accepted terms, e.g. 2015-06-30. */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /** The dates of the current terms and conditions and privacy policy; older acceptances are stale. */
    static final String LATEST_TC_DATE = "2015-01-01";
    /**
     * Checked only by latestPrivacyAccepted, so the privacy policy and the terms can be moved
     * forward independently.
     */
    static final String LATEST_PRIVACY_DATE = "2015-01-01";

    /** The same network alert is not shown again within this time. */
    static final long NETWORK_DIALOG_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);

    /** Events further ahead than this are not listed. */
    static final long EVENT_FUTURE_LIMIT_MS = TimeUnit.DAYS.toMillis(30);

    /** The alert of a device that cannot send text messages. */
    static final String SMS_ERROR_MESSAGE = "Text messages cannot be sent from this device.";

    /** Two prices closer than this are equal. */
    private static final float FLOAT_TOLERANCE = 0.001f;

    private WFMUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Either a missing service or no active network counts as offline.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Tells the user there is no network, in an error dialog under the tag; the same tag's dialog
     * is not shown again while it is up or within a minute of the last time.
     */
    public static void showNetworkErrorDialog(String tag, Context context, FragmentManager fragmentManager) {
        WFMPreferencesUtils preferences = WFMPreferencesUtils.getInstance(context);
        // The last time this tag's alert was shown, or null if it never was; each tag has its own
        // timestamp.
        Long lastShown = preferences.getLastShownTimeForNetworkDialog(tag);
        long now = System.currentTimeMillis();
        // Skips the alert while a dialog with this tag is still attached, or when it was shown
        // less than a minute ago. For example, an alert shown 30 s ago is skipped, and one shown
        // 61 s ago appears again if no dialog with the tag is still up.
        if (fragmentManager.findFragmentByTag(tag) != null
                || (lastShown != null && now - lastShown < NETWORK_DIALOG_INTERVAL_MS)) {
            LOGGER.debug("Network alert {} not shown again", tag);
            return;
        }
        // The time is saved before the dialog is shown, so a second call right after this one is
        // already throttled.
        preferences.saveLastShownTimeForNetworkDialog(tag, now);
        WFMErrorDialog.newInstance(context.getString(R.string.core_network_error_title),
                context.getString(R.string.core_network_error_message)).show(fragmentManager, tag);
    }

    /** Tells the user this device cannot send text messages. */
    public static void showSMSErrorDialog(FragmentManager fragmentManager) {
        // A fixed tag, so this dialog can be found by its fragment tag.
        WFMErrorDialog.newInstance(null, SMS_ERROR_MESSAGE).show(fragmentManager, "SMS_ERROR_ALERT");
    }

    /** Asks the user to turn location on, with a button to the location settings. */
    public static void showLocationAlertDialog(final Context context) {
        // Only the positive button opens the system location settings; Cancel just dismisses the
        // dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.core_location_title)
                .setMessage(R.string.core_location_message)
                .setPositiveButton(R.string.core_settings, (dialog, which) -> context.startActivity(
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static ProgressDialog showProgressDialog(Context context, String message) {
        // Indeterminate, with no title. The caller holds the returned dialog and must dismiss it.
        return ProgressDialog.show(context, null, message, true);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS provider or the network provider being on is enough; a missing service
        // counts as off.
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** @return true when the user has chosen a home store */
    public static boolean isFavoriteSelected(Context context) {
        // A null home store in preferences means none has been chosen.
        return WFMPreferencesUtils.getInstance(context).getHomeStore() != null;
    }

    /** Opens directions from one point to another in the maps app (or the browser). */
    public static void showMapWithDirections(Context context, double fromLatitude, double fromLongitude,
            double toLatitude, double toLongitude) {
        // Locale.US makes the coordinates use a dot as the decimal separator whatever the device
        // language; %f writes six decimals, e.g. 30.267153.
        Uri directions = Uri.parse(String.format(Locale.US, "https://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f",
                fromLatitude, fromLongitude, toLatitude, toLongitude));
        context.startActivity(new Intent(Intent.ACTION_VIEW, directions));
    }

    public static void closeSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus, because there is no window token to hide the
        // keyboard from.
        if (focus != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static int getPixelFromDP(Context context, int dp) {
        // Rounds to the nearest pixel. At density 2.0, 16 dp gives 32 px, and at density 1.5, 15
        // dp gives 22.5, which rounds to 23.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * @return 0 when the two are equal within a thousandth, otherwise like {@link Float#compare}
     */
    public static int compareFloats(float first, float second) {
        // For example, 1.0004 and 1.0 differ by 0.0004, so the result is 0. 1.002 and 1.0 differ
        // by 0.002, so Float.compare returns 1.
        return Math.abs(first - second) < FLOAT_TOLERANCE ? 0 : Float.compare(first, second);
    }

    /** Today as the services write dates, e.g. 2015-06-30. */
    public static String getFormatedDateToday() {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. Uses the
        // device's default time zone, so "today" is the local date.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    /** @return true when the date is that of the current terms and conditions or later */
    public static boolean latestTCAccepted(String acceptedDate) {
        // A null or unreadable acceptance date counts as before the current date, so it reads as
        // not accepted. An acceptance on the exact date counts as accepted.
        return !isBefore(acceptedDate, LATEST_TC_DATE);
    }

    /** @return true when the date is that of the current privacy policy or later */
    public static boolean latestPrivacyAccepted(String acceptedDate) {
        return !isBefore(acceptedDate, LATEST_PRIVACY_DATE);
    }

    /** @return true when the server holds an acceptance as recent as the local one */
    public static boolean isDateAcceptedOnServer(String localDate, String serverDate) {
        // A missing server date is false without any parsing. Equal dates count as held on the
        // server, and an unreadable local date makes isBefore return true, so the result is false.
        return serverDate != null && !serverDate.isEmpty() && !isBefore(serverDate, localDate);
    }

    /** @return true when the sale ended before today */
    public static boolean isSaleExpired(Sale sale) {
        // The comparison is strictly before today, so a sale whose end date is today stays valid
        // all day. An unreadable end date counts as expired.
        return isBefore(sale.getEnd_date(), getFormatedDateToday());
    }

    /** The sales that have not ended. */
    public static List<Sale> getValidSales(WFMSales sales) {
        // Never returns null: null sales, or a null sale list, give an empty list.
        List<Sale> validSales = new ArrayList<>();
        if (sales != null && sales.getSales() != null) {
            for (Sale sale : sales.getSales()) {
                if (!isSaleExpired(sale)) {
                    validSales.add(sale);
                }
            }
        }
        return validSales;
    }

    /** The number of items of the sales that have not ended. */
    public static int getValidSaleItemCount(WFMSales sales) {
        int count = 0;
        for (Sale sale : getValidSales(sales)) {
            // A sale with no item list counts as zero items.
            count += sale.getItems() == null ? 0 : sale.getItems().size();
        }
        return count;
    }

    /** The coupons that have not ended. */
    public static List<WFMCouponItem> getValidCoupons(WFMCouponList coupons) {
        List<WFMCouponItem> validCoupons = new ArrayList<>();
        if (coupons != null && coupons.getCouponItems() != null) {
            for (WFMCouponItem coupon : coupons.getCouponItems()) {
                // Same rule as for sales: a coupon stays valid through its end date, and one with
                // an unreadable end date is dropped.
                if (!isBefore(coupon.getEnd_date(), getFormatedDateToday())) {
                    validCoupons.add(coupon);
                }
            }
        }
        return validCoupons;
    }

    /** @return true when the event (its end in seconds since 1970) is over */
    public static boolean isEventExpired(WFMStoreEventDO event) {
        // Event times are seconds since the epoch, multiplied by 1000 to compare with the clock.
        // An unreadable end gives 0, so the event counts as expired.
        return secondsToMillis(event.end_ts) < System.currentTimeMillis();
    }

    /** @return true when the event starts more than 30 days from now */
    public static boolean isEventExceedingFutureLimit(WFMStoreEventDO event) {
        // An unreadable start gives 0, which is never past the limit, so such an event is not
        // excluded here.
        return secondsToMillis(event.start_ts) > System.currentTimeMillis() + EVENT_FUTURE_LIMIT_MS;
    }

    /** E.g. 5125551234 becomes (512) 555-1234; other numbers stay as they are. */
    public static String formatPhoneNumber(String phoneNumber) {
        // Strips everything but digits, so "+1 (512) 555-1234" becomes "15125551234". A null
        // number becomes an empty string here and is returned as null below.
        String digits = phoneNumber == null ? "" : phoneNumber.replaceAll("\\D", "");
        // Drops a leading country code 1 from 11 digits, leaving the 10-digit number to format.
        if (digits.length() == 11 && digits.startsWith("1")) {
            digits = digits.substring(1);
        }
        // Anything that is not 10 digits after that step, e.g. "12345", is returned exactly as
        // given.
        if (digits.length() != 10) {
            return phoneNumber;
        }
        return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
    }

    /** The affinity number in groups of four digits, e.g. 12345678901 becomes 1234 5678 901. */
    public static String formatAffinyNumber(String affinityNumber) {
        if (affinityNumber == null) {
            return null;
        }
        StringBuilder formatted = new StringBuilder();
        // Steps through the number four characters at a time; the last group takes whatever is
        // left.
        for (int i = 0; i < affinityNumber.length(); i += 4) {
            // The space goes before every group except the first, so "12345678" gives "1234 5678"
            // with no trailing space, and an empty number gives "".
            if (formatted.length() > 0) {
                formatted.append(' ');
            }
            formatted.append(affinityNumber, i, Math.min(i + 4, affinityNumber.length()));
        }
        return formatted.toString();
    }

    /** The text of an HTML snippet, without tags or surrounding white space. */
    public static String trimHtmlString(String html) {
        // Html.fromHtml drops the tags and turns entities into text; a null snippet gives "".
        return html == null ? "" : Html.fromHtml(html).toString().trim();
    }

    /**
     * The text with its first occurrence of the part underlined, in the colour and size (in dp).
     */
    public static SpannableString getUnderlinedSpannableString(String text, String part, int color, float size) {
        SpannableString spannable = new SpannableString(text);
        // Only the first occurrence is styled. When the part is not in the text, the text is
        // returned with no styling.
        int start = text.indexOf(part);
        if (start >= 0) {
            style(spannable, start, start + part.length(), color, size);
        }
        return spannable;
    }

    /** The whole text underlined, in the colour and size (in dp). */
    public static SpannableString getUnderlinedSpannableString(String text, int color, float size) {
        // Uses the whole text as the part, which always matches at index 0.
        return getUnderlinedSpannableString(text, text, color, size);
    }

    /** Shows the text in the view with its first occurrence of the part underlined, coloured and sized. */
    public static void underlineSubString(String text, String part, TextView view, int color, float size) {
        view.setText(getUnderlinedSpannableString(text, part, color, size));
    }

    private static void style(SpannableString spannable, int start, int end, int color, float size) {
        spannable.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // true makes the size density-independent. The float is rounded, so 14.6 becomes a 15 dp
        // span.
        spannable.setSpan(new AbsoluteSizeSpan(Math.round(size), true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** Whether the first date is before the second; a date that cannot be read counts as before. */
    private static boolean isBefore(String date, String other) {
        // A fresh formatter on each call for the same thread-safety reason as above.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        try {
            // Strictly before, so equal dates give false. Parsing a null date throws the
            // NullPointerException caught below.
            return format.parse(date).before(format.parse(other));
        } catch (ParseException | NullPointerException e) {
            LOGGER.debug("Unreadable date {} or {}", date, other);
            // Any date that cannot be read counts as earlier. This is why unreadable end dates
            // read as expired and unreadable acceptance dates read as not accepted.
            return true;
        }
    }

    private static long secondsToMillis(String seconds) {
        try {
            // TimeUnit saturates at Long.MAX_VALUE instead of overflowing on a huge number of
            // seconds.
            return TimeUnit.SECONDS.toMillis(Long.parseLong(seconds));
        } catch (NumberFormatException e) {
            // Long.parseLong throws this for null as well as for non-numeric text, so both give 0.
            return 0L;
        }
    }
}
