package com.landeza.wholefoodsmarket.metrics;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.client.mas.ApiDecodeException;
import com.landeza.wholefoodsmarket.client.mas.ApiException;
import com.landeza.wholefoodsmarket.client.mas.ApiIllegalArgumentException;
import com.landeza.wholefoodsmarket.client.mas.ApiNoConnectionException;
import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;
import com.landeza.wholefoodsmarket.concurrency.ExceptionHandlingAsyncTask;
import com.landeza.wholefoodsmarket.concurrency.TaskPriority;
import com.landeza.wholefoodsmarket.concurrency.TaskScheduler;
import com.landeza.wholefoodsmarket.util.AndroidUtils;
import com.landeza.wholefoodsmarket.util.DataStore;
import com.landeza.wholefoodsmarket.util.ErrorReporter;
import com.landeza.wholefoodsmarket.util.NoNetworkException;
import com.landeza.wholefoodsmarket.util.Supplier;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Metric helper methods.
 */
public final class MetricsHelper {
    /**
     * Shared by every caller; the class is static-only and never instantiated.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(MetricsHelper.class);

    /**
     * Prefix for the DataStore key of a one-time event, joined to the event source with an
     * underscore, e.g. "OneTimeEventFired_Login".
     */
    public static final String ONE_TIME_EVENT_PREFIX = "OneTimeEventFired";

    /**
     * Cache is needed because several calls to the recordOneTimeEvent method may occur prior to the
     * data store write, resulting in multiple corresponding async task executions. This is only used as a
     * fallback in the event the task is executed prior to the write actually completing.
     */
    private static final Map<String, Boolean> FIRST_TIME_EVENT_IN_MEMORY_CACHE = new ConcurrentHashMap<>();

    // Maximum length of a metric name produced by getMetricName.
    private static final int METRIC_NAME_MAX_LENGTH = 290;

    /**
     * Captures different levels of error classification. These manifest as counters in our metrics, providing
     * a convenient way for us to sum into a set of well-defined and easily discoverable values.
     *
     * The SILENT_ error classifications indicate failures that are mitigated in the UX.
     */
    public enum ErrorClassification {
        /**
         * Errors due to user's networking unavailability, these are user UX impacting.
         */
        NETWORK_UNAVAILABLE,

        /**
         * {@link #NETWORK_UNAVAILABLE} that are mitigated in the UX.
         */
        SILENT_NETWORK_UNAVAILABLE,

        /**
         * Network errors impacting the UX.
         */
        NETWORK_ERROR,

        /**
         * {@link #NETWORK_ERROR} that are mitigated in the UX.
         */
        SILENT_NETWORK_ERROR,

        /**
         * Fatal errors impacting the UX.
         */
        UX_FATAL,

        /**
         * Fatal errors that are mitigated in the UX.
         */
        SILENT_FATAL
    }

    /**
     * Built with ImmutableMap, so entries keep insertion order and addErrorClassification emits
     * counters in this order. Each classification needs an entry here, or addErrorClassification
     * never writes a counter for it.
     */
    private static final Map<ErrorClassification, String> ERROR_CLASSIFICATION_TO_METRIC_SOURCE =
        new ImmutableMap.Builder<ErrorClassification, String>()
            .put(ErrorClassification.NETWORK_UNAVAILABLE, "NetworkUnavailable")
            .put(ErrorClassification.SILENT_NETWORK_UNAVAILABLE, "SilentNetworkUnavailable")
            .put(ErrorClassification.NETWORK_ERROR, "NetworkError")
            .put(ErrorClassification.SILENT_NETWORK_ERROR, "SilentNetworkError")
            .put(ErrorClassification.UX_FATAL, "UXFatal")
            .put(ErrorClassification.SILENT_FATAL, "SilentFatal")
            .build();

    private MetricsHelper() {}

    /**
     * Does nothing for a null throwable. Root and immediate cause are both recorded; for an
     * exception with no cause they hold the same class and message.
     */
    public static void annotate(MetricEvent metricEvent, Throwable t) {
        if (t == null) {
            return;
        }

        // Root cause exception
        metricEvent.addString("Exception", Throwables.getRootCause(t).getClass().getName());
        // Immediate cause exception
        metricEvent.addString("ExceptionImmediate", t.getClass().getName());
        metricEvent.addString("ErrorMessage", Throwables.getRootCause(t).getMessage());
        metricEvent.addString("ErrorMessageImmediate", t.getMessage());

        // Check for any AWS SDK exceptions in the exception chain using reflection
        // This avoids direct dependency on AWS SDK classes
        annotateAWSExceptions(metricEvent, t);
    }

    /**
     * Helper method to extract AWS SDK-specific error details using reflection
     * to avoid direct compile-time dependencies on the AWS SDK.
     */
    private static void annotateAWSExceptions(MetricEvent metricEvent, Throwable t) {
        // Traverse the exception chain
        while (t != null) {
            // Any reflection failure for one link in the chain is logged at debug level, and the
            // walk goes on to the next cause instead of dropping the metric.
            try {
                // Check if this is an AWS service exception
                if (t.getClass().getName().equals("com.amazonaws.AmazonServiceException")) {
                    // The check above matches the exact class name only, so subclasses of
                    // AmazonServiceException are not annotated here.
                    Class<?> cls = t.getClass();

                    // Each getter sits in its own try so that a missing or failing accessor skips
                    // only that one field.
                    try {
                        // Get status code
                        Method getStatusCode = cls.getMethod("getStatusCode");

                        Object statusCode = getStatusCode.invoke(t);

                        if (statusCode != null) {
                            metricEvent.addString(
                                "StatusCode",
                                statusCode.toString());
                        }
                    } catch (Exception ignored) {
                    }

                    try {
                        // Get error code
                        Method getErrorCode = cls.getMethod("getErrorCode");
                        Object errorCode = getErrorCode.invoke(t);

                        if (errorCode != null) {
                            metricEvent.addString(
                                "AwsErrorCode",
                                errorCode.toString());
                        }
                    } catch (Exception ignored) {
                    }

                    try {
                        // Get error message
                        Method getErrorMessage = cls.getMethod("getErrorMessage");
                        Object errorMessage = getErrorMessage.invoke(t);

                        if (errorMessage != null) {
                            metricEvent.addString(
                                "AwsErrorMessage",
                                errorMessage.toString());
                        }
                    } catch (Exception ignored) {
                    }

                    try {
                        // Get error type
                        Method getErrorType = cls.getMethod("getErrorType");
                        Object errorType = getErrorType.invoke(t);

                        if (errorType != null) {
                            metricEvent.addString(
                                "AwsErrorType",
                                errorType.toString());
                        }
                    } catch (Exception ignored) {
                    }

                    try {
                        // Get service name
                        Method getServiceName = cls.getMethod("getServiceName");
                        Object serviceName = getServiceName.invoke(t);

                        if (serviceName != null) {
                            metricEvent.addString("AwsServiceName", serviceName.toString());
                        }
                    } catch (Exception ignored) {
                    }

                    try {
                        // Get request ID
                        Method getRequestId = cls.getMethod("getRequestId");
                        Object requestId = getRequestId.invoke(t);

                        if (requestId != null) {
                            metricEvent.addString("AwsRequestId", requestId.toString());
                        }
                    } catch (Exception ignored) {
                    }

                    // We found an AWS service exception, stop searching
                    break;
                }
            } catch (Exception e) {
                LOGGER.debug("Error processing AWS exception with reflection", e);
            }

            // The walk ends at a null cause, or earlier at the first matching exception through
            // the break above.
            t = t.getCause();
        }
    }

    /**
     * Records a single event holding just one counter, sent to the release service name straight
     * away on the calling thread.
     */
    public static void recordCounter(MetricsFactory metricsFactory, String metricSource, String counterName,
            double value) {
        com.amazon.client.metrics.thirdparty.MetricEvent metricEvent =
            metricsFactory.createMetricEvent("WfmMobileAndroid-release", metricSource);
        metricEvent.addCounter(counterName, value);
        metricsFactory.record(metricEvent);
    }

    /**
     * The timer is always named "Time", so the event's own source tells one timer from another.
     */
    public static void recordTimer(MetricsFactory metricsFactory, String metricSource, double value) {
        com.amazon.client.metrics.thirdparty.MetricEvent metricEvent =
            metricsFactory.createMetricEvent("WfmMobileAndroid-release", metricSource);
        metricEvent.addTimer("Time", value);
        metricsFactory.record(metricEvent);
    }

    /**
     * Schedules the asynchronous recording of the desired counter with the provided {@link TaskScheduler}.
     * <p>
     * Note that the {@link Supplier#get()} method is called within the background thread and NOT the foreground
     * thread.
     * <p>
     * This method is for use cases in which the value to log should be computed in a background thread.
     *
     * @param appContext app context
     * @param metricSource metric source
     * @param counterName counter name
     * @param value provides the value of the metric
     */
    public static void recordCounterAsync(Context appContext, final String metricSource, final String counterName,
            final Supplier<Double> value) {
        // appContext has to resolve to WFMApplication, which supplies the scheduler and factory.
        WFMApplication app = WFMApplication.fromContext(appContext);
        TaskScheduler taskScheduler = app.getTaskScheduler();
        MetricsFactory metricsFactory = app.getMetricsFactory();

        recordCounterAsync(taskScheduler, metricsFactory, metricSource, counterName, value);
    }

    /**
     * Same as {@link #recordCounterAsync(Context, String, String, Supplier)} except that we can directly pass in
     * {@link TaskScheduler} and {@link MetricsFactory}.
     *
     * @param taskScheduler task scheduler
     * @param metricsFactory metric factory
     * @param metricSource metric source
     * @param counterName counter name
     * @param value provides the value of the metric
     *
     * @see #recordCounterAsync(Context, String, String, Supplier)
     */
    public static void recordCounterAsync(TaskScheduler taskScheduler, final MetricsFactory metricsFactory,
            final String metricSource, final String counterName, final Supplier<Double> value) {
        // Runs at LOW priority, so the counter may be recorded well after this call returns.
        taskScheduler.schedule(new Runnable() {
            @Override public void run() {
                Double logValue = value.get(); // resolve the value here within the background thread

                // A null supplier value counts as a programming error. It is reported through
                // dCheck, and no event is recorded.
                if (logValue == null) {
                    AndroidUtils.dCheck(LOGGER, "Metric to be logged has a value of null. Not logging metric: "
                        + "source={}, name={}", metricSource, counterName);
                    return;
                }

                MetricEvent metricEvent =
                    metricsFactory.createMetricEvent("WfmMobileAndroid-release", metricSource);

                metricEvent.addCounter(counterName, logValue);
                metricsFactory.record(metricEvent);
            }
        }, TaskPriority.LOW);
    }

    /**
     * Only warns about tags longer than 32 characters and returns the input unchanged, null
     * included.
     */
    public static String checkRefTag(String refTag) {
        if (refTag != null && refTag.length() > 32) {
            LOGGER.warn("Ref tag too long; max allowed length is 32 characters: {}", refTag);
        }
        return refTag;
    }

    /**
     * Adapts/truncates the provided value so that it can be used as a metric name with the metrics service
     * backend (CloudWatch).
     *
     * @param value metric name/value to adapt
     * @return the CloudWatch compatible metric name
     */
    public static String getMetricName(String value) {
        // Swap out unknown characters with '_' and limit length to 290 chars.
        final String replaced = value
            .replaceAll("[^a-zA-Z0-9\\-_\\.: @/]", "_"); // Allowed values are based upon CloudWatch valid metric names.
        final int value_max_len = Math.min(METRIC_NAME_MAX_LENGTH, replaced.length());

        // The length cap is taken after the replacement, because replaceAll swaps a whole code
        // point, which may be two characters long, for one '_'. A 300-character name
        // comes back as 290 characters. A null value throws.
        return replaced.substring(0, value_max_len);
    }

    /**
     * Adds to the metric all of the known error classification metrics, incrementing the {@link ErrorClassification}
     * that was given, and filling all other values with zero.
     *
     * @param metric metric to mutate
     * @param classification Classified error.
     */
    public static void addErrorClassification(MetricEvent metric, ErrorClassification classification) {
        // Every classification is written on each call, 1.0 for the given one and 0 for the rest,
        // so sums across events give per-class totals. A null classification yields all zeros.
        for (Map.Entry<ErrorClassification, String> metricSourceMetric
            : ERROR_CLASSIFICATION_TO_METRIC_SOURCE.entrySet()) {
            metric.addCounter(metricSourceMetric.getValue(),
                (classification == metricSourceMetric.getKey()) ? 1.0 : 0.);
        }
    }

    /**
     * Records a one time event, the event will only be emitted successfully at most once.
     *
     * @param appContext app context
     * @param oneTimeEventSource unique event source; only one event per event source will be emitted.
     */
    public static void recordOneTimeEvent(final Context appContext, final String oneTimeEventSource) {
        // The in-memory cache is keyed by the bare source, but the DataStore is keyed by this
        // prefixed key.
        String dataStoreKey = String.format("%s_%s", ONE_TIME_EVENT_PREFIX, oneTimeEventSource);

        // The cache catches repeat calls made before a previous task's onSuccess has written to
        // the DataStore. It lasts only for the process, so after a restart the DataStore is the
        // only guard.
        if (DataStore.getBoolean(dataStoreKey) || Boolean.TRUE.equals(FIRST_TIME_EVENT_IN_MEMORY_CACHE.get(
            oneTimeEventSource))) {
            // Already fired event, NOOP.
            LOGGER.debug("Already fired event {}, not emitting.", oneTimeEventSource);
            return;
        }

        WFMApplication app = WFMApplication.fromContext(appContext);
        TaskScheduler taskScheduler = app.getTaskScheduler();
        final MetricsFactory metricsFactory = app.getMetricsFactory();

        final MetricEvent metricsEvent = metricsFactory.createMetricEvent("WfmMobileAndroid-release",
            "OneTimeEvent");

        // Default both to zero, the data store value will be set to one upon success.
        metricsEvent.addCounter("Error", 0.);
        // The prefixed key doubles as the counter name. A 0 here records a cancelled or failed
        // attempt.
        metricsEvent.addCounter(dataStoreKey, 0.);

        // Every path records the event exactly once: cancel leaves both counters at 0, success
        // sets the key counter to 1, and an exception sets Error to 1.
        CancellableCallback<Void> eventCompleteCallback = new CancellableCallback<Void>() {
            @Override
            public void onCancel() {
                LOGGER.debug("recordBusinessMetrics onCancel for {}", oneTimeEventSource);
                metricsFactory.record(metricsEvent);
            }

            @Override
            public void onSuccess(Void result) {
                LOGGER.debug("recordBusinessMetrics onSuccess {}", oneTimeEventSource);
                // Only success persists the flag. After a cancel or an exception the event can
                // fire again once the process restarts.
                DataStore.putBoolean(dataStoreKey, true);
                metricsEvent.addCounter(dataStoreKey, 1.);
                metricsFactory.record(metricsEvent);
            }

            @Override
            public void onException(Exception e) {
                LOGGER.error("Error recording business metric {}", oneTimeEventSource, e);
                MetricsHelper.annotate(metricsEvent, e);
                metricsEvent.addCounter("Error", 1.);
                metricsFactory.record(metricsEvent);

                new ErrorReporter(appContext, e, "BusinessMetrics").report();
            }
        };

        // Set the in memory cache before the async task executes to guard against several calls to this method
        // before the disk write occurs by a previous task.
        FIRST_TIME_EVENT_IN_MEMORY_CACHE.put(oneTimeEventSource, true);

        // The background body does nothing. The task only serves to drive the callback from the
        // scheduler.
        taskScheduler.schedule(new ExceptionHandlingAsyncTask<Void, Void, Void>(eventCompleteCallback) {
            @Override
            protected Void doInBackgroundInternal(Void[] params) throws Exception {
                return null;
            }
        });
    }

    /**
     * Records network error counters.
     *
     * @param metricsFactory metrics factory
     * @param exception exception describing the network error
     * @param modalId modal id which emitted the network error
     * @param countedMetricSource source of a generic network counter, logged regardless of network error
     * @param connectionRefusedMetricSource metric source used to record metrics relating to
     *                                      {@link com.landeza.wholefoodsmarket.util.NoNetworkException}.
     * @param socketTimeoutMetricSource metric source used to record metrics relating to SocketTimeoutException.
     * @param categorizeByErrorMessage counter name added for errors other than no connection and timeout.
     */
    public static void recordNetworkError(MetricsFactory metricsFactory, IOException exception, final String modalId,
            final String countedMetricSource, final String connectionRefusedMetricSource,
            final String socketTimeoutMetricSource, final String categorizeByErrorMessage) {
        // This generic event always carries Count=1 and is recorded last, after any event specific
        // to the error kind.
        MetricEvent metricEvent = metricsFactory.createMetricEvent("WfmMobileAndroid-release",
            countedMetricSource);

        // Generic network failures.
        metricEvent.addCounter("Count", 1.);

        // Sanitised once here, then reused as a counter name and, for other errors, as the source
        // of a separate event.
        final String modalIdForMetricName = MetricsHelper.getMetricName(modalId);

        // Only one of the three branches runs, so each error yields the generic event plus exactly
        // one extra event.
        if (exception instanceof NoNetworkException) {
            metricEvent.addCounter("NoConnection", 1.);

            MetricEvent connectionRefusedEvent = metricsFactory.createMetricEvent("WfmMobileAndroid-release",
                connectionRefusedMetricSource);
            connectionRefusedEvent.addCounter(modalIdForMetricName, 1.);

            metricsFactory.record(connectionRefusedEvent);
        } else if (exception instanceof SocketTimeoutException) {
            metricEvent.addCounter("TimeOut", 1.);

            MetricEvent timeoutEvent = metricsFactory.createMetricEvent("WfmMobileAndroid-release",
                socketTimeoutMetricSource);
            timeoutEvent.addCounter(modalIdForMetricName, 1.);

            metricsFactory.record(timeoutEvent);
        } else {
            // getCanonicalName is null for anonymous or local exception classes.
            metricEvent.addCounter(exception.getClass().getCanonicalName(), 1.);

            // The message is sanitised and capped to 290 characters before it is used as a counter
            // name.
            if (!TextUtils.isEmpty(exception.getMessage())) {
                metricEvent.addCounter(MetricsHelper.getMetricName(exception.getMessage()), 1.);
            }

            // For all non timeout/server connectivity failures, send a metric based on the modal and exception name.
            MetricEvent networkErrorEvent = metricsFactory.createMetricEvent("WfmMobileAndroid-release",
                modalIdForMetricName);

            networkErrorEvent.addCounter(exception.getClass().getCanonicalName(), 1.);
            networkErrorEvent.addCounter(categorizeByErrorMessage, 1.);
            networkErrorEvent.addCounter(modalIdForMetricName, 1.);

            metricsFactory.record(networkErrorEvent);
        }

        metricsFactory.record(metricEvent);
    }

    /**
     * Records PMET event for an error occurs when attempting to perform a MAS API call.
     */
    public static void recordMasApiErrorPMET(MetricsFactory metricsFactory, ApiException apiException,
            String metricSource) {
        // A no-connection error is counted apart and does not add to Error.
        if (apiException instanceof ApiNoConnectionException) {
            recordCounter(metricsFactory, metricSource, "NoConnection", 1.);
        } else {
            recordCounter(metricsFactory, metricSource, "Error", 1.);
            if (apiException instanceof ApiIllegalArgumentException) {
                recordCounter(metricsFactory, metricSource, "IllegalArgument", 1.);
            } else if (apiException instanceof ApiDecodeException) {
                recordCounter(metricsFactory, metricSource, "DecodeError", 1.);
            } else if (apiException.getCode() > 0) {
                int responseCode = apiException.getCode();
                recordCounter(metricsFactory, metricSource, "HttpError", 1.);
                // Goes to a derived source, e.g. "LoginHttpError" with counter "404", so each
                // response code gets its own counter.
                recordCounter(metricsFactory, metricSource + "HttpError", String.valueOf(responseCode), 1.);
            }
        }
    }

    /**
     * Returns the mapped metric modal known based on the provided url. The mapping pairings are reflected in
     * {@link MetricsConstants#METRIC_MODALS}.
     *
     * @param url URL for which to return the modal name
     * @return the corresponding modal involved with the provided URL
     */
    public static String getModalMetricFromUrl(String url) {
        if (url == null) {
            return "UnknownModal";
        }

        // The first match in the key iteration order of METRIC_MODALS wins. Keys are regular
        // expressions that have to match the end of the URL.
        for (String modal : MetricsConstants.METRIC_MODALS.keySet()) {
            if (url.matches(".*" + modal)) {
                return MetricsConstants.METRIC_MODALS.get(modal);
            }
        }

        // The raw URL is appended unsanitised. Callers that use it as a metric name pass it
        // through getMetricName.
        return "UnknownModal_" + url;
    }

    /**
     * A timer metric that keeps track of each lap that is metered on itself or a previous lap, and includes
     * all of these timers within the metric.
     */
    public static class TimelinedMetrics {
        /**
         * A sentinel for "no lap yet". It relies on System.nanoTime never returning exactly 0.
         */
        private static final long NONE = 0;

        private final long startTimeNs;
        private long previousTimerStart;
        private long currentTimerStart;
        private Map<String, Double> timerMetrics = new LinkedHashMap<>();
        private final String metricSourceName;

        /**
         * Starts the timeline; timers accumulate in memory until the value is recorded.
         */
        public TimelinedMetrics(String metricSourceName) {
            this.metricSourceName = metricSourceName;
            startTimeNs = System.nanoTime();
        }

        /**
         * Adds a new timer entry whose value is delta between now, and the previous time this method was called.
         *
         * @param timerName timer name of this lap.
         */
        public synchronized void addTimer(String timerName) {
            // On the first call previousTimerStart is still NONE, so the lap is measured from
            // construction.
            previousTimerStart = currentTimerStart;
            currentTimerStart = System.nanoTime();

            long timerDuration = previousTimerStart == NONE
                ? (currentTimerStart - startTimeNs)
                : (currentTimerStart - previousTimerStart);

            // Durations are truncated to whole milliseconds. A lap name used twice keeps its first
            // position in the map but takes the latest value.
            timerMetrics.put(timerName,
                (double) TimeUnit.NANOSECONDS.toMillis(timerDuration));
        }

        /**
         * Records all lap timers along with the total time elapsed since this instance was created.
         */
        public synchronized void record(Context context) {
            MetricsFactory metricsFactory = WFMApplication.fromContext(context).getMetricsFactory();
            MetricEvent metricEvent = metricsFactory.createMetricEvent("WfmMobileAndroid-release",
                metricSourceName);

            for (Map.Entry<String, Double> timerEntry : timerMetrics.entrySet()) {
                metricEvent.addTimer(timerEntry.getKey(), (double) timerEntry.getValue());
            }

            // Add total time as a timer itself.
            metricEvent.addTimer("Time",
                (double) TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTimeNs));

            metricsFactory.record(metricEvent);
            // Laps are cleared after recording, but the start time and lap marks are not reset, so
            // a later record still measures "Time" from construction.
            timerMetrics.clear();
        }
    }
}
