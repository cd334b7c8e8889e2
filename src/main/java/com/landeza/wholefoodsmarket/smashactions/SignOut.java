/*
 * Signs the customer out in a fixed order. It clears all cached contents first, then replies
 * success to the page, then asks the authentication manager to log out from the hosting activity.
 * The reply goes out before logout is called. An exception at any step is logged and turned into a
 * false result through failWithMessage.
 */
package com.landeza.wholefoodsmarket.smashactions;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.authentication.AuthenticationManager;
import com.landeza.wholefoodsmarket.service.CachedDataManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Smash action to sign the customer out: the cached pages are cleared, then the sign-out work
 * starts and the app restarts.
 */
public class SignOut extends WfmSmashAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(SignOut.class);

    // String constants
    public static final String KEY = "signOut";

    // Dependencies
    private final AuthenticationManager authenticationManager;
    private final CachedDataManager cachedDataManager;

    public SignOut(final CordovaInterface cordova, final MetricsFactory metricsFactory,
            final AuthenticationManager authenticationManager, final CachedDataManager cachedDataManager) {
        super();
        this.cordova = cordova;
        this.metricsFactory = metricsFactory;
        this.authenticationManager = authenticationManager;
        this.cachedDataManager = cachedDataManager;
        this.smashMetric = "SignOut";
    }

    @Override
    public boolean execute(final JSONObject js, final CallbackContext cc) {
        try {
            // Runs first, so a failure here stops the action before any reply or logout.
            cachedDataManager.clearAllContents();
            // The page gets its reply before the restart that logout begins.
            succeedWithMessage(cc, "signed out");
            // An exception thrown here comes after the success reply has been sent; the catch
            // still returns false, so the metrics record a failure.
            authenticationManager.logout(cordova.getActivity());
            return true;
        } catch (Exception e) {
            LOGGER.error("failed to sign out", e);
            return failWithMessage(cc, e.getMessage());
        }
    }
}
