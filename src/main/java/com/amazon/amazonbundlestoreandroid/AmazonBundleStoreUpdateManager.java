/*
 * Checks a remote metadata service for a newer JavaScript bundle and, when one is offered, either
 * reuses the copy already on disk, downloads it with its signing certificate for verification, or
 * rolls back to the last stable bundle; it then loads the chosen bundle into React Native.
 * checkForUpdates starts the metadata request, and its callback branches into loadExistingBundle
 * or the downloadBundle, downloadCert, verifyAndSave chain, with most paths ending by resolving or
 * rejecting the caller's promise. Bundle identity (load, current, previous-stable and failed IDs,
 * build versions and version codes) is shared state kept in SessionSharedPrefs, which these
 * methods read and overwrite. loadDownloadedBundle decides from the load frequency whether to
 * reload now, broadcast, or defer, and loadBundle swaps the React bundle loader by reflection,
 * falling back to recreating the activity. startTime, set when a metadata request starts, is the
 * base for every success and failure duration metric.
 */
package com.amazon.amazonbundlestoreandroid;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.amazon.amazonbundlestoreandroid.ABSNativeModules.AmazonBundleStoreModule;
import com.amazon.amazonbundlestoreandroid.Constants.LoadBundleFrequency;
import com.amazon.amazonbundlestoreandroid.Retrofit.Api.ApiResponseHandler;
import com.amazon.amazonbundlestoreandroid.Retrofit.Api.ErrorResponse;
import com.amazon.amazonbundlestoreandroid.Retrofit.Api.GetBundle;
import com.amazon.amazonbundlestoreandroid.Retrofit.Api.GetMetadata.GetMetadata;
import com.amazon.amazonbundlestoreandroid.Retrofit.Api.GetMetadata.GetMetadataResponse;
import com.amazon.amazonbundlestoreandroid.Retrofit.Api.GetPublicCert;
import com.amazon.amazonbundlestoreandroid.metrics.DCMMetricsConnector;
import com.amazon.amazonbundlestoreandroid.metrics.MetricsConnector;
import com.amazon.amazonbundlestoreandroid.metrics.MetricsEventCreator;
import com.amazon.amazonbundlestoreandroid.util.FileUtils;
import com.amazon.amazonbundlestoreandroid.util.SessionSharedPrefs;
import com.amazon.amazonbundlestoreandroid.util.Utilities;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.Promise;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class AmazonBundleStoreUpdateManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile AmazonBundleStoreUpdateManager ourInstance;
    private final Gson gson = new Gson();

    /**
     * Not final because every getInstance call after the first replaces it with the caller's
     * context.
     */
    private Context context;
    /**
     * Computed once from the first context passed in; later contexts do not change it.
     */
    private final String filesDirPath;
    private SessionSharedPrefs sessionSharedPrefs = SessionSharedPrefs.getInstance();
    private AmazonBundleStoreModule amazonBundleStoreModule;
    private MetricsConnector metricsConnector;
    /**
     * Set only when a metadata request starts, so a second check started before the first finishes
     * moves the base for both checks' durations.
     */
    private long startTime;
    /**
     * Volatile because main-thread runnables write it while other threads may read it; null until
     * a load completes or the default is set.
     */
    private volatile String currentlyLoadedBuildVersion;

    private AmazonBundleStoreUpdateManager(final Context context) {
        this.context = context;
        filesDirPath = this.context.getFilesDir().getAbsolutePath();
        this.metricsConnector = new DCMMetricsConnector(this.context, BuildConfig.SERVICE_NAME);
    }

    /**
     * The first call builds the instance; later calls only swap the context on it and on the
     * metrics connector, leaving filesDirPath untouched.
     */
    public static AmazonBundleStoreUpdateManager getInstance(@NonNull final Context context) {
        if (ourInstance == null) {
            synchronized (AmazonBundleStoreUpdateManager.class) {
                if (ourInstance == null) {
                    ourInstance = new AmazonBundleStoreUpdateManager(context);
                }
            }
        } else {
            ourInstance.context = context;
            ourInstance.metricsConnector.setContext(context);
        }
        return ourInstance;
    }

    /**
     * With no network the promise is resolved, not rejected, so no failure metric is sent and the
     * retry counter is not incremented.
     */
    private void getMetadataApiCall(@NonNull final Promise promise) {
        if(Utilities.isNetworkConnected(context)){
            startTime = System.currentTimeMillis();
            new GetMetadata(new ApiResponseHandler<GetMetadataResponse>() {
                @Override
                public void handleResponse(final Response<GetMetadataResponse> httpResponse,
                                           final GetMetadataResponse metadataResponse,
                                           final ErrorResponse errorResponse) {
                    if (metadataResponse != null) {
                        // Any non-null metadata response clears the first-request flag, whether or
                        // not an update follows.
                        sessionSharedPrefs.setFirstRequest(false);
                        // A non-empty "bucket" response header wins; a missing or empty header
                        // falls back to Utilities.getBucket().
                        final String bucketValue = httpResponse.headers().get("bucket");
                        metadataResponse.setBucket(TextUtils.isEmpty(bucketValue)
                                ? Utilities.getBucket() : bucketValue);
                        sessionSharedPrefs.setTrackMetrics(
                                metadataResponse.getTrackMetrics());
                        // Order of checks: rollback first, then nothing to do if the load ID
                        // already equals the offered ID, then reuse if the current ID matches,
                        // otherwise download.
                        if (metadataResponse.isUpdate()) {
                            if (metadataResponse.isRollback()) {
                                // Must run before setRollbackMetadata overwrites the stored
                                // version code; the event receives the stored code plus one, so a
                                // stored 5 is reported as 6.
                                createEvent(sessionSharedPrefs.getBundleVersionCode() + 1);
                                setRollbackMetadata();
                                // Resolved before the bucket is saved and the bundle is loaded, so
                                // the caller sees success even if loading later fails.
                                promise.resolve("Rollback triggered");
                                if (!TextUtils.isEmpty(
                                        metadataResponse.getBucket())) {
                                    sessionSharedPrefs.setBucket(metadataResponse.getBucket());
                                }
                                // Prefs now point at the previous stable bundle, but the mandatory
                                // flag and version passed on come from this server response.
                                loadDownloadedBundle(metadataResponse);
                            } else if (!sessionSharedPrefs.getLoadBundleId()
                                    .equalsIgnoreCase(metadataResponse.getBundleId())) {
                                if (sessionSharedPrefs.getCurrentBundleId()
                                        .equalsIgnoreCase(metadataResponse.getBundleId())) {
                                    loadExistingBundle(metadataResponse, promise);
                                } else {
                                    // Records the offered ID before the download starts;
                                    // createEvent resets it to "" on success, so it stays set only
                                    // when the download path does not succeed.
                                    sessionSharedPrefs.setPreviousFailedBundleId(
                                            metadataResponse.getBundleId());
                                    downloadBundle(metadataResponse, promise);
                                }
                            } else {
                                promise.resolve("There is no bundle update");
                            }
                        } else if (metadataResponse.isResolvedToSame()) {
                            Utilities.printLog("Using the same version that is sent to server.");
                            if(!sessionSharedPrefs.getLoadBundleId()
                                    .equalsIgnoreCase(sessionSharedPrefs.getCurrentBundleId())){
                                sessionSharedPrefs.setLoadBundleId(sessionSharedPrefs.getCurrentBundleId());
                                sessionSharedPrefs.setLoadBuildVersion(sessionSharedPrefs.getCurrentBuildVersion());
                                Utilities.printLog("Updating the load bundle id to use the current downloaded bundle.");
                                metadataResponse.setBundleVersion(sessionSharedPrefs.getBundleVersionCode());
                                loadDownloadedBundle(metadataResponse);
                            }

                            promise.resolve("There is no bundle update");
                        } else {
                            promise.resolve("There is no bundle update");
                            if (sessionSharedPrefs.getLoadBundleId()
                                    .equalsIgnoreCase("DefaultBundle")) {
                                sessionSharedPrefs.setBundleVersionCode(-1);
                                sessionSharedPrefs.setCurrentBundleId("DefaultBundle");
                                sessionSharedPrefs.setCurrentBuildVersion("Offline Bundle");
                            }
                        }
                    } else {
                        // Relies on errorResponse being present whenever metadataResponse is null;
                        // its code goes into the failure metric.
                        sendFailure(promise, errorResponse.getMessage(), "metadataResponse",
                                errorResponse.getCode());
                    }
                }
            }).apiCall();
        }else{
            promise.resolve("No network connection");
        }
    }

    /**
     * Reuses the current bundle's files. A completed construction is loaded directly; otherwise,
     * unless the current ID is already marked permanently failed, BundleConstructor rebuilds it,
     * and a rebuild failure marks that ID so later checks skip reconstruction.
     */
    private void loadExistingBundle(@NonNull final GetMetadataResponse metadataResponse,
                                    @NonNull final Promise promise) {
        Utilities.printLog("The bundle is already downloaded, hence using it.");
        if (sessionSharedPrefs.isBundleConstructionComplete()) {
            sessionSharedPrefs.setLoadBundleId(metadataResponse.getBundleId());
            sessionSharedPrefs.setLoadBuildVersion(metadataResponse.getBuildVersion());
            sessionSharedPrefs.setBundleVersionCode(metadataResponse.getBundleVersion());
            loadDownloadedBundle(metadataResponse);
            promise.resolve("There is no bundle update. Using existing bundle");
        } else if (!sessionSharedPrefs.getPermanentlyFailedBundleId()
                .equalsIgnoreCase(sessionSharedPrefs.getCurrentBundleId())) {
            // Captured before construction so the success event reports the version in place
            // before the update.
            final int bundleVersionCodeBeforeUpdate = sessionSharedPrefs.getBundleVersionCode();
            new BundleConstructor(metadataResponse, filesDirPath,
                    new UpdateCompletionHandler() {
                        @Override
                        public void handleCompletion(final String failureMessage, final
                                                     String failureType) {
                            if (failureType != null) {
                                sessionSharedPrefs.setPermanentlyFailedBundleId(
                                        sessionSharedPrefs.getCurrentBundleId());
                                sendFailure(promise, failureMessage, "permanentlyFailedBundleLoad");
                            } else {
                                loadBundleAndRecordSuccess(metadataResponse,
                                        bundleVersionCodeBeforeUpdate, promise);
                            }
                        }
                    }).execute();
        }
    }

    /**
     * Promotes the previous-stable markers to both load and current, then resets previous-stable
     * to the default bundle values, so a second rollback in a row falls back to the default bundle
     * (code -1).
     */
    private void setRollbackMetadata() {
        sessionSharedPrefs.setLoadBundleId(sessionSharedPrefs.getPreviousStableBundleId());
        sessionSharedPrefs.setLoadBuildVersion(
                sessionSharedPrefs.getPreviousStableBuildVersion());
        sessionSharedPrefs.setCurrentBundleId(
                sessionSharedPrefs.getPreviousStableBundleId());
        sessionSharedPrefs.setCurrentBuildVersion(
                sessionSharedPrefs.getPreviousStableBuildVersion());
        sessionSharedPrefs.setBundleVersionCode(
                sessionSharedPrefs.getPreviousStableBundleVersionCode());
        sessionSharedPrefs.setPreviousStableBundleId("DefaultBundle");
        sessionSharedPrefs.setPreviousStableBuildVersion("Offline Bundle");
        sessionSharedPrefs.setPreviousStableBundleVersionCode(-1);
    }

    /**
     * Loads first, then records success, then resolves the promise with the whole metadata
     * serialized by Gson.
     */
    private void loadBundleAndRecordSuccess(@NonNull final GetMetadataResponse metadataResponse,
                                            @NonNull final int bundleVersionCodeBeforeUpdate,
                                            @NonNull final Promise promise) {
        loadDownloadedBundle(metadataResponse);
        createEvent(bundleVersionCodeBeforeUpdate);
        promise.resolve(gson.toJson(metadataResponse));
    }

    private void sendFailure(@NonNull final Promise promise, @NonNull final String failureMessage,
                             @NonNull final String failureEventName) {
        sendFailure(promise, failureMessage, failureEventName, 0);
    }

    /**
     * Every failure rejects with code "Error", bumps the retry counter and records a metric with
     * the time since startTime; the three-argument overload passes 0 when there is no service
     * error code.
     */
    private void sendFailure(@NonNull final Promise promise, @NonNull final String failureMessage,
                             @NonNull final String failureEventName, final int absErrorCode) {
        promise.reject("Error", failureMessage);
        sessionSharedPrefs.incrementNoOfRetries();
        metricsConnector.onRecordEvent(
                MetricsEventCreator.getUpdateFailureEvent(context, failureMessage, failureEventName,
                        absErrorCode, System.currentTimeMillis() - startTime));
    }

    private void downloadBundle(@NonNull final GetMetadataResponse metadataResponse,
                                @NonNull final Promise promise) {
        new GetBundle(metadataResponse.getBundleDownloadUrl(),
                new ApiResponseHandler<ResponseBody>() {
                    @Override
                    public void handleResponse(final Response<ResponseBody> httpResponse,
                                               final ResponseBody responseBody,
                                               final ErrorResponse errorResponse) {
                        // Cleared on every response, success or failure, before the body is read,
                        // so a partial download never leaves the earlier completed flag standing.
                        sessionSharedPrefs.setBundleConstructionComplete(false);
                        if (responseBody != null) {
                            try {
                                // The whole bundle is read into memory here and carried by value
                                // through certificate fetching and verification.
                                downloadCert(metadataResponse, promise, responseBody.bytes());
                            } catch (IOException e) {
                                sendFailure(promise, "Unable to download bundle.",
                                        "ioOperationBundle");
                            }
                        } else {
                            sendFailure(promise, errorResponse.getMessage(), "bundleDownload",
                                    errorResponse.getCode());
                        }
                    }
                }).apiCall();
    }

    private void downloadCert(@NonNull final GetMetadataResponse metadataResponse,
                              @NonNull final Promise promise, @NonNull final byte[] bundleBytes) {
        // Looks for a certificate saved under the name given in the metadata before going to the
        // network.
        final InputStream certInputStream =
                FileUtils.getSavedCertFile(metadataResponse.getCert(), filesDirPath);
        if (certInputStream == null) {
            // setSaveCert records on the metadata whether the certificate was fetched (true) or
            // read from disk (false); VerifierAndSaver receives the metadata with that flag.
            metadataResponse.setSaveCert(true);
            new GetPublicCert(metadataResponse.getCert(), new ApiResponseHandler<ResponseBody>() {
                @Override
                public void handleResponse(final Response<ResponseBody> httpResponse,
                                           final ResponseBody responseBody, final ErrorResponse
                                                   errorResponse) {
                    if (responseBody != null) {
                        try {
                            verifyAndSave(bundleBytes, responseBody.bytes(), metadataResponse,
                                    promise);
                        } catch (IOException e) {
                            sendFailure(promise, "Unable to parse certificate.", "ioOperationCert");
                        }
                    } else {
                        sendFailure(promise, errorResponse.getMessage(), "certDownload",
                                errorResponse.getCode());
                    }
                }
            }).apiCall();

        } else {
            metadataResponse.setSaveCert(false);
            try {
                // The saved stream is read fully into bytes; a read error is reported under
                // "certLoading" rather than the download event names.
                verifyAndSave(bundleBytes, Utilities.convertToByteArray(
                        certInputStream), metadataResponse, promise);
            } catch (IOException e) {
                sendFailure(promise, "Unable to parse saved certificate.", "certLoading");
            }
        }

    }

    /**
     * Any failureType returned by VerifierAndSaver is used directly as the failure metric's event
     * name.
     */
    private void verifyAndSave(@NonNull final byte[] bundleBytes, @NonNull final byte[] certBytes,
                               @NonNull final GetMetadataResponse signatureResponseParameter,
                               @NonNull final Promise promise) {
        // Read before verification so the success event carries the version code from before this
        // update.
        final int bundleVersionCodeBeforeUpdate = sessionSharedPrefs.getBundleVersionCode();
        new VerifierAndSaver(signatureResponseParameter, bundleBytes, certBytes, filesDirPath,
                new UpdateCompletionHandler() {
                    @Override
                    public void handleCompletion(final String failureMessage, final String
                            failureType) {
                        if (failureType != null) {
                            sendFailure(promise, failureMessage, failureType);
                        } else {
                            loadBundleAndRecordSuccess(signatureResponseParameter,
                                    bundleVersionCodeBeforeUpdate, promise);
                        }
                    }
                }).execute();
    }

    /**
     * shouldLoadBundle is set true first. IMMEDIATE frequency or a mandatory bundle loads now;
     * MANUAL broadcasts "ABS_BUNDLE_UPDATED" with version and mandatory flag and keeps the flag;
     * ON_APP_RESUME keeps it for later; any other frequency clears it. A mandatory bundle under
     * MANUAL still loads at once because the first condition is checked first.
     */
    private void loadDownloadedBundle(final GetMetadataResponse getMetadataResponse) {
        sessionSharedPrefs.setShouldLoadBundle(true);
        if (sessionSharedPrefs.getLoadBundleFrequency() == LoadBundleFrequency.IMMEDIATE
                || getMetadataResponse.isMandatory()) {
            loadBundle();
        } else if(sessionSharedPrefs.getLoadBundleFrequency() == LoadBundleFrequency.MANUAL){
            final Bundle data = new Bundle();
            data.putInt("absBundleVersion", getMetadataResponse.getBundleVersion());
            data.putBoolean("absMandatory", getMetadataResponse.isMandatory());
            Utilities.sendLocalBroadcast(context, "ABS_BUNDLE_UPDATED", data);
        } else if (sessionSharedPrefs.getLoadBundleFrequency()
                != LoadBundleFrequency.ON_APP_RESUME) {
            sessionSharedPrefs.setShouldLoadBundle(false);
        }
    }

    /**
     * Success resets the retry counter and clears the previous failed bundle ID recorded before
     * downloading.
     */
    private void createEvent(final int bundleVersionCodeBeforeUpdate) {
        long endTime = System.currentTimeMillis();
        long durationToDownload = endTime - startTime;
        metricsConnector.onRecordEvent(
                MetricsEventCreator.getUpdateSuccessfulEvent(bundleVersionCodeBeforeUpdate, context, durationToDownload));
        sessionSharedPrefs.resetNoOfRetries();
        sessionSharedPrefs.setPreviousFailedBundleId("");
    }

    /**
     * Installs the new loader with setBundle, then posts a React context recreate to the main
     * looper. If the direct call throws, it retries through reflection; if that also throws, or
     * the manager is null, or anything before posting throws, it falls back to loadBundleLegacy.
     * shouldLoadBundle is cleared only after a React recreate returns.
     */
    void loadBundle() {
        try {
            final ReactInstanceManager reactInstanceManager = AmazonBundleStore.getReactInstanceManager();
            if (null != reactInstanceManager) {
                setBundle(reactInstanceManager);
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Utilities.printLog("recreate triggered");
                            reactInstanceManager.recreateReactContextInBackground();
                            // The loaded version is copied only after the recreate call has
                            // returned.
                            updateCurrentlyLoadedBuildVersion();
                            sessionSharedPrefs.setShouldLoadBundle(false);
                        } catch (Throwable mainThr) {
                            try {
                                Method method = reactInstanceManager.getClass().getMethod("recreateReactContextInBackground");
                                method.invoke(reactInstanceManager);
                                updateCurrentlyLoadedBuildVersion();
                                sessionSharedPrefs.setShouldLoadBundle(false);
                            } catch (Throwable throwable) {
                                // Logs the first error, mainThr, not the one from the reflective
                                // retry.
                                Utilities.printError("[ABS Exception] Error while loading bundle using ReactInstanceManager", mainThr);
                                loadBundleLegacy();
                            }
                        }
                    }
                });
            } else {
                loadBundleLegacy();
            }
        } catch (Throwable throwable) {
            Utilities.printError("[ABS Exception] Error during bundle loading", throwable);
            loadBundleLegacy();
        }
    }

    /**
     * Copies the load build version from prefs, so it reflects whatever load markers were set
     * before the reload.
     */
    void updateCurrentlyLoadedBuildVersion() {
        currentlyLoadedBuildVersion = SessionSharedPrefs.getInstance().getLoadBuildVersion();
    }

    void setCurrentlyLoadedBuildVersionToDefault() {
        currentlyLoadedBuildVersion = "Offline Bundle";
    }

    @Nullable
    String getCurrentlyLoadedBuildVersion() {
        return currentlyLoadedBuildVersion;
    }

    @SuppressWarnings("ConstantConditions")
    private void setBundle(ReactInstanceManager reactInstanceManager) throws Throwable {
        final String bundleFile = AmazonBundleStore.getJSBundleFile();
        if (!TextUtils.isEmpty(bundleFile)) {
            Object jsBundleLoader;
            Class jsBundleLoaderClass = null;
            try {
                jsBundleLoaderClass = Class.forName("com.facebook.react.cxxbridge.JSBundleLoader");
            } catch (Throwable e) {
                // Falls back to the bridge JSBundleLoader below
            }
            if (null != jsBundleLoaderClass) {
                if (bundleFile.startsWith("assets://")) {
                    Method ctorMethod = jsBundleLoaderClass.getDeclaredMethod(
                            "createAssetLoader", Context.class, String.class);
                    // The receiver argument is ignored by Method.invoke for static methods, so
                    // passing the class is harmless.
                    jsBundleLoader = ctorMethod.invoke(jsBundleLoaderClass, context, bundleFile);
                } else {
                    Method ctorMethod = jsBundleLoaderClass.getDeclaredMethod(
                            "createFileLoader", String.class);
                    jsBundleLoader = ctorMethod.invoke(jsBundleLoaderClass, bundleFile);
                }
            } else {
                if (bundleFile.startsWith("assets://")) {
                    jsBundleLoader = JSBundleLoader.createAssetLoader(context, bundleFile, false);
                } else {
                    jsBundleLoader = JSBundleLoader.createFileLoader(bundleFile);
                }
            }
            // Replaces the private mBundleLoader field so the next context recreate reads the new
            // bundle.
            Field bundleLoaderField = reactInstanceManager.getClass().getDeclaredField("mBundleLoader");
            bundleLoaderField.setAccessible(true);
            bundleLoaderField.set(reactInstanceManager, jsBundleLoader);
        }
    }

    /**
     * Reloads by recreating the module's activity on the UI thread. A null activity returns
     * silently; if no module has been set, the resulting exception is caught and logged.
     * shouldLoadBundle is left as it was on this path.
     */
    private void loadBundleLegacy() {
        try {
            Utilities.printLog("Trying to load bundle with legacy loader");
            final Activity activity = amazonBundleStoreModule.getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.recreate();
                    // Runs after recreate() is called, inside the same UI-thread runnable.
                    updateCurrentlyLoadedBuildVersion();
                }
            });
        } catch (Throwable throwable) {
            Utilities.printError("[ABS Exception] Error while loading bundle using legacy loader.", throwable);
        }
    }

    /**
     * Overload for callers with no promise: only resolve and the two-argument reject are logged,
     * which covers sendFailure's rejections; the other reject forms are ignored.
     */
    public void checkForUpdates() {
        checkForUpdates(new com.facebook.react.bridge.Promise() {
            @Override
            public void resolve(@Nullable Object value) {
                Utilities.printLog("resolve = " + value);
            }

            @Override
            public void reject(String code, String message) {
                Utilities.printLog("reject = " + message);
            }

            @Override
            public void reject(String message) {

            }

            @Override
            public void reject(String code, String message, Throwable e) {

            }

            @Override
            public void reject(String code, Throwable e) {

            }

            @Override
            public void reject(Throwable e) {

            }
        });
    }

    public void checkForUpdates(@NonNull final com.facebook.react.bridge.Promise promise) {
        // Locks on the class object, as getInstance does, but only while getMetadataApiCall itself
        // runs; response callbacks that run after it returns are not covered by this lock.
        synchronized (AmazonBundleStoreUpdateManager.class) {
            getMetadataApiCall(promise);
        }
    }

    /**
     * Needed by loadBundleLegacy, which takes the activity to recreate from this module.
     */
    public void setAmazonBundleStoreModule(AmazonBundleStoreModule amazonBundleStoreModule) {
        this.amazonBundleStoreModule = amazonBundleStoreModule;
    }
}
