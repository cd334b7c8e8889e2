/*
 * Records one metric event per error. The constructor opens an event named after the feature,
 * withCounter can add counters to it, and report() classifies the throwable's causal chain before
 * recording. classify() walks every cause and sets flags by class membership. report() then picks
 * one error class: network unavailable first, then network error, otherwise a fatal kind chosen by
 * whether the error blocked the user.
 */
package com.landeza.wholefoodsmarket.util;

import android.content.Context;

import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.amazon.identity.auth.device.api.AuthenticatedURLConnection;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableSet;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;

import java.io.IOException;
import java.util.Collection;
import java.util.Set;

/**
 * A class that encapsulates the process of reporting an error. It contains classification logic to
 * determine what type of error has occurred in order to report better data to our metrics.
 */
public class ErrorReporter {
    /**
     * Membership is tested with isInstance, so any subclass of IOException also counts as a
     * network error.
     */
    private static final Set<Class<? extends Throwable>> NETWORK_EXCEPTIONS =
            ImmutableSet.<Class<? extends Throwable>>builder()
            .add(IOException.class)
            .add(NetworkException.class)
            .build();

    /**
     * A NonRetryableException, or any subclass of it, anywhere in the causal chain makes the whole
     * error non-retryable.
     */
    public static final Set<Class<? extends Throwable>> NON_RETRYABLE_EXCEPTIONS =
            ImmutableSet.<Class<? extends Throwable>>builder()
            .add(NonRetryableException.class)
            .build();

    /**
     * A match sets the authentication flag on the Classification returned by classify().
     */
    private static final Set<Class<? extends Throwable>> AUTHENTICATION_EXCEPTIONS =
            ImmutableSet.<Class<? extends Throwable>>builder()
            .add(AuthenticatedURLConnection.AuthenticationFailureIOException.class)
            .build();

    private final MetricsFactory metricsFactory;
    private final MetricEvent metricEvent;
    private final Throwable throwable;
    private final boolean userBlocking;

    /**
     * Defaults userBlocking to false, so unless told otherwise a non-network error is reported as
     * SILENT_FATAL.
     */
    public ErrorReporter(Context context, Throwable throwable, String feature) {
        this(context, throwable, feature, false);
    }

    public ErrorReporter(MetricsFactory factory, Throwable throwable, String feature) {
        this(factory, throwable, feature, false);
    }

    public ErrorReporter(Context context, Throwable throwable, String feature,
                         boolean userBlocking) {
        // Takes the metrics factory from the WFMApplication reached through the given context.
        this(WFMApplication.fromContext(context).getMetricsFactory(), throwable, feature,
            userBlocking);
    }

    public ErrorReporter(MetricsFactory factory, Throwable throwable, String feature,
                         boolean userBlocking) {
        this.metricsFactory = factory;
        // The event is created once here, so counters from withCounter and those added by report()
        // go on the same event. For example, feature "Cart" gives "Feature.Cart".
        this.metricEvent =
            metricsFactory.createMetricEvent("WfmMobileAndroid-release", "Feature." + feature);
        this.throwable = throwable;
        this.userBlocking = userBlocking;
    }

    /**
     * Returns this so counters can be chained before calling report().
     */
    public ErrorReporter withCounter(String counterName, double value) {
        metricEvent.addCounter(counterName, value);
        return this;
    }

    public void report() {
        report(classify(throwable));
    }

    /**
     * Adds the throwable's details, the error classification and the Retryable counter to the
     * event, then hands it to the factory to record.
     */
    private void report(final Classification classification) {
        MetricsHelper.annotate(metricEvent, throwable);

        MetricsHelper.ErrorClassification errorClassification;

        // This order gives no-network precedence: a chain that sets both network flags is recorded
        // as NETWORK_UNAVAILABLE, not NETWORK_ERROR.
        if (classification.isNoNetworkDetected()) {
            errorClassification = MetricsHelper.ErrorClassification.NETWORK_UNAVAILABLE;
        } else if (classification.isProbablyNetworkError()) {
            errorClassification = MetricsHelper.ErrorClassification.NETWORK_ERROR;
        } else {
            // userBlocking only matters here, so a network error is never recorded as UX_FATAL or
            // SILENT_FATAL.
            errorClassification = userBlocking ? MetricsHelper.ErrorClassification.UX_FATAL :
                                                 MetricsHelper.ErrorClassification.SILENT_FATAL;
        }
        MetricsHelper.addErrorClassification(metricEvent, errorClassification);
        // Recorded as 1.0 or 0.0. For example, an IOException wrapping a NonRetryableException
        // gives NETWORK_ERROR with Retryable 0.0.
        metricEvent.addCounter("Retryable", classification.isRetryable() ? 1.0 : 0.0);
        metricsFactory.record(metricEvent);
    }

    public static Classification classify(Throwable throwable) {
        // Guava's causal chain lists the throwable first and then each cause. A RuntimeException
        // wrapping an IOException is therefore still classified as a network error.
        return classify(Throwables.getCausalChain(throwable));
    }

    /**
     * Inspects a causal chain of exceptions in order to determine what kind of error occurred.
     * @param exceptions The causal chain of a thrown exception, starting with the most recent.
     * @return A classification of the exception.
     */
    private static Classification classify(Collection<Throwable> exceptions) {
        Classification classification = new Classification();
        // Starts as true because the loop can only clear this flag. Every other flag can only be
        // set, never cleared, so the order of causes does not change the result.
        classification.setRetryable(true);
        for (Throwable throwable : exceptions) {
            if (containsInstanceOf(AUTHENTICATION_EXCEPTIONS, throwable)) {
                classification.setAuthenticationError(true);
            }
            if (containsInstanceOf(NETWORK_EXCEPTIONS, throwable)) {
                classification.setProbablyNetworkError(true);
            }
            if (containsInstanceOf(NON_RETRYABLE_EXCEPTIONS, throwable)) {
                classification.setRetryable(false);
            }
            // Uses instanceof directly rather than a class set, but subclasses of
            // NoNetworkException still match.
            if (throwable instanceof NoNetworkException) {
                classification.setNoNetworkDetected(true);
            }
        }
        return classification;
    }

    private static boolean containsInstanceOf(
            Collection<Class<? extends Throwable>> classes,
            Throwable throwable) {
        for (Class<? extends Throwable> clazz : classes) {
            if (clazz.isInstance(throwable)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mutable holder whose flags all start false; classify() sets retryable to true before
     * inspecting any cause.
     */
    public static class Classification {
        private boolean isProbablyNetworkError;
        private boolean isNoNetworkDetected;
        private boolean isRetryable;
        private boolean isAuthenticationError;

        public boolean isProbablyNetworkError() {
            return isProbablyNetworkError;
        }

        public boolean isNoNetworkDetected() {
            return isNoNetworkDetected;
        }

        public boolean isRetryable() {
            return isRetryable;
        }

        public boolean isAuthenticationError() {
            return isAuthenticationError;
        }

        public void setProbablyNetworkError(boolean isProbablyNetworkError) {
            this.isProbablyNetworkError = isProbablyNetworkError;
        }

        public void setNoNetworkDetected(boolean isNoNetworkDetected) {
            this.isNoNetworkDetected = isNoNetworkDetected;
        }

        public void setRetryable(boolean isRetryable) {
            this.isRetryable = isRetryable;
        }

        public void setAuthenticationError(boolean isAuthenticationError) {
            this.isAuthenticationError = isAuthenticationError;
        }
    }
}
