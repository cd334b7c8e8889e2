package com.landeza.wholefoodsmarket.core.analytics;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.d.f;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainManager;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUtil;

public class WFMAnalyticsTracker {

    final static String TAG = WFMAnalyticsTracker.class.getSimpleName();
    /**
     * Never assigned in this class, so it stays null unless some other class in the package sets
     * it.
     */
    static Activity mContextActivity;
    public static String SCREEN_NAME = "screenName";
    public static String EVENT_OPEN_SCREEN = "openScreen";
    public static String GPS_ENABLED_DIMENSION = "gpsEnabledDimension";
    public static String SECTION_DIMENSION = "sectionNameDimension";
    public static String SELECTED_STORE_DIMENSION = "storeSelectionDimension";
    public static String CONTENT_DETAIL_DIMENSION = "contentDetailDimension";
    public static String FIELD_JANRAIN_ID = "janRainId";
    public static String EVENT_KEY_ACTION = "actionKey";
    public static String EVENT_KEY_LABEL = "labelKey";
    public static String EVENT_KEY_CATEGORY = "categoryKey";
    public static String EVENT_CUSTOM = "fireGaEvent";
    public static String EVENT_APP_LOAD = "appLoadTime";
    /**
     * Never written in this class, so it stays empty unless some other class in the package sets
     * it.
     */
    public static String mAccessToken = "";
    public static String BACKSLASH = "/";

    private WFMAnalyticsTracker() {
    }

    /**
     * To clean datalayer by marking the event, dimension and screen keys as not present.
     * @param context - reference to the Application context
     */
    static void cleanDataLayer(Context context) {
        // Every tracked key is set to the data layer's removal marker, so values from one push do
        // not leak into the next.
        com.google.android.gms.d.c dataLayer = f.a(context).a();
        dataLayer.a(com.google.android.gms.d.c.a(
                "event", com.google.android.gms.d.c.a,
                EVENT_KEY_CATEGORY, com.google.android.gms.d.c.a,
                EVENT_KEY_LABEL, com.google.android.gms.d.c.a,
                EVENT_KEY_ACTION, com.google.android.gms.d.c.a,
                FIELD_JANRAIN_ID, com.google.android.gms.d.c.a,
                SELECTED_STORE_DIMENSION, com.google.android.gms.d.c.a,
                CONTENT_DETAIL_DIMENSION, com.google.android.gms.d.c.a,
                GPS_ENABLED_DIMENSION, com.google.android.gms.d.c.a,
                SCREEN_NAME, com.google.android.gms.d.c.a
        ));
    }

    /**
     * Enables logging for debugging purposes.
     * <p/>
     * <B>Note</B>: Please turn off logging in production
     *
     * @param enable - true if you want to see logging.
     */
    public static void enableVerboseLogging(Context context, boolean enable) {
        WFMAnalyticsManager.getInstance(context).enableVerboseLogging(enable);
    }

    /**
     * Helper method to check if user is signed in or not.
     * @param activityContext Activity reference
     * @return gets janrain token of the signed in user, or an empty string otherwise.
     */
    static String getAccessToken(Activity activityContext) {
        // Signed-out users get an empty string rather than null, so callers can push the value
        // without checking it.
        if (WFMJanRainUtil.isUserSignedIn()) {
            // A new manager is built on each call, and it is tied to the activity passed in.
            WFMJanRainManager janRainManager = new WFMJanRainManager(activityContext);
            return janRainManager.getUserSignInStatus().a();
        }
        return "";
    }

    /**
     * <b>Pushes app load time parameter. The thread is started
     * differently to make it a background operation.</b>
     * <p/>
     *
     * @param loadTime - App load time parameter.
     */
    public static void pushAppLoadTime(Context context,long loadTime) {
        // Each call starts a separate unpooled thread, so pushes from different calls may reach
        // the data layer in any order.
        Thread analyticsLoadTimeTrackerThread = new Thread(new d(context,loadTime));
        analyticsLoadTimeTrackerThread.start();
    }

    /**
     * <b>pushCustomEvent(Context context, String category, String action, String label) method can be used to push custom event which does not have a value associated to the event.</b>
     * <P>
     *
     * @param category - Event category to be sent to GTM. This is mandatory field.
     * @param action - Event action to be sent to GTM. This is mandatory field.
     * @param label - Event label to be sent to GTM. This is mandatory field.
     */
    @Deprecated
    public static void pushCustomEvent(Context context,String category, String action, String label) {
        // A null value marks the event as carrying no value.
        pushCustomEvent(context,category, action, label, null);
    }

    /**
     * <b>Pushes custom event. The thread is started
     * differently to make it a background operation.</b>
     * <p/>
     *
     * @param category -Event category to be sent to GA. This is mandatory field.
     * @param action   -Event action to be sent to GA. This is mandatory field.
     * @param label    - Event label to be sent to GA. This is mandatory field.
     * @param value    -Event value to be sent to GA. This is optional field.
     */
    public static void pushCustomEvent(Context context,String category, String action, String label, String value) {
        // The runnable takes action before category, which is the reverse of this method's
        // parameter order.
        Thread analyticsTrackerThread = new Thread(new c(context,action, category, label, value));
        analyticsTrackerThread.start();
    }

    /**
     * <b> This method is used to track screen events on a background thread.</b>
     *
     * @param contextActivity - Activity reference
     * @param metaData Screen specific metadata
     */
    public static void pushOpenScreenEvent(final Activity contextActivity, WFMScreenMetaData metaData) {
        // The activity is handed to a background thread and stays reachable until that thread
        // finishes.
        Thread analyticsTrackerThread = new Thread(new b_2(contextActivity,metaData));
        analyticsTrackerThread.start();
    }
}
