/*
 * Static helpers used by the rest of the code: debug-gated logging, stream and URL handling,
 * network inspection, metric attributes, local broadcasts and version-string parsing. The logging
 * methods and addCommonAttributes read SessionSharedPrefs.getInstance(), so
 * SessionSharedPrefs.setInstance must run before them, or they throw NullPointerException. The
 * class keeps no state of its own, and stripVersionName and getSDKMajorVersion both extract text
 * through getMatchedString.
 */
package com.amazon.amazonbundlestoreandroid.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utilities
{
    /**
     * Size of each read in convertToByteArray.
     */
    private static final int BUF_SIZE = 4096;

    public static void printLog(String message)
    {
        printLog("AmazonBundleStore", message);
    }

    public static void printLog(String tag, String message)
    {
        // When debug logging is on, a null message throws NullPointerException at length().
        if (SessionSharedPrefs.getInstance().shouldRunInDebug()) {
            if (message.length() < 3000) {
                Log.i(tag, message);
            } else {
                // Long messages are logged in chunks of 3000 characters
                int messageLength = message.length();
                // Example: a 7000-character message logs [0,3000), [3000,6000) and [6000,7000),
                // and the min keeps the last end in bounds. A message of exactly 3000 characters
                // takes this branch and logs once.
                for (int i = 0; i < messageLength; i += 3000) {
                    int maxLength = i + 3000;
                    Log.i(tag, message.substring(i, maxLength < messageLength ? maxLength : messageLength));
                }
            }
        }
    }

    public static void printError(String message, Throwable throwable)
    {
        printError("AmazonBundleStore", message, throwable);
    }

    public static void printError(String tag, String message, Throwable throwable) {
        if (SessionSharedPrefs.getInstance().shouldRunInDebug()) {
            // Message and stack trace go out as two separate error entries under the same tag.
            Log.e(tag, message);
            Log.e(tag, Log.getStackTraceString(throwable));
        }
    }

    public static void closeQuietly(Closeable stream)
    {
        // Accepts null and swallows any IOException from close, so it never throws from a finally
        // block.
        try
        {
            if (stream != null) {
                stream.close();
            }
        }
        catch (IOException localIOException) {}
    }

    public static String getBaseUrl(String urlString)
    {
        Uri url = Uri.parse(urlString);
        if (url != null) {
            String scheme = url.getScheme();
            String authority = url.getHost();
            String endPoint = url.getPath();

            // For a string without a scheme or host, those parts are null and are joined in as the
            // text null.
            return scheme + "://" + authority + endPoint;
        }
        return "";
    }

    public static boolean isNetworkConnected(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // false when there is no active network or it is not connected yet.
            return (activeNetwork != null) && (activeNetwork.isConnected());
        }

        return false;
    }

    public static String getNetworkType(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null)
        {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if (activeNetwork != null)
            {
                // Only mobile connections are broken down by generation; any other type returns
                // the platform's type name.
                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                {
                    TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

                    if (tm != null)
                    {
                        // Each listed radio type maps to a generation label; any type not listed
                        // yields Unknown.
                        switch (tm.getNetworkType())
                        {
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                                return "2G";
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                                return "3G";
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                return "4G";
                            default:
                                return "Unknown";
                        }

                    }
                    else
                    {
                        // A mobile connection with no TelephonyManager reports NO_NETWORK, the
                        // same label as having no connection.
                        return "NO_NETWORK";
                    }
                }
                return activeNetwork.getTypeName();
            }
        }
        // Reached when the connectivity service or the active network is absent.
        return "NO_NETWORK";
    }

    /**
     * Adds shared fields to the caller's map in place and returns that same map, overwriting
     * entries under these keys. AppVersion and EnvId may be null, and BundleVersion is -1 when no
     * code was stored.
     */
    public static Map<String, Object> addCommonAttributes(Map<String, Object> attributes)
    {
        SessionSharedPrefs prefs = SessionSharedPrefs.getInstance();
        attributes.put("AppVersion", prefs.getAppVersion());
        attributes.put("BundleId", prefs.getCurrentBundleId());
        attributes.put("AppId", prefs.getApplicationId());
        attributes.put("EnvId", prefs.getEnvironmentKey());
        attributes.put("BundleVersion", Integer.valueOf(prefs.getBundleVersionCode()));
        attributes.put("Bucket", prefs.getBucket());
        attributes.put("DeviceId", prefs.getDeviceId());
        attributes.put("OsVersion", Integer.valueOf(Build.VERSION.SDK_INT));
        attributes.put("Platform", "Android");
        return attributes;
    }

    public static void sendLocalBroadcast(Context context, String action, Bundle data)
    {
        // Delivered only to receivers registered with LocalBroadcastManager in this process, not
        // system-wide.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(action);
        intent.putExtras(data);
        broadcastManager.sendBroadcast(intent);
    }

    public static byte[] convertToByteArray(InputStream inputStream)
            throws IOException
    {
        // A null stream fails at once here instead of inside the read loop.
        if (inputStream == null) {
            throw new NullPointerException();
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buf = new byte[BUF_SIZE];
        int len;
        // Reads until end of stream, at most 4096 bytes per read, and leaves the stream open for
        // the caller to close. For example, 10000 bytes take at least three reads before -1.
        while ((len = inputStream.read(buf)) != -1) {
            outputStream.write(buf, 0, len);
        }
        return outputStream.toByteArray();
    }

    public static String stripVersionName(String versionName)
            throws Exception
    {
        if (!versionName.matches("^([0-9]+\\.[0-9]+\\.[0-9]+)(\\..*|(?!.))")) {
            throw new Exception("Version name does not start with Semver version");
        }
        String strippedVersionName = getMatchedString(versionName, "^([0-9]+\\.[0-9]+\\.[0-9]+)");
        if (!TextUtils.isEmpty(strippedVersionName)) {
            return strippedVersionName;
        }
        throw new Exception("Version name does not start with Semver version");
    }

    // Random bucket number in the range 0-99
    public static String getBucket()
    {
        // For example, 0.427 times 100 truncates to "42", and 0.9999 gives "99".
        return "" + (int) (Math.random() * 100.0);
    }

    public static String getSDKMajorVersion() {
        // Takes the first two dot-separated numbers of the literal, here 1.1; the 2.0 fallback
        // applies only when the literal does not start with two such numbers.
        String sdkMajorVersion = getMatchedString("1.1.1495.0", "^([0-9]+\\.[0-9]+)");
        return TextUtils.isEmpty(sdkMajorVersion) ? "2.0" : sdkMajorVersion;
    }

    /**
     * Returns capture group 1 of the first match, or null when nothing matches. The pattern must
     * define group 1, and it is compiled again on every call.
     */
    public static String getMatchedString(String stringToMatch, String pattern)
    {
        Matcher versionMatcher = Pattern.compile(pattern).matcher(stringToMatch);
        String versionName = null;
        if (versionMatcher.find()) {
            versionName = versionMatcher.group(1);
        }
        return versionName;
    }
}
