/*
 * Records a time reported by the page as a timer under the source's normalised metric name, using
 * MetricsHelper.recordTimer, and acknowledges with an empty success callback.
 */
package com.landeza.wholefoodsmarket.smashactions;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Smash action to record a time that the page measured, as the "Time" timer of the source it
 * names.
 */
public class LogMetricTimer extends SmashAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(LogMetricTimer.class);

    // String constants
    public static final String KEY = "logMetricTimer";
    // Args: the source, and the time in milliseconds
    public static final String SOURCE = LogMetricCount.SOURCE;
    /**
     * Both argument names are shared with LogMetricCount, so the two actions read "source" and
     * "value" from the same keys.
     */
    public static final String VALUE = LogMetricCount.VALUE;

    public LogMetricTimer(final CordovaInterface cordova, final MetricsFactory metricsFactory) {
        super();
        this.cordova = cordova;
        this.metricsFactory = metricsFactory;
        this.smashMetric = "LogMetricTimer";
    }

    @Override
    public boolean execute(final JSONObject js, final CallbackContext cc) {
        // Unlike the counter action, value has no default: getDouble throws when it is missing or
        // cannot be read as a number, and the call ends as an error.
        try {
            MetricsHelper.recordTimer(metricsFactory, MetricsHelper.getMetricName(js.getString(SOURCE)),
                    js.getDouble(VALUE));
            cc.success();
            return true;
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            cc.error(e.getMessage());
            return false;
        }
    }
}
