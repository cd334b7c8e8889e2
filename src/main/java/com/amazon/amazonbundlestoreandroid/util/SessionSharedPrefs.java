/*
 * Persists settings and bundle bookkeeping in one private SharedPreferences file, with a typed
 * getter and setter per key. setInstance must run before getInstance returns anything but null,
 * and other code, such as the logging helpers in Utilities, reads through getInstance. Every
 * setter writes through one shared Editor and commits at once, so each value is on disk when the
 * setter returns. Getters return fixed defaults for keys never written. A few methods combine
 * keys: the environment key lookup, and the retry counter tied to the last failed bundle id.
 */
package com.amazon.amazonbundlestoreandroid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.amazon.amazonbundlestoreandroid.Constants.LoadBundleFrequency;
import com.amazon.amazonbundlestoreandroid.Constants.UpdateFrequency;

public class SessionSharedPrefs
{
    /**
     * Key names inside the preference file; renaming one leaves values saved under the old name
     * unreadable, and the getters then fall back to their defaults.
     */
    private static final String APP_VERSION = "AppVersion";
    private static final String BUNDLE_VERSION_CODE = "bundleVersionCode";
    private static final String SHOW_PROGRESS = "showProgress";
    private static final String UPDATE_FREQUENCY = "updateFrequency";
    private static final String BUNDLE_UPDATE_MESSAGE = "bundleUpdateMessage";
    private static final String PREF_FILENAME = "com.amazon.amazonbundlestoreandroid";
    private static final String ENVIRONMENT_KEY = "EnvironmentKey";
    private static final String DYNAMIC_ENVIRONMENT_KEY = "dynamicEnvironmentKey";
    private static final String CERTIFICATE_URL = "certificateUrl";
    private static final String APP_ID = "applicationId";
    private static final String CURRENT_BUNDLE_ID = "currentBundleId";
    private static final String PREVIOUS_FAILED_BUNDLE_ID = "previousFailedBundleId";
    private static final String PREVIOUS_STABLE_BUNDLE_ID = "previousStableBundleId";
    private static final String PERMANENTLY_FAILED_BUNDLE_ID = "permanentlyFailedBundleId";
    private static final String PREVIOUS_STABLE_BUNDLE_VERSION_CODE = "previousStableBundleVersionCode";
    private static final String DEFAULT_BUNDLE_FILE_NAME = "defaultBundleFileName";
    private static final String SHOULD_ADD = "shouldAdd";
    private static final String LAST_UPDATE_TIME_STAMP = "lastUpdateTimeStamp";
    private static final String BUCKET = "bucket";
    private static final String SHOULD_LOAD_BUNDLE = "shouldLoadBundle";
    private static final String FIRST_REQUEST = "firstRequest";
    private static final String LOAD_BUNDLE_FREQUENCY = "loadBundleFrequency";
    private static final String NO_OF_RETRIES = "noOfRetries";
    private static final String DEVICE_ID = "deviceId";
    private static final String USING_DCM = "usingDCM";
    private static final String USER_ID = "userId";
    private static final String LOAD_BUNDLE_ID = "loadBundleId";
    private static final String BUNDLE_CONSTRUCTION_COMPLETE = "bundleConstructionComplete";
    private static final String TRACK_METRICS = "trackMetrics";
    private static final String RUN_IN_DEBUG = "runInDebug";
    private static final String CURRENT_BUILD_VERSION = "currentBuildVersion";
    private static final String LOAD_BUILD_VERSION = "loadBuildVersion";
    private static final String PREVIOUS_STABLE_BUILD_VERSION = "previousStableBuildVersion";
    /**
     * Process-wide instance: null until setInstance runs, and replaced by each later call.
     */
    private static SessionSharedPrefs sessionSharedPrefs;
    private final SharedPreferences pref;
    /**
     * One editor reused by every setter; each setter commits right after its put, so no change
     * stays pending between calls.
     */
    private final SharedPreferences.Editor editor;

    private SessionSharedPrefs(Context context)
    {
        // Context.MODE_PRIVATE keeps the file readable only by this app.
        this.pref = context.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
        this.editor = this.pref.edit();
        this.editor.apply();
    }

    /**
     * Returns null if setInstance has not been called yet, so callers must initialize first.
     */
    public static SessionSharedPrefs getInstance() {
        return sessionSharedPrefs;
    }

    /**
     * Each call builds a new instance on the given context's preference file; older references
     * still read and write that same file.
     */
    public static void setInstance(Context context) { sessionSharedPrefs = new SessionSharedPrefs(context); }

    public String getUserId()
    {
        return this.pref.getString(USER_ID, "");
    }

    public void setUserId(String userId)
    {
        this.editor.putString(USER_ID, userId);
        // commit() writes synchronously on the calling thread; every setter below follows this
        // put-then-commit pattern.
        this.editor.commit();
    }

    public String getApplicationId()
    {
        return this.pref.getString(APP_ID, "");
    }

    public void setApplicationId(String applicationId)
    {
        this.editor.putString(APP_ID, applicationId);
        this.editor.commit();
    }

    public String getCurrentBundleId()
    {
        // With no stored id the literal DefaultBundle is returned; getLoadBundleId uses the same
        // default.
        return this.pref.getString(CURRENT_BUNDLE_ID, "DefaultBundle");
    }

    public void setCurrentBundleId(String currentBundleId)
    {
        this.editor.putString(CURRENT_BUNDLE_ID, currentBundleId);
        this.editor.commit();
    }

    public String getDefaultBundleFileName()
    {
        return this.pref.getString(DEFAULT_BUNDLE_FILE_NAME, "index.android.bundle");
    }

    public void setDefaultBundleFileName(String defaultBundleFileName)
    {
        this.editor.putString(DEFAULT_BUNDLE_FILE_NAME, defaultBundleFileName);
        this.editor.commit();
    }

    public int getBundleVersionCode()
    {
        // -1 comes back when no version code was ever stored, so any stored code of 0 or more can
        // be told apart from unset.
        return this.pref.getInt(BUNDLE_VERSION_CODE, -1);
    }

    public void setBundleVersionCode(int versionCode)
    {
        this.editor.putInt(BUNDLE_VERSION_CODE, versionCode);
        this.editor.commit();
    }

    public boolean getShouldAdd()
    {
        return this.pref.getBoolean(SHOULD_ADD, false);
    }

    public void setShouldAdd(boolean shouldAdd)
    {
        this.editor.putBoolean(SHOULD_ADD, shouldAdd);
        this.editor.commit();
    }

    public long getLastUpdateTimeStamp()
    {
        // 0 when no update time was stored.
        return this.pref.getLong(LAST_UPDATE_TIME_STAMP, 0);
    }

    public void setLastUpdateTimeStamp(long lastUpdateTimeStamp)
    {
        this.editor.putLong(LAST_UPDATE_TIME_STAMP, lastUpdateTimeStamp);
        this.editor.commit();
    }

    public String getBundleUpdateMessage()
    {
        return this.pref.getString(BUNDLE_UPDATE_MESSAGE, "A new app update is available! Would you like to install?");
    }

    public void setBundleUpdateMessage(String bundleUpdateMessage)
    {
        this.editor.putString(BUNDLE_UPDATE_MESSAGE, bundleUpdateMessage);
        this.editor.commit();
    }

    public UpdateFrequency getUpdateFrequency()
    {
        // The default handed to getInt is the int of APP_RESUME, and that int or the stored one is
        // turned back into an UpdateFrequency.
        return UpdateFrequency.getFrequency(this.pref.getInt(UPDATE_FREQUENCY, UpdateFrequency.APP_RESUME.getValue()));
    }

    /**
     * The Integer is unboxed for putInt, so a null argument throws NullPointerException before
     * anything is written.
     */
    public void setUpdateFrequency(Integer _updateFrequency)
    {
        this.editor.putInt(UPDATE_FREQUENCY, _updateFrequency);
        this.editor.commit();
    }

    public String getCertificateUrl()
    {
        return this.pref.getString(CERTIFICATE_URL, "");
    }

    public void setCertificateUrl(String certificateUrl)
    {
        this.editor.putString(CERTIFICATE_URL, certificateUrl);
        this.editor.commit();
    }

    public LoadBundleFrequency getLoadBundleFrequency()
    {
        // Same scheme as getUpdateFrequency, with the int of ON_APP_RESUME as the default.
        return LoadBundleFrequency.getLoadBundleFrequency(this.pref.getInt(LOAD_BUNDLE_FREQUENCY, LoadBundleFrequency.ON_APP_RESUME.getValue()));
    }

    /**
     * Like setUpdateFrequency, a null Integer throws when unboxed for putInt.
     */
    public void setLoadBundleFrequency(Integer _loadBundleFrequency)
    {
        this.editor.putInt(LOAD_BUNDLE_FREQUENCY, _loadBundleFrequency);
        this.editor.commit();
    }

    public boolean getShowProgress()
    {
        return this.pref.getBoolean(SHOW_PROGRESS, false);
    }

    public void setShowProgress(boolean _showProgress)
    {
        this.editor.putBoolean(SHOW_PROGRESS, _showProgress);
        this.editor.commit();
    }

    @Nullable
    public String getAppVersion()
    {
        // Returns null rather than an empty string when unset, so callers must handle null.
        return this.pref.getString(APP_VERSION, null);
    }

    public void setAppVersion(String _appVersion)
    {
        this.editor.putString(APP_VERSION, _appVersion);
        this.editor.commit();
    }

    // A dynamic environment key, when set, takes precedence over the stored one.
    @Nullable
    public String getEnvironmentKey()
    {
        // TextUtils.isEmpty treats both null and "" as unset. A dynamic key of "" returns the
        // value stored under ENVIRONMENT_KEY, while any non-empty dynamic key hides that value.
        String dynamicEnvKey = getDynamicEnvironmentKey();
        if (TextUtils.isEmpty(dynamicEnvKey)) {
            return this.pref.getString(ENVIRONMENT_KEY, null);
        }
        return dynamicEnvKey;
    }

    public void setEnvironmentKey(String _environmentKey)
    {
        this.editor.putString(ENVIRONMENT_KEY, _environmentKey);
        this.editor.commit();
    }

    @Nullable
    private String getDynamicEnvironmentKey()
    {
        return this.pref.getString(DYNAMIC_ENVIRONMENT_KEY, null);
    }

    /**
     * Storing an empty string here turns the override off, and getEnvironmentKey falls back to the
     * value from setEnvironmentKey.
     */
    public void setDynamicEnvironmentKey(String _environmentKey)
    {
        this.editor.putString(DYNAMIC_ENVIRONMENT_KEY, _environmentKey);
        this.editor.commit();
    }

    public String getBucket()
    {
        // The default is drawn from Utilities.getBucket on every call and is not saved here. Until
        // setBucket stores a value, each read can give a different number from 0 to 99.
        return this.pref.getString(BUCKET, Utilities.getBucket());
    }

    public void setBucket(String _bucket)
    {
        this.editor.putString(BUCKET, _bucket);
        this.editor.commit();
    }

    public boolean shouldLoadBundle()
    {
        return this.pref.getBoolean(SHOULD_LOAD_BUNDLE, false);
    }

    public void setShouldLoadBundle(boolean shouldLoadBundle)
    {
        this.editor.putBoolean(SHOULD_LOAD_BUNDLE, shouldLoadBundle);
        this.editor.commit();
    }

    public boolean isFirstRequest()
    {
        // true while nothing has been stored, so an empty preference file reports a first request.
        return this.pref.getBoolean(FIRST_REQUEST, true);
    }

    public void setFirstRequest(boolean firstRequest)
    {
        this.editor.putBoolean(FIRST_REQUEST, firstRequest);
        this.editor.commit();
    }

    public void resetNoOfRetries()
    {
        this.editor.putInt(NO_OF_RETRIES, 0);
        this.editor.commit();
    }

    /**
     * Counts a retry only while a previous failed bundle id is recorded; with an empty or absent
     * id the call does nothing.
     */
    public void incrementNoOfRetries()
    {
        if (!TextUtils.isEmpty(getPreviousFailedBundleId())) {
            // Read-modify-write over two preference operations; the value read is the one last
            // committed.
            int noOfRetries = getNoOfRetries();
            noOfRetries++;
            this.editor.putInt(NO_OF_RETRIES, noOfRetries);
            this.editor.commit();
        }
    }

    public int getNoOfRetries()
    {
        return this.pref.getInt(NO_OF_RETRIES, 0);
    }

    private String getPreviousFailedBundleId()
    {
        return this.pref.getString(PREVIOUS_FAILED_BUNDLE_ID, "");
    }

    /**
     * A change of failed id restarts the retry count, compared case-insensitively. With "b1"
     * stored, passing "B1" keeps the count, while "b2" resets it to 0; a null argument also
     * compares unequal and resets.
     */
    public void setPreviousFailedBundleId(String failedBundleId)
    {
        if (!getPreviousFailedBundleId().equalsIgnoreCase(failedBundleId)) {
            // The reset is committed before the new id, so the count is already 0 by the time the
            // id changes.
            resetNoOfRetries();
        }
        this.editor.putString(PREVIOUS_FAILED_BUNDLE_ID, failedBundleId);
        this.editor.commit();
    }

    public String getPreviousStableBundleId()
    {
        return this.pref.getString(PREVIOUS_STABLE_BUNDLE_ID, "");
    }

    public void setPreviousStableBundleId(String previousStableBundleId)
    {
        this.editor.putString(PREVIOUS_STABLE_BUNDLE_ID, previousStableBundleId);
        this.editor.commit();
    }

    public String getLoadBundleId()
    {
        return this.pref.getString(LOAD_BUNDLE_ID, "DefaultBundle");
    }

    public void setLoadBundleId(String _loadBundleId)
    {
        this.editor.putString(LOAD_BUNDLE_ID, _loadBundleId);
        this.editor.commit();
    }

    public String getDeviceId()
    {
        return this.pref.getString(DEVICE_ID, "");
    }

    public void setDeviceId(String deviceId)
    {
        this.editor.putString(DEVICE_ID, deviceId);
        this.editor.commit();
    }

    public boolean getUsingDCM()
    {
        return this.pref.getBoolean(USING_DCM, false);
    }

    public void setUsingDCM(boolean _usingDCM)
    {
        this.editor.putBoolean(USING_DCM, _usingDCM);
        this.editor.commit();
    }

    /**
     * Defaults to true, like isFirstRequest and unlike the other flags here, so tracking stays on
     * unless turned off.
     */
    public boolean getTrackMetrics() { return this.pref.getBoolean(TRACK_METRICS, true); }

    public void setTrackMetrics(boolean _trackMetrics) {
        this.editor.putBoolean(TRACK_METRICS, _trackMetrics);
        this.editor.commit();
    }

    /**
     * Utilities.printLog and printError emit nothing unless this returns true; it defaults to
     * false.
     */
    public boolean shouldRunInDebug() { return this.pref.getBoolean(RUN_IN_DEBUG, false); }

    public void setRunInDebug(boolean _runInDebug) {
        this.editor.putBoolean(RUN_IN_DEBUG, _runInDebug);
        this.editor.commit();
    }

    public String getPermanentlyFailedBundleId()
    {
        return this.pref.getString(PERMANENTLY_FAILED_BUNDLE_ID, "");
    }

    public void setPermanentlyFailedBundleId(String permanentlyFailedBundleId)
    {
        this.editor.putString(PERMANENTLY_FAILED_BUNDLE_ID, permanentlyFailedBundleId);
        this.editor.commit();
    }

    public boolean isBundleConstructionComplete()
    {
        return this.pref.getBoolean(BUNDLE_CONSTRUCTION_COMPLETE, false);
    }

    public void setBundleConstructionComplete(boolean bundleConstructionComplete)
    {
        this.editor.putBoolean(BUNDLE_CONSTRUCTION_COMPLETE, bundleConstructionComplete);
        this.editor.commit();
    }

    public int getPreviousStableBundleVersionCode()
    {
        // -1 when never stored, matching getBundleVersionCode's default.
        return this.pref.getInt(PREVIOUS_STABLE_BUNDLE_VERSION_CODE, -1);
    }

    public void setPreviousStableBundleVersionCode(int previousStableBundleVersionCode)
    {
        this.editor.putInt(PREVIOUS_STABLE_BUNDLE_VERSION_CODE, previousStableBundleVersionCode);
        this.editor.commit();
    }

    /**
     * All three build-version getters fall back to the same literal Offline Bundle when no value
     * is stored.
     */
    public String getPreviousStableBuildVersion() { return this.pref.getString(PREVIOUS_STABLE_BUILD_VERSION, "Offline Bundle"); }

    public void setPreviousStableBuildVersion(String previousStableBuildVersion) {
        this.editor.putString(PREVIOUS_STABLE_BUILD_VERSION, previousStableBuildVersion);
        this.editor.commit();
    }

    public String getCurrentBuildVersion() { return this.pref.getString(CURRENT_BUILD_VERSION, "Offline Bundle"); }

    public void setCurrentBuildVersion(String currentBuildVersion) {
        this.editor.putString(CURRENT_BUILD_VERSION, currentBuildVersion);
        this.editor.commit();
    }

    public String getLoadBuildVersion() { return this.pref.getString(LOAD_BUILD_VERSION, "Offline Bundle"); }

    public void setLoadBuildVersion(String loadBuildVersion) {
        this.editor.putString(LOAD_BUILD_VERSION, loadBuildVersion);
        this.editor.commit();
    }
}
