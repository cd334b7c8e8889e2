/*
 * Turns the results of a MAP SSO bootstrap into one of two abstract hooks that subclasses
 * implement: onBootstrapFailure() or onBootstrapSuccess(Bundle). onSuccess checks the result
 * bundle for an error code and hands such bundles to onError. Otherwise it parses the bundle with
 * SsoDetails and copies the parsed details into a fresh Bundle for the success hook. Each path
 * records exactly one SsoBootstrap metric event before it calls a hook, and the success counter in
 * that event is 1 only when the details were parsed.
 */
package com.landeza.wholefoodsmarket.authentication;

import android.os.Bundle;

import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.google.common.base.Optional;
import com.landeza.wholefoodsmarket.WFMApplication;

import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Callback invoked during authentication when attempting to retrieve SSO details from MAP.
 */
public abstract class BootstrapSsoCallback implements Callback {

    private static final Logger LOGGER = LoggerFactory.getLogger(BootstrapSsoCallback.class);

    /**
     * Read once when the class is initialised, so WFMApplication.wfmInstance must already be set
     * before this class is first used.
     */
    private static MetricsFactory metricsFactory = WFMApplication.wfmInstance.getMetricsFactory();

    @Override
    public void onError(Bundle errorBundle) {
        // The integer error code is mapped to a BootstrapError value, and that value's name is
        // used both in the log and in the per-error failure counter.
        final MAPAccountManager.BootstrapError errorCode = MAPAccountManager.BootstrapError
                .fromValue(errorBundle.getInt(
                        "com.amazon.dcp.sso.ErrorCode"));
        final String errorString = errorBundle.getString("com.amazon.dcp.sso.ErrorMessage");
        LOGGER.error("SSO Bootstrapping returned error {} with value {} and error message \"{}\". " +
                        "Authentication was unsuccessful.",
                errorCode.name(), errorCode.value(), errorString);
        final MetricEvent event = metricsFactory.createMetricEvent("WfmMobileAndroid-release", "SsoBootstrap");
        event.addCounter("SsoBootstrapSuccess", 0);
        // An error named X gives a counter "Failure-X" of 1 next to a success counter of 0, so
        // failures can be counted by cause.
        event.addCounter("Failure-" + errorCode.getName(), 1);
        metricsFactory.record(event);
        onBootstrapFailure();
    }

    @Override
    public void onSuccess(Bundle bundle) {
        final MetricEvent event = metricsFactory.createMetricEvent("WfmMobileAndroid-release", "SsoBootstrap");

        // SSO errors can arrive in onSuccess() instead of onError(); forward them.
        if (bundle.containsKey("com.amazon.dcp.sso.ErrorCode")) {
            // onError builds and records its own event, so the event created above is never
            // recorded on this path and each callback still records only one event.
            onError(bundle);
            return;
        }

        // The expiry is measured from the current time, so an ssoCodeExpiresIn of 3600 gives an
        // expiry of now plus 3,600,000 ms.
        Optional<SsoDetails> ssoDetails = SsoDetails.fromMapSsoResultBundle(bundle, Calendar.getInstance());

        if (!ssoDetails.isPresent()) {
            LOGGER.error("Failed to get SSO details from MAP result bundle");
            event.addCounter("SsoBootstrapSuccess", 0);
            metricsFactory.record(event);
            onBootstrapFailure();
            return;
        }

        // The details are written into a new Bundle under the keys SsoDetails.fromWfmBundle reads,
        // so the receiver can rebuild them later.
        Bundle wfmBundle = ssoDetails.get().addSsoDetailsToBundle(new Bundle());

        LOGGER.info("Successfully retrieved account information via bootstrapping");
        event.addCounter("SsoBootstrapSuccess", 1);
        metricsFactory.record(event);
        onBootstrapSuccess(wfmBundle);
    }

    public abstract void onBootstrapFailure();

    public abstract void onBootstrapSuccess(Bundle authenticationBundle);
}
