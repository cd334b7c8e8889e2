package com.amazon.mobile.mash.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Describes the device's network for error metrics.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    public static boolean isConnected(final Context context) {
        final NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * @return the active network's type, subtype and state, or "none" without a network
     */
    public static String getNetworkInformation(final Context context) {
        final NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null) {
            return "none";
        }
        return info.getTypeName() + "/" + info.getSubtypeName() + "/" + info.getState();
    }

    /**
     * @return the mobile operator's name, or an empty string when there is none
     */
    public static String getNetworkOperatorName(final Context context) {
        final TelephonyManager telephony =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null ? "" : telephony.getNetworkOperatorName();
    }

    private static NetworkInfo getActiveNetworkInfo(final Context context) {
        final ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity == null ? null : connectivity.getActiveNetworkInfo();
    }
}
