/*
 * Answers feature-availability questions. Push notifications depend on Google Play services, two
 * features depend on the device's API level, and weblab readiness is read from the application.
 * The remaining flags return fixed values.
 */
package com.landeza.wholefoodsmarket;

import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class FeatureManager {

    private final WFMApplication application;
    private final GoogleApiAvailability googleApiAvailability;

    public FeatureManager(final WFMApplication application, final GoogleApiAvailability googleApiAvailability) {
        this.application = application;
        this.googleApiAvailability = googleApiAvailability;
    }

    public boolean isPushNotificationEnabled() {
        return hasPlayServices();
    }

    public boolean hasPlayServices() {
        // Any result other than ConnectionResult.SUCCESS, such as a missing or outdated service,
        // counts as unavailable.
        return googleApiAvailability.isGooglePlayServicesAvailable(application) ==
                ConnectionResult.SUCCESS;
    }

    public boolean isWeblabClientInitialized() {
        return application.getWeblabManager().isInitialized();
    }

    public boolean isAndroidVersionFullSupported() {
        // True on API level 30 and above. isPMETEnabled and isDataRefreshEnabled follow this
        // result.
        return Build.VERSION.SDK_INT >= 30;
    }

    public boolean isPMETEnabled() {
        return isAndroidVersionFullSupported();
    }

    public boolean isDataRefreshEnabled() {
        return isAndroidVersionFullSupported();
    }

    public boolean isDirectShipEnabled() {
        return true;
    }

    public boolean isMinervaClickstreamEnabled() {
        return true;
    }

    public boolean isNativeUqrEnabled() {
        return true;
    }

    public boolean isStoreLocatorEnabled() {
        return false;
    }

    public boolean isWfmPQRCEnabled() {
        return true;
    }
}
