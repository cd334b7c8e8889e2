package com.amazon.amazonbundlestoreandroid.ABSNativeModules;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.amazon.amazonbundlestoreandroid.AmazonBundleStore;
import com.amazon.amazonbundlestoreandroid.AmazonBundleStoreUpdateManager;
import com.amazon.amazonbundlestoreandroid.Constants.LoadBundleFrequency;
import com.amazon.amazonbundlestoreandroid.Constants.UpdateFrequency;
import com.amazon.amazonbundlestoreandroid.util.SessionSharedPrefs;
import com.amazon.amazonbundlestoreandroid.util.Utilities;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

public class AmazonBundleStoreModule extends ReactContextBaseJavaModule {

    private final AmazonBundleStoreUpdateManager updateManager;
    /**
     * Shared singleton; the set methods below read the key back through getInstance(), relying on
     * it being this same object.
     */
    private SessionSharedPrefs sessionSharedPrefs = SessionSharedPrefs.getInstance();

    public AmazonBundleStoreModule(ReactApplicationContext reactContext) {
        super(reactContext);
        updateManager = AmazonBundleStoreUpdateManager.getInstance(reactContext);
        // Registers this module with the update manager singleton so update work can reach it, for
        // example through getActivity.
        updateManager.setAmazonBundleStoreModule(this);
    }

    private void setReactNativeInstanceManager() {
        // The instance manager is looked up once; later calls return immediately once it has been
        // set.
        if (AmazonBundleStore.getReactInstanceManager() != null) {
            return;
        }

        Activity activity = getCurrentActivity();
        Utilities.printLog("current activity = " + activity);

        // No activity means no application to reach, so the lookup is retried on a later call.
        if (activity == null) {
            return;
        }

        // Calls getCurrentActivity again instead of using the checked activity, so the result may
        // differ from the one tested for null.
        Application application = getCurrentActivity().getApplication();

        if (application instanceof ReactApplication) {
            ReactNativeHost reactNativeHost = ((ReactApplication) application).getReactNativeHost();

            if (reactNativeHost != null) {
                AmazonBundleStore.setReactInstanceManager(reactNativeHost.getReactInstanceManager());
            }
        }
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // getConstants is used as a hook to capture the React instance manager while an activity
        // may be present.
        setReactNativeInstanceManager();
        final Map<String, Object> constants = new HashMap<>();
        // Bundle version code as stored when these constants are built; it does not change on the
        // JavaScript side after a later update.
        constants.put("bundleVersionCode", sessionSharedPrefs.getBundleVersionCode());
        constants.put("UpdateFrequencyAppStart", UpdateFrequency.APP_START.getValue());
        constants.put("UpdateFrequencyAppResume", UpdateFrequency.APP_RESUME.getValue());
        constants.put("UpdateFrequencyManual", UpdateFrequency.MANUAL.getValue());
        constants.put("LoadBundleFrequencyManual", LoadBundleFrequency.MANUAL.getValue());
        constants.put("LoadBundleFrequencyImmediate", LoadBundleFrequency.IMMEDIATE.getValue());
        constants.put("LoadBundleFrequencyOnAppStart", LoadBundleFrequency.ON_APP_START.getValue());
        constants.put("LoadBundleFrequencyOnAppResume", LoadBundleFrequency.ON_APP_RESUME.getValue());
        return constants;
    }

    /**
     * Set the dynamic environment key
     * This is completely optional and only needed if the developer wants to serve
     * updates to different sets of user base.
     *
     * @param segmentId Segment Id which will be used to download the bundle.
     */
    @ReactMethod
    public void setSegmentId(String segmentId, Promise promise) {
        sessionSharedPrefs.setDynamicEnvironmentKey(segmentId);
        // The reported value is read back after setting, so it shows whatever key the prefs keep,
        // which for an empty id is the restored default.
        String msg = "Amazon Bundle Store Environment Key updated to " + SessionSharedPrefs.getInstance().getEnvironmentKey();
        final String result = TextUtils.isEmpty(segmentId) ? String.format("Restoring environment key to %s since environment key provided is empty", SessionSharedPrefs.getInstance().getEnvironmentKey()) : msg;
        promise.resolve(result);
    }

    /**
     * Set the dynamic environment key
     * This is completely optional and only needed if the developer wants to serve
     * updates to different sets of user base.
     *
     * @param segmentId Segment Id which will be used to download the bundle.
     */
    @Deprecated
    @ReactMethod
    public void setEnvironmentKey(String segmentId, Promise promise) {
        // Same behaviour as setSegmentId, kept under the older name.
        sessionSharedPrefs.setDynamicEnvironmentKey(segmentId);
        String msg = "Amazon Bundle Store Environment Key updated to " + SessionSharedPrefs.getInstance().getEnvironmentKey();
        final String result = TextUtils.isEmpty(segmentId) ? String.format("Restoring environment key to %s since environment key provided is empty", SessionSharedPrefs.getInstance().getEnvironmentKey()) : msg;
        promise.resolve(result);
    }


    /**
     * Set the update frequency
     * This is completely optional and only needed if the developer chooses something other
     * than the default update frequency
     *
     * @param updateFrequencyValue       Update frequency which will be used to check for new updates.
     * @param promise Returns the updateStatus in the form of a string.
     */
    @ReactMethod
    public void setUpdateFrequency(Integer updateFrequencyValue, Promise promise) {
        // getFrequency returns null for unknown values, which leaves the stored setting unchanged
        // and rejects the promise.
        UpdateFrequency updateFrequency = UpdateFrequency.getFrequency(updateFrequencyValue);
        if (updateFrequency != null) {
            sessionSharedPrefs.setUpdateFrequency(updateFrequencyValue);
            promise.resolve("Bundle Update frequency check is updated to " + updateFrequency.toString());
        } else {
            promise.reject("Error: ", "The set update frequency is not valid");
        }
    }

    /**
     * Set the load bundle frequency
     * This is completely optional and only needed if the developer chooses something other
     * than the default load bundle frequency
     *
     * @param loadBundleFrequencyValue       Bundle loading frequency which will be used to decide when to update the bundle.
     * @param promise Returns the loadBundleStatus in the form of a string.
     */
    @ReactMethod
    public void setLoadBundleFrequency(Integer loadBundleFrequencyValue, Promise promise) {
        // An unknown value is rejected without changing the stored load frequency.
        LoadBundleFrequency loadBundleFrequency = LoadBundleFrequency.getLoadBundleFrequency(loadBundleFrequencyValue);
        if (loadBundleFrequency != null) {
            sessionSharedPrefs.setLoadBundleFrequency(loadBundleFrequencyValue);
            promise.resolve("Loading of a Bundle is updated to " + loadBundleFrequency.toString());
        } else {
            promise.reject("Error", "The set value of bundle loading is not valid");
        }
    }

    /**
     * Explicitly calling this method will check for
     * an update for the bundle and returns the current version or the updated version's code updateStatus accordingly.
     */
    @ReactMethod
    public void sync(Promise promise) {
        updateManager.checkForUpdates(promise);
    }

    /**
     * Fetches the build version that was set by the app.
     *
     * @param promise Returns the build version in the form of a string.
     */
    @ReactMethod
    public void getBuildVersion(Promise promise) {
        try {
            // AmazonBundleStore.getBuildVersion throws when no valid build version is set, which
            // turns into a rejection with a fixed message.
            promise.resolve(AmazonBundleStore.getBuildVersion());
        } catch (Exception e) {
            promise.reject("Error", "Valid build version not set with ABS yet");
        }
    }

    public Activity getActivity() {
        return getCurrentActivity();
    }

    @Override
    public String getName() {
        // Module name JavaScript uses to find this native module.
        return "AmazonBundleStore";
    }

}
