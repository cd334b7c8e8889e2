/*
 * Lets the page ask for the first-time QR code bottom sheet. The action hands the hosting activity
 * to FirstTimeUXManager.check and replies success once check returns without throwing.
 */
package com.landeza.wholefoodsmarket.smashactions;

import androidx.fragment.app.FragmentActivity;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.util.firsttimeux.FirstTimeUXManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Smash action to show the first-time bottom sheet about the QR code, which the manager shows once
 * to a signed-in customer.
 */
public class OpenUQRBottomSheet extends SmashAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(OpenUQRBottomSheet.class);

    // String constants
    public static final String KEY = "openUQRBottomSheet";

    // Dependencies
    private final FirstTimeUXManager firstTimeUXManager;

    public OpenUQRBottomSheet(final CordovaInterface cordova, final MetricsFactory metricsFactory,
            final FirstTimeUXManager firstTimeUXManager) {
        super();
        this.cordova = cordova;
        this.metricsFactory = metricsFactory;
        this.firstTimeUXManager = firstTimeUXManager;
        this.smashMetric = "OpenUQRBottomSheet";
    }

    @Override
    public boolean execute(final JSONObject js, final CallbackContext cc) {
        // The cast throws ClassCastException if the host activity is not a FragmentActivity; that
        // failure is logged with its stack trace and reported to the page as an error.
        try {
            // The manager posts the sheet to the UI thread itself.
            firstTimeUXManager.check((FragmentActivity) cordova.getActivity());
            cc.success();
            return true;
        } catch (Exception e) {
            LOGGER.error("failed to open the bottom sheet", e);
            cc.error(e.getMessage());
            return false;
        }
    }
}
