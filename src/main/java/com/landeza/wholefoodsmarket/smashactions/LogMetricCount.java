/*
 * Records a counter named by the page. MetricsHelper.getMetricName normalises the source and the
 * name, recordCounter then writes the count to the metrics factory, and the page gets an empty
 * success callback.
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
 * Smash action to record a counter that the page names.
 */
public class LogMetricCount extends SmashAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(LogMetricCount.class);

    // String constants
    public static final String KEY = "logMetric";
    // Args
    public static final String SOURCE = "source";
    public static final String NAME = "name";
    /**
     * Optional; the count defaults to 1.
     */
    public static final String VALUE = "value";

    public LogMetricCount(final CordovaInterface cordova, final MetricsFactory metricsFactory) {
        super();
        this.cordova = cordova;
        this.metricsFactory = metricsFactory;
        this.smashMetric = "LogMetricCount";
    }

    @Override
    public boolean execute(final JSONObject js, final CallbackContext cc) {
        // Source and name are both required, and getString throws when either is absent. Value
        // falls back to 1.0 when missing, so {"source":"cart","name":"add"} counts one and adding
        // "value":3 counts three.
        try {
            // Names from the page are made fit for the metrics service.
            MetricsHelper.recordCounter(metricsFactory, MetricsHelper.getMetricName(js.getString(SOURCE)),
                    MetricsHelper.getMetricName(js.getString(NAME)), js.optDouble(VALUE, 1.0));
            cc.success();
            return true;
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            cc.error(e.getMessage());
            return false;
        }
    }
}
