/*
 * Forwards a clickstream event from the page to the Minerva manager, passing the required page
 * type and four optional fields, then acknowledges with an empty success callback.
 */
package com.landeza.wholefoodsmarket.smashactions;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Smash action to record a clickstream event of the page with Minerva.
 */
public class LogClickstreamMetric extends SmashAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(LogClickstreamMetric.class);

    // String constants
    public static final String KEY = "logClickstreamMetric";
    // Args: the page type is required, the others are optional
    public static final String PAGE_TYPE = "pageType";
    public static final String SUB_PAGE_TYPE = "subPageType";
    public static final String PAGE_TYPE_ID = "pageTypeId";
    public static final String PAGE_ACTION = "pageAction";
    public static final String REF_MARKER = "refMarker";

    // Dependencies
    private final WfmMinervaManager minervaManager;

    /**
     * The Minerva manager is passed in here, unlike the actions that reach the application
     * instance statically.
     */
    public LogClickstreamMetric(final CordovaInterface cordova, final MetricsFactory metricsFactory,
            final WfmMinervaManager minervaManager) {
        super();
        this.cordova = cordova;
        this.metricsFactory = metricsFactory;
        this.minervaManager = minervaManager;
        this.smashMetric = "LogClickstreamMetric";
    }

    @Override
    public boolean execute(final JSONObject js, final CallbackContext cc) {
        try {
            // getString throws for a missing pageType, so nothing is recorded and the call ends as
            // an error. optString with a null default passes absent optional fields on as null
            // instead of an empty string; for example, {"pageType":"home"} records home with four
            // nulls.
            minervaManager.recordClickStreamMetric(js.getString(PAGE_TYPE), js.optString(SUB_PAGE_TYPE, null),
                    js.optString(PAGE_TYPE_ID, null), js.optString(PAGE_ACTION, null),
                    js.optString(REF_MARKER, null));
            cc.success();
            return true;
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            cc.error(e.getMessage());
            return false;
        }
    }
}
