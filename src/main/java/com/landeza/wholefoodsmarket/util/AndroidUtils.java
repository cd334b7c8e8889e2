/*
 * Gathers stateless static helpers over the Android framework that any class may call. Version
 * strings are built from the app's own PackageInfo, read through getPackageInfo, which turns the
 * impossible missing-package case into an IllegalStateException. The WebView certificate check,
 * the IP address lookup and the cookie helpers each stand alone and share no state.
 */
package com.landeza.wholefoodsmarket.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.landeza.wholefoodsmarket.BuildConfig;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers around the Android framework: network state, app versions, display, cookies and the
 * main thread.
 */
public final class AndroidUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidUtils.class);

    /**
     * WebView 53 builds reject valid certificates once they are some weeks old (certificate
     * transparency), so pages over TLS fail there.
     */
    private static final int WEBVIEW_MAJOR_VERSION_WITH_CERT_ISSUE = 53;
    private static final String SYSTEM_WEBVIEW_PACKAGE = "com.google.android.webview";

    private AndroidUtils() {
    }

    public static boolean hasActiveNetworkConnection(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service, or no active network, both count as offline.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Runs the runnable at once on the main thread, else posts it there.
     */
    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs before this method returns; from any other thread
        // it only runs later, so callers cannot rely on it having run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // A new Handler on each call; runnables posted from one thread run on the main thread
            // in the order they were posted.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static boolean isActivityValid(Activity activity) {
        // null, finishing and destroyed activities all count as invalid, so callers can test once
        // before touching the activity's views or dialogs.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * @return null, for the caller to clear its reference
     */
    public static Dialog dismissIfPresent(Dialog dialog) {
        // A null or already hidden dialog is left alone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        return null;
    }

    public static boolean canHandleIntent(PackageManager packageManager, Intent intent) {
        // Flags of 0 apply no extra filtering to the query; true means at least one activity can
        // take the intent.
        return !packageManager.queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Logs a state that should never occur.
     */
    public static void dCheck(Logger logger, String format, Object... arguments) {
        // Only logs at error level and never throws, so execution continues after the unexpected
        // state.
        logger.error(format, arguments);
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAppVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static String getApplicationVersion(Context context) {
        // Returns the same version name as getAppVersionName.
        return getAppVersionName(context);
    }

    /**
     * Version name and code, e.g. "24.1.0-2401000".
     */
    public static String getAppVersionMetric(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo.versionName + "-" + packageInfo.versionCode;
    }

    /**
     * Version name and build type, e.g. "24.1.0-release".
     */
    public static String getAppVersionStageName(Context context) {
        return getAppVersionName(context) + "-" + BuildConfig.BUILD_TYPE;
    }

    /**
     * Value of the app id cookie: package, version and Android release.
     */
    public static String getAppIdCookie(Context context) {
        // E.g. package "a.b", version "2.0" and Android release "13" give "a.b/2.0/Android/13".
        return getAppPackageName(context) + "/" + getAppVersionName(context) + "/Android/" + Build.VERSION.RELEASE;
    }

    /**
     * The web view's default user agent with the app and its version appended.
     */
    public static String getUserAgent(Context context) {
        // Reads the system WebView's default agent, then appends one "package/version" token after
        // a space.
        return WebSettings.getDefaultUserAgent(context) + " " + getAppPackageName(context) + "/"
                + getAppVersionName(context);
    }

    public static Point getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getDeviceLogicalDPI(Context context) {
        // densityDpi is the density bucket the resources use, e.g. 480 on an xxhdpi device, not
        // the screen's measured density.
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * The device's first IPv4 address outside loopback, or 0.0.0.0 without one.
     */
    public static String getClientIpAddress(Context context) {
        try {
            // Interfaces and their addresses are walked in the order the system reports them, and
            // the first match wins, so a device on two networks returns whichever comes first.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            LOGGER.error("failed to read the network interfaces", e);
        }
        return "0.0.0.0";
    }

    public static boolean doesSystemWebviewHasCertIssue(Context context) {
        PackageInfo webViewPackage;
        // From API 26 the WebView reports its active provider package, which may be null; older
        // releases only offer looking up the fixed system WebView package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webViewPackage = WebView.getCurrentWebViewPackage();
        } else {
            try {
                webViewPackage = context.getPackageManager().getPackageInfo(SYSTEM_WEBVIEW_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // Without that package installed there is no WebView of the affected version.
                return false;
            }
        }
        // An unknown provider or version counts as unaffected.
        if (webViewPackage == null || webViewPackage.versionName == null) {
            return false;
        }
        // Compares the major version with its dot, so "53.0.1" matches while "530.1" and "5.3" do
        // not.
        return webViewPackage.versionName.startsWith(WEBVIEW_MAJOR_VERSION_WITH_CERT_ISSUE + ".");
    }

    public static void setCookies(String domain, String... cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        for (String cookie : cookies) {
            cookieManager.setCookie(domain, cookie);
        }
        // flush writes the cookies to persistent storage now instead of at the cookie manager's
        // own pace.
        cookieManager.flush();
    }

    public static void removeAllCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // A null callback means the caller is not told when the asynchronous removal finishes; the
        // flush follows right after.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /**
     * Starts the launcher activity in a new task and finishes the current one.
     */
    public static void restartApplication(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            // NEW_TASK with CLEAR_TASK clears the app's existing task, so the launcher activity
            // starts at the root of a fresh one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        // The current activity finishes even when no launch intent exists, in which case nothing
        // restarts.
        activity.finish();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always installed
            throw new IllegalStateException(e);
        }
    }
}
