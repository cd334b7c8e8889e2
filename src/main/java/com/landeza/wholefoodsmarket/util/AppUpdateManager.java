/*
 * Detects whether the installed app version has risen since the version last stored in DataStore
 * and, if so, runs per-update work, then stores the current version for the next comparison.
 * handleAppUpdate reads the stored code and name and the package's current version, and passes
 * them to wasAppUpdated. When that reports an update, handleIncompatibleKeys deletes the
 * registered key and starts a new registration if the update crosses version code 656. Each call
 * records one metric event with a timer and counters for errors, found updates and key handling.
 */
package com.landeza.wholefoodsmarket.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.client.CharlieClient;
import com.landeza.wholefoodsmarket.dao.RegisteredKeyDao;
import com.landeza.wholefoodsmarket.qr.key.RegisteredKeyStoreException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulate logic around handling any App Update related tasks.
 */
public class AppUpdateManager {

    private static final Logger LOG = LoggerFactory.getLogger(AppUpdateManager.class);

    private final Context context;
    private final RegisteredKeyDao registeredKeyDao;
    private final CharlieClient charlieClient;
    private final MetricsFactory metricsFactory;

    public AppUpdateManager(Context context, RegisteredKeyDao registeredKeyDao, CharlieClient charlieClient, MetricsFactory metricsFactory) {
        this.context = context;
        this.registeredKeyDao = registeredKeyDao;
        this.charlieClient = charlieClient;
        this.metricsFactory = metricsFactory;
    }

    /**
     * Both exits stop the timer and record the event. A NameNotFoundException skips storing the
     * version, so the next call compares against the same stored values.
     */
    public void handleAppUpdate() {
        MetricEvent metricEvent = metricsFactory.createMetricEvent("WfmMobileAndroid-release", "AppUpdateManager.HandleUpdate");
        metricEvent.startTimer("Time");
        // Seeded at 0 so every recorded event carries the counter; the catch block overwrites it
        // with 1.
        metricEvent.addCounter("Error", 0);

        // These are the values stored by an earlier call. A null name counts as an update unless
        // this is a first install.
        long versionCode = DataStore.getLong("LastKnownVersionCode");
        String versionName = DataStore.getString("LastKnownVersionString");

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long newVersionCode = getCurrentVersionCode(pInfo);
            String newVersionName = pInfo.versionName;

            // The no-update path still stores the current version, then records and returns here
            // so the shared stop and record at the end run only once.
            if (!wasAppUpdated(newVersionCode, versionCode, versionName, pInfo, metricEvent)) {
                updateLastKnownVersion(newVersionName, newVersionCode);

                metricEvent.stopTimer("Time");
                metricsFactory.record(metricEvent);

                return;
            }

            // Example: stored 650 and current 700 give 656 <= 700 and 656 > 650, so the key is
            // reset. Stored 660 gives no reset.
            handleIncompatibleKeys(newVersionCode, versionCode, metricEvent);

            //This must happen last, after the update handling above.
            updateLastKnownVersion(newVersionName, newVersionCode);
        } catch (PackageManager.NameNotFoundException e) {
            metricEvent.addCounter("Error", 1);
            LOG.error("Failure to get PackageInfo for package name provided by system", e);
        }

        metricEvent.stopTimer("Time");
        metricsFactory.record(metricEvent);
    }

    /**
     * Use the appropriate versionCode value depending on current device API
     * @param pInfo - PackageInfo object to get versionCode or getLongVersionCode
     * @return long versionCode representing current version of the app.
     */
    private long getCurrentVersionCode(PackageInfo pInfo) {
        long current_version_code;

        // API 28 (P) and later supply the full long code; older devices only have the int
        // versionCode field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            current_version_code = pInfo.getLongVersionCode();
        } else {
            current_version_code = pInfo.versionCode;
        }

        return current_version_code;
    }

    /**
     * Compare last known {@code versionCode/versionName} with current to see if application was actually updated.
     * An update is reported when this is not a first install and either no {@code versionName} was stored yet
     * or the stored {@code versionCode} is lower than the current one.
     */
    private boolean wasAppUpdated(long newVersionCode, long lastKnownVersionCode, String lastKnownVersionName, PackageInfo pInfo, MetricEvent metricEvent) {
        boolean found_app_update = false;

        metricEvent.addCounter("FoundAppUpdate", 0);

        // Equal times mean the package was never updated since install, so no update is reported
        // even when no version was stored.
        if (pInfo.lastUpdateTime == pInfo.firstInstallTime) {
            LOG.info("First install; no updates required");
        } else if (lastKnownVersionName == null || lastKnownVersionCode < newVersionCode) {
            found_app_update = true;

            metricEvent.addCounter("FoundAppUpdate", 1);
        }

        return (found_app_update);
    }

    private void handleIncompatibleKeys(long newVersionCode, long lastKnownVersionCode, MetricEvent metricEvent) {
        metricEvent.addCounter("IncompatibleKeyHandled", 0);
        metricEvent.addCounter("IncompatibleKeyError", 0);

        // The key is reset only when the stored code is below 656 and the new one is at least 656.
        if (656L <= newVersionCode &&
                656L > lastKnownVersionCode) {
            try {
                LOG.info("Found outdated & incompatible keys, attempting to remove and update.");
                // If deleteKey throws, registration is not started and only the error counter is
                // set. The caller still stores the new code, so later calls do not meet the
                // condition again.
                registeredKeyDao.deleteKey();

                charlieClient.startKeyRegistration();

                metricEvent.addCounter("IncompatibleKeyHandled", 1);
            } catch (RegisteredKeyStoreException ex) {
                LOG.error("Possible failure to delete old key or create new key during app update", ex);
                metricEvent.addCounter("IncompatibleKeyError", 1);
            }
        }
    }

    /**
     * Overwrites both keys together, so the code and name always come from the same PackageInfo.
     */
    private void updateLastKnownVersion(String newVersionName, long newVersionCode) {
        DataStore.putLong("LastKnownVersionCode", newVersionCode);
        DataStore.putString("LastKnownVersionString", newVersionName);
    }
}
