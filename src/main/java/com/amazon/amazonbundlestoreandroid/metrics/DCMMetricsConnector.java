/*
 * Sends ABSMetricsEvent objects to the metrics factory under a fixed service name. Construction
 * obtains the factory and, when the session says DCM is not already in use, configures it from
 * DefaultDCMConfiguration with the stored device id. Recording then copies an event's name,
 * timestamp, timers, non-empty custom values and counters into a library MetricEvent and records
 * it with the event's priority.
 */
package com.amazon.amazonbundlestoreandroid.metrics;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.amazonbundlestoreandroid.util.SessionSharedPrefs;
import com.amazon.amazonbundlestoreandroid.util.Utilities;
import com.amazon.client.metrics.thirdparty.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.thirdparty.Channel;
import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.client.metrics.thirdparty.MetricsFactory;

import java.util.HashMap;
import java.util.Map;

/**
 *  This class will initialize the dcm and record metrics event
 */
public class DCMMetricsConnector implements MetricsConnector {
    /**
     * Used by initialization to get and configure the factory; setContext replaces it but does not
     * run initialization again.
     */
    private Context context;
    private MetricsFactory metrics;
    private Map<String, String> pivots = new HashMap<String, String>();
    private String serviceName;

    public DCMMetricsConnector(Context _context, String _serviceName) {
        context = _context;
        serviceName = _serviceName;
        onInitialize();
    }

    /**
     * Errors while configuring are logged and swallowed, so construction completes even when
     * configuration fails; the factory is fetched before the try block, so an exception from
     * getInstance does propagate.
     */
    private void onInitialize() {
        metrics = AndroidMetricsFactoryImpl.getInstance(context);
        try {
            if (!SessionSharedPrefs.getInstance().getUsingDCM()) {
                DefaultDCMConfiguration defaultDCMConfiguration = new DefaultDCMConfiguration();

                AndroidMetricsFactoryImpl.setMetricsConfiguration(defaultDCMConfiguration.getMetricsConfiguration());
                AndroidMetricsFactoryImpl.setOAuthHelper(context,
                        defaultDCMConfiguration.getOAuthHelper());
                AndroidMetricsFactoryImpl.setDeviceType(context, defaultDCMConfiguration.getDeviceType());
                AndroidMetricsFactoryImpl.setDeviceId(context, SessionSharedPrefs.getInstance().getDeviceId());
            }
        } catch (Exception exception) {
            Utilities.printError("[ABS Exception] Metrics initialization error.", exception);
        }
    }

    protected void onBeginSession() {
    }

    protected void onEndSession() {
    }

    public void onRecordEvent(ABSMetricsEvent absMetricsEvent) {
        // Checked on every call, so turning trackMetrics off in the session drops events before
        // anything is created.
        if (SessionSharedPrefs.getInstance().getTrackMetrics()) {
            Utilities.printLog("serviceName = " + serviceName + "   event = " + absMetricsEvent);
            MetricEvent metricEvent = metrics.createMetricEvent(serviceName, absMetricsEvent.getComponentName());
            
            // A null event from the factory means nothing is added or recorded.
            if (metricEvent != null) {
                metricEvent.addString(ABSMetricsConstants.EventConstants.EVENT_NAME,
                        absMetricsEvent.getEventName());
                metricEvent.addString(ABSMetricsConstants.EventConstants.EVENT_TIMESTAMP,
                        Long.toString(absMetricsEvent.getEventDate()));

                if (absMetricsEvent.getTimerEntries() != null) {
                    Map<String, Double> map = absMetricsEvent.getTimerEntries();
                    for (String key : map.keySet()) {
                        metricEvent.addTimer(key, map.get(key));
                    }
                }

                if (absMetricsEvent.getCustomEntries() != null) {
                    Map<String, Object> map = absMetricsEvent.getCustomEntries();
                    for (String key : map.keySet()) {
                        // String.valueOf turns a null value into the text null, which is not empty
                        // and so is still sent; only empty strings are skipped. Numbers become
                        // text too, e.g. an Integer response code 404 becomes "404".
                        String value = String.valueOf(map.get(key));
                        if (!TextUtils.isEmpty(value)) {
                            metricEvent.addString(key, value);
                        }
                    }
                }

                if (absMetricsEvent.getCounterEntries() != null) {
                    Map<String, Double> map = absMetricsEvent.getCounterEntries();
                    for (String key : map.keySet()) {
                        metricEvent.addCounter(key, map.get(key));
                    }
                }

                // A recording failure is logged instead of thrown, so onRecordEvent returns
                // normally.
                try {
                    metrics.record(metricEvent, absMetricsEvent.getPriority(), Channel.ANONYMOUS);
                } catch (Exception exception) {
                    Utilities.printError("[ABS Exception] Metrics recording error ", exception);
                }
            }
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
