/*
 * Base of every SMASH action: subclasses implement execute, and callers go through
 * executeWithMetrics. That method times execute and records a 0/1 error counter under two metric
 * events, a shared "SmashAction" source and the action's own smashMetric. Subclasses must set
 * cordova, metricsFactory and smashMetric in their constructors before executeWithMetrics is
 * called.
 */
package com.landeza.wholefoodsmarket.smashactions;

import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.metrics.CompoundMetric;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONObject;

/**
 * One action of the SMASH plugin: the page calls it by name with an object of named arguments, and
 * the action replies once to the callback, with success or error.
 */
public abstract class SmashAction {

    /**
     * The host of the calling web view; null for actions that the plugin builds without it.
     */
    protected CordovaInterface cordova;
    protected MetricsFactory metricsFactory;
    /**
     * Source name of this action's metrics.
     */
    protected String smashMetric;

    /**
     * @param args the named arguments the page passed
     * @param callbackContext the page's callback, which the action completes
     * @return whether the action succeeded
     */
    public abstract boolean execute(JSONObject args, CallbackContext callbackContext);

    /**
     * Runs the action and records its time and a 0/1 "Error" counter, under the action's own source
     * and, prefixed with that source, under "SmashAction".
     */
    public boolean executeWithMetrics(JSONObject args, CallbackContext callbackContext) {
        // Both events use the same program name; only the source differs, so results can be read
        // across all actions or for a single one.
        MetricEvent actionsEvent = metricsFactory.createMetricEvent("WfmMobileAndroid-release", "SmashAction");
        MetricEvent actionEvent = metricsFactory.createMetricEvent("WfmMobileAndroid-release", smashMetric);
        // The one CompoundMetric writes each timer and counter into both events.
        CompoundMetric metric = new CompoundMetric(actionsEvent, actionEvent, smashMetric);
        // Starts as false, so an execute that throws leaves it false.
        boolean succeeded = false;

        metric.startTimer("Time");
        try {
            succeeded = execute(args, callbackContext);
            return succeeded;
        } finally {
            // An action that throws counts as an error.
            metric.stopTimer("Time");
            // A true result gives 0.0 and a false result or a throw gives 1.0.
            metric.addCounter("Error", succeeded ? 0.0 : 1.0);
            // Both events are recorded even when execute throws; the exception still propagates
            // after the finally block.
            metricsFactory.record(actionsEvent);
            metricsFactory.record(actionEvent);
        }
    }
}
