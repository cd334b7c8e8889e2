/*
 * Adds Minerva reporting on top of the metrics of SmashAction, plus helpers that complete the
 * callback and return the matching boolean. A subclass that replies with succeedWithMessage or
 * failWithMessage returns the same value that the metrics and Minerva record.
 */
package com.landeza.wholefoodsmarket.smashactions;

import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.minerva.ErrorValue;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaMetric;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaMetrics;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

/**
 * A SMASH action that replies through the helpers below. Those whose metric name has a Minerva
 * metric in {@link WfmMinervaMetrics#SMASHMetrics} also report their outcome to Minerva.
 */
public abstract class WfmSmashAction extends SmashAction {

    @Override
    public boolean executeWithMetrics(JSONObject args, CallbackContext callbackContext) {
        // False until super returns, so a throw anywhere below is reported to Minerva as failed.
        boolean succeeded = false;
        try {
            succeeded = super.executeWithMetrics(args, callbackContext);
            return succeeded;
        } finally {
            // The lookup is by smashMetric, so an action reports to Minerva only if its metric
            // name is a key of SMASHMetrics; otherwise the map returns null and nothing is sent.
            WfmMinervaMetric minervaMetric = WfmMinervaMetrics.SMASHMetrics.get(smashMetric);
            if (minervaMetric != null) {
                WFMApplication.wfmInstance.appComponent.getMinervaManager()
                    .recordError(minervaMetric, succeeded ? ErrorValue.succeeded : ErrorValue.failed);
            }
        }
    }

    protected boolean succeedWithMessage(CallbackContext callbackContext, JSONObject message) {
        callbackContext.success(message);
        return true;
    }

    protected boolean succeedWithMessage(CallbackContext callbackContext, String message) {
        callbackContext.success(message);
        return true;
    }

    /**
     * Returns false so that the caller can write "return failWithMessage(...)" and the metrics
     * count an error.
     */
    protected boolean failWithMessage(CallbackContext callbackContext, String message) {
        callbackContext.error(message);
        return false;
    }
}
