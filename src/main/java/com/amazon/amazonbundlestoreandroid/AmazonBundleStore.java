package com.amazon.amazonbundlestoreandroid;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.amazon.amazonbundlestoreandroid.util.FileUtils;
import com.amazon.amazonbundlestoreandroid.util.SessionSharedPrefs;
import com.amazon.amazonbundlestoreandroid.util.Utilities;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * This class is the primary entry point for the Amazon Bundle Store Android SDK. You will use this to configure your Android app.
 *
 */
public class AmazonBundleStore {

  /**
   * Client must call either this method or the other init(...) method
   * that takes the application version name parameter to specify
   * the Application ID and Environment Key for the environment you have created.
   *
   * @param application Application context of the app
   * @param environmentKey Environment Key for your environment
   * @param applicationId Application Id for your app
   * @throws IllegalArgumentException
   */
  public static void init(@NonNull Application application, @NonNull String environmentKey, @NonNull String applicationId) throws Exception {
    init(application, environmentKey, applicationId, false, null);
  }

  /**
   * Client must call either this method or the other init(...) method
   * that does NOT take the application version name parameter to specify
   * the Application ID and one of the environment keys for the environment you have created.
   *
   * @param application Application context of the app
   * @param environmentKey Environment Key for your environment
   * @param applicationId Application Id for your app
   * @param versionName Version name for your app. Set null or do not use this configuration if you
   *                    want SDK to fetch the versionName of your app.
   *                    We recommend you set null because SDK would automatically fetch the value and
   *                    it would ensure latest values is set.
   * @throws IllegalArgumentException
   */
  public static void init(@NonNull Application application, @NonNull String environmentKey, @NonNull String applicationId, @NonNull String versionName) throws Exception {
    init(application, environmentKey, applicationId, false, versionName);
  }

  /**
   * Client must call either this method or the other init(...) method
   * that takes the application version name parameter to specify
   * the Application ID and one of the environment keys for the environment you have created.
   *
   * @param application Application context of the app
   * @param environmentKey Environment Key for your environment
   * @param applicationId Application Id for your app
   * @param shouldUseDcm flag to disable or enable dynamic configuration module
   * @throws IllegalArgumentException
   */
  public static void init(@NonNull Application application, @NonNull String environmentKey, @NonNull String applicationId, boolean shouldUseDcm) throws Exception {
    init(application, environmentKey, applicationId, shouldUseDcm, null);
  }

  /**
   * Client must call either this method or the other init(...) method
   * that does NOT take the application version name parameter to specify
   * the Application ID and one of the environment keys for the environment you have created.
   *
   * @param application Application context of the app
   * @param environmentKey Environment Key for your environment
   * @param applicationId Application Id for your app
   * @param shouldUseDcm flag to disable or enable dynamic configuration module
   * @param versionName Version name for your app. Set null or do not use this configuration if you
   *                    want SDK to fetch the versionName of your app.
   *                    We recommend you set null because SDK would automatically fetch the value and
   *                    it would ensure latest values is set.
   * @throws IllegalArgumentException
   */
  public static void init(@NonNull Application application, @NonNull String environmentKey, @NonNull String applicationId, boolean shouldUseDcm, @Nullable String versionName) throws Exception {
    init(application, environmentKey, applicationId, shouldUseDcm, versionName, null);
  }

  /**
   * Client must call either this method or the other init(...) method
   * that does NOT take the default bundle file name parameter to specify
   * the Application ID and one of the environment keys for the environment you have created.
   *
   * @param applicationContext Application context of the app
   * @param environmentKey Environment Key for your environment
   * @param applicationId Application Id for your app
   * @param shouldUseDcm flag to disable or enable dynamic configuration module
   * @param versionName Version name for your app. Set null or do not use this configuration if you
   *                    want SDK to fetch the versionName of your app.
   *                    We recommend you set null because SDK would automatically fetch the value and
   *                    it would ensure latest values is set.
   * @param defaultBundleFileName Name of the default bundle file in the assets directory.
   *                              Set only if you have a different default bundle file, otherwise set null.
   * @throws IllegalArgumentException
   */
  public static void init(@NonNull Application applicationContext, @NonNull String environmentKey, @NonNull String applicationId,
                          boolean shouldUseDcm, @Nullable String versionName, @Nullable String defaultBundleFileName) throws Exception {

    // Checked before anything is stored, because every later step reads the context or the shared
    // prefs built from it.
    if (applicationContext == null) {
      throw new IllegalArgumentException("Non-null context required.");
    }

    // SessionSharedPrefs must be set up before setDeviceId and the setters below, which all call
    // getInstance().
    AmazonBundleStore.applicationContext = applicationContext;
    SessionSharedPrefs.setInstance(applicationContext);

    // Keeps an existing device id and only creates a random UUID when none is stored, so the id
    // stays the same across launches.
    setDeviceId();

    SessionSharedPrefs.getInstance().setUsingDCM(shouldUseDcm);
    SessionSharedPrefs.getInstance().setApplicationId(applicationId);
    SessionSharedPrefs.getInstance().setDefaultBundleFileName(defaultBundleFileName);

    // Must run after the context is stored, because it may read the package version from
    // applicationContext.
    setApplicationVersionName(versionName);
    SessionSharedPrefs.getInstance().setEnvironmentKey(environmentKey);

    // For React apps the instance manager comes from the host; other apps must call
    // setReactInstanceManager themselves.
    if (applicationContext instanceof ReactApplication) {
      setReactInstanceManager(((ReactApplication) applicationContext).getReactNativeHost().getReactInstanceManager());
    }

    // One object is registered for both activity and component callbacks, because onTrimMemory
    // sets the background flag that onActivityResumed reads.
    AbsActivityLifeCycleCallback activityLifeCycleCallback = new AbsActivityLifeCycleCallback(applicationContext);
    applicationContext.registerActivityLifecycleCallbacks(activityLifeCycleCallback);
    applicationContext.registerComponentCallbacks(activityLifeCycleCallback);
  }

  private static void setDeviceId() {
    if (SessionSharedPrefs.getInstance().getDeviceId().isEmpty()) {
      SessionSharedPrefs.getInstance().setDeviceId(UUID.randomUUID().toString());
    }
  }

  private static void setApplicationVersionName(@Nullable String versionName) throws Exception {

    String appVersion;

    // Null or empty falls back to the installed package's versionName, so the stored version
    // follows app upgrades.
    if (TextUtils.isEmpty(versionName)) {
      PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
      appVersion = packageInfo.versionName;
    } else {
      appVersion = versionName;
    }

    appVersion = Utilities.stripVersionName(appVersion);
    // When the app version differs from the stored one, downloaded bundles are no longer trusted
    // and both the current and previous stable pointers go back to the built-in bundle. The
    // comparison ignores case.
    if(!appVersion.equalsIgnoreCase(SessionSharedPrefs.getInstance().getAppVersion())) {
      SessionSharedPrefs.getInstance().setLoadBundleId("DefaultBundle");
      SessionSharedPrefs.getInstance().setLoadBuildVersion("Offline Bundle");
      SessionSharedPrefs.getInstance().setPreviousStableBundleId("DefaultBundle");
      SessionSharedPrefs.getInstance().setPreviousStableBuildVersion("Offline Bundle");
      SessionSharedPrefs.getInstance().setPreviousStableBundleVersionCode(-1);
    }
    // Stored every time, so the next init compares against this launch's version.
    SessionSharedPrefs.getInstance().setAppVersion(appVersion);
    Utilities.printLog("UIToolkitReactUpdater", "the version of the application = " + appVersion);
  }

  private static volatile ReactInstanceManager mReactInstanceManager;

  public static ReactInstanceManager getReactInstanceManager() {
    return mReactInstanceManager;
  }

  public static void setReactInstanceManager(ReactInstanceManager reactInstanceManager) {
    Utilities.printLog("setReactInstanceManager = " + reactInstanceManager);
    // A null is ignored, so a manager that was set earlier cannot be cleared.
    if (reactInstanceManager != null) {
      mReactInstanceManager = reactInstanceManager;
    }
  }

  /**
   * This method returns the path of the current JSBundle file. It also sets
   * the version of the currently loaded bundle.
   *
   * @return
   */
  @Nullable
  public static String getJSBundleFile() {

    try {
      String jsBundleFilePath = null;
      // Any id other than DefaultBundle (ignoring case) names a downloaded bundle under
      // filesDir/JSCode/<id>/index.android.bundle.
      if (!"DefaultBundle".equalsIgnoreCase(SessionSharedPrefs.getInstance().getLoadBundleId())) {
        File jsBundleFile = new File(FileUtils.joinPaths(applicationContext.getFilesDir().getAbsolutePath(),
                                     "JSCode", SessionSharedPrefs.getInstance().getLoadBundleId(), "index.android.bundle"));
        // When the downloaded file is missing, this returns null and does not fall back to the
        // asset bundle.
        if (jsBundleFile.exists()) {
          jsBundleFilePath = jsBundleFile.getAbsolutePath();
          // Recording the loaded build version here is what lets getBuildVersion return a value
          // later.
          AmazonBundleStoreUpdateManager.getInstance(applicationContext).updateCurrentlyLoadedBuildVersion();
        }
      } else {  // Looking for bundled bundle.

        String defaultBundleName = SessionSharedPrefs.getInstance().getDefaultBundleFileName();
        String[] assetFiles = applicationContext.getAssets().list("");

        if (assetFiles != null) {
          List<String> fileList = Arrays.asList(assetFiles);
          // The asset is used only if defaultBundleFileName is listed at the top level of assets;
          // a null name matches no entry.
          if (fileList.indexOf(defaultBundleName) >= 0) {
            jsBundleFilePath = "assets://" + defaultBundleName;
            AmazonBundleStoreUpdateManager.getInstance(applicationContext).setCurrentlyLoadedBuildVersionToDefault();
          }
        } else {
          Utilities.printError("[ABS Exception] No assets present so unable to get the JSBundle file path from assets", new Exception("[ABS Exception] No assets present so unable to get the JSBundle file path from assets"));
        }
      }

      // Null means no bundle was found, and the caller then has no bundle path to load.
      return jsBundleFilePath;
    } catch (Exception e) {

      Utilities.printError("[ABS Exception] Unable to get JSBundle File path. Please call AmazonBundleStore.init() first to initialize Amazon Bundle Store.", e);
      return null;
    }
  }

  /**
   * get path of downloaded asset passed from assets
   *
   * @param assetFileName name of downloaded asset
   * @return path of the asset, null of asset file not found
   */
  @Nullable
  public static String getDownloadedAssetFile(String assetFileName) {
    try {
      String assetFilePath = null;

      // Downloaded assets exist only for a downloaded bundle; with the default bundle this always
      // returns null.
      if (!"DefaultBundle".equalsIgnoreCase(SessionSharedPrefs.getInstance().getLoadBundleId())) {
        File assetFile = new File(FileUtils.joinPaths(applicationContext.getFilesDir().getAbsolutePath(),
                "JSCode", SessionSharedPrefs.getInstance().getLoadBundleId(), assetFileName));
        if (assetFile.exists()) {
          assetFilePath = assetFile.getAbsolutePath();
        }
      }

      return assetFilePath;
    } catch (Exception e) {

      Utilities.printError("[ABS Exception] Unable to get downloaded Asset File path. Please call AmazonBundleStore.init() first to initialize Amazon Bundle Store.", e);
      return null;
    }
  }

  /**
   * set the environment key for the new environment, which is associated
   * with the AmazonBundleStore instance.
   *
   * @param newEnvironmentKey
   * @throws Exception
   * @deprecated please use {@link #setSegmentId(String)}.
   */
  @Deprecated
  public static void setEnvironmentKey(String newEnvironmentKey) throws Exception {
    try {
      // An empty or null key is ignored, and the current dynamic key stays as it is.
      if (!TextUtils.isEmpty(newEnvironmentKey)) {
        SessionSharedPrefs.getInstance().setDynamicEnvironmentKey(newEnvironmentKey);
      }
    } catch (Exception e) {
      throw new Exception("Please call AmazonBundleStore.init() first to initialize Amazon Bundle Store.");
    }
  }

  /**
   * set the segment id for the new segment, which is associated
   * with the AmazonBundleStore instance.
   *
   * @param segmentId
   * @throws Exception
   */
  public static void setSegmentId(String segmentId) throws Exception {
    try {
      if (!TextUtils.isEmpty(segmentId)) {
        SessionSharedPrefs.getInstance().setDynamicEnvironmentKey(segmentId);
      }
    } catch (Exception e) {
      throw new Exception("Please call AmazonBundleStore.init() first to initialize Amazon Bundle Store.");
    }
  }
  /**
   * Return the currently loaded build version number as set in
   * different scenarios (of first load, content update, and rollback)
   * @return
   * @throws Exception
   */
  public static String getBuildVersion() throws Exception {
    String buildVersion = (AmazonBundleStoreUpdateManager.getInstance(applicationContext)).getCurrentlyLoadedBuildVersion();
    // Null means getJSBundleFile has not yet recorded a version, so this throws rather than return
    // null.
    if(buildVersion == null) {
      throw new Exception("Please ensure that AmazonBundleStore.getJSBundleFile() has been called to set the build version before it is first queried.");
    }
    return buildVersion;
  }

  /**
   * update the JS code bundle immediately
   * @throws Exception
   */
  public static void sync() throws Exception {
    // Unlike the other methods, this checks for missing init directly, before getting the update
    // manager.
    if (applicationContext == null) {
      throw new Exception("Please call AmazonBundleStore.init() first to initialize Amazon Bundle Store.");
    }
    AmazonBundleStoreUpdateManager.getInstance(applicationContext).checkForUpdates();
  }

  /**
   * set if the client wants to always use debug mode
   *
   * @param runInDebug To force to use debug variant or not
   */
  public static void runInDebug(boolean runInDebug) throws Exception {
    try {
      SessionSharedPrefs.getInstance().setRunInDebug(runInDebug);
    } catch (Exception e) {
      throw new Exception("Please call AmazonBundleStore.init() first to initialize Amazon Bundle Store.");
    }
  }

  /**
   * Volatile so that a context set by init on one thread is visible to static calls made on other
   * threads.
   */
  private static volatile Context applicationContext;


}
