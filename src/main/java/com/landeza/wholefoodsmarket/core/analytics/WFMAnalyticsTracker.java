package com.landeza.wholefoodsmarket.core.analytics;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tagmanager.TagManager;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainManager;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUtil;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMStore;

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
        com.google.android.gms.tagmanager.DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        dataLayer.push(com.google.android.gms.tagmanager.DataLayer.mapOf(
                "event", com.google.android.gms.tagmanager.DataLayer.OBJECT_NOT_PRESENT,
                EVENT_KEY_CATEGORY, com.google.android.gms.tagmanager.DataLayer.OBJECT_NOT_PRESENT,
                EVENT_KEY_LABEL, com.google.android.gms.tagmanager.DataLayer.OBJECT_NOT_PRESENT,
                EVENT_KEY_ACTION, com.google.android.gms.tagmanager.DataLayer.OBJECT_NOT_PRESENT,
                "valueKey", com.google.android.gms.tagmanager.DataLayer.OBJECT_NOT_PRESENT,
                FIELD_JANRAIN_ID, com.google.android.gms.tagmanager.DataLayer.OBJECT_NOT_PRESENT,
                SELECTED_STORE_DIMENSION, com.google.android.gms.tagmanager.DataLayer.OBJECT_NOT_PRESENT,
                CONTENT_DETAIL_DIMENSION, com.google.android.gms.tagmanager.DataLayer.OBJECT_NOT_PRESENT,
                GPS_ENABLED_DIMENSION, com.google.android.gms.tagmanager.DataLayer.OBJECT_NOT_PRESENT,
                SCREEN_NAME, com.google.android.gms.tagmanager.DataLayer.OBJECT_NOT_PRESENT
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
            return janRainManager.getUserSignInStatus().getAccessToken();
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
        Thread analyticsLoadTimeTrackerThread = new Thread(new AppLoadEventPush(context,loadTime));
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
        Thread analyticsTrackerThread = new Thread(new CustomEventPush(context,action, category, label, value));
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
        Thread analyticsTrackerThread = new Thread(new OpenScreenEventPush(contextActivity,metaData));
        analyticsTrackerThread.start();
    }
    /**
     * Pushes one event to the data layer, then cleans it.
     */
    abstract static class DataLayerPush implements Runnable {
        private final Context context;

        DataLayerPush(Context context) {
            this.context = context;
        }

        abstract java.util.Map<String, Object> event();

        @Override
        public void run() {
            TagManager.getInstance(context).getDataLayer().push(event());
            cleanDataLayer(context);
        }
    }

    /**
     * One open-screen event: the screen's metadata, with the signed-in user's token under the
     * JanRain id key and the home store's tlc under the store selection key when the metadata
     * asks for them.
     */
    static class OpenScreenEventPush extends DataLayerPush {
        private final Activity activity;
        private final WFMScreenMetaData metaData;

        OpenScreenEventPush(Activity activity, WFMScreenMetaData metaData) {
            super(activity);
            this.activity = activity;
            this.metaData = metaData;
        }

        @Override
        java.util.Map<String, Object> event() {
            java.util.Map<String, Object> event = new java.util.HashMap<>(metaData.getScreenMetaData());
            event.put("event", EVENT_OPEN_SCREEN);
            if (event.containsKey(FIELD_JANRAIN_ID)) {
                event.put(FIELD_JANRAIN_ID, getAccessToken(activity));
            }
            if (event.containsKey(SELECTED_STORE_DIMENSION)) {
                WFMStore store = WFMPreferencesUtils.getInstance(activity).getHomeStore();
                event.put(SELECTED_STORE_DIMENSION, store == null ? null : store.getTlc());
            }
            return event;
        }
    }

    /**
     * One custom event: category, action, label and, when given, a value.
     */
    static class CustomEventPush extends DataLayerPush {
        private final String action;
        private final String category;
        private final String label;
        private final String value;

        CustomEventPush(Context context, String action, String category, String label, String value) {
            super(context);
            this.action = action;
            this.category = category;
            this.label = label;
            this.value = value;
        }

        @Override
        java.util.Map<String, Object> event() {
            java.util.Map<String, Object> event = com.google.android.gms.tagmanager.DataLayer.mapOf(
                    "event", EVENT_CUSTOM,
                    EVENT_KEY_CATEGORY, category,
                    EVENT_KEY_ACTION, action,
                    EVENT_KEY_LABEL, label);
            if (value != null) {
                event.put("valueKey", value);
            }
            return event;
        }
    }

    /**
     * The app load time event.
     */
    static class AppLoadEventPush extends DataLayerPush {
        private final long loadTime;

        AppLoadEventPush(Context context, long loadTime) {
            super(context);
            this.loadTime = loadTime;
        }

        @Override
        java.util.Map<String, Object> event() {
            return com.google.android.gms.tagmanager.DataLayer.mapOf("event", EVENT_APP_LOAD, EVENT_APP_LOAD, loadTime);
        }
    }
}
