/*
 * Asks the application's ASC manager for the customer's QR code payload as of the current time and
 * returns it to the page under "qrCode". Every call records its outcome twice: as a counter in the
 * metrics factory, and as a succeeded or failed error value with the Minerva manager. Both metric
 * systems therefore see every attempt.
 */
package com.landeza.wholefoodsmarket.smashactions;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;
import com.landeza.wholefoodsmarket.minerva.ErrorValue;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaMetrics;

import java.util.Calendar;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Smash action to return the payload of the customer's QR code, made now by the QR-code SDK.
 */
public class GetUQRInfo extends SmashAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(GetUQRInfo.class);

    // String constants
    public static final String KEY = "getUQRInfo";
    public static final String QR_CODE = "qrCode";

    // Dependencies
    private final WFMApplication application;

    public GetUQRInfo(final WFMApplication application, final MetricsFactory metricsFactory) {
        super();
        this.application = application;
        this.metricsFactory = metricsFactory;
        this.smashMetric = "GetUQRInfo";
    }

    @Override
    public boolean execute(final JSONObject js, final CallbackContext cc) {
        try {
            final JSONObject response = new JSONObject();
            // Calendar.getInstance() gives the current time in the default time zone, so the code
            // is built for the moment of the call.
            response.put(QR_CODE, application.getAscManager().getQrCode(Calendar.getInstance()));

            // The same "Error" counter is written on both paths, 0.0 on success and 1.0 on
            // failure, so its average over calls is the failure rate; 9 successes and 1 failure
            // average 0.1.
            MetricsHelper.recordCounter(metricsFactory, "smashGetUQRInfo", "Error", 0.0);
            application.appComponent.getMinervaManager().recordError(WfmMinervaMetrics.GetUqrInfo, ErrorValue.succeeded);
            cc.success(response);
            return true;
        } catch (Exception e) {
            MetricsHelper.recordCounter(metricsFactory, "smashGetUQRInfo", "Error", 1.0);
            application.appComponent.getMinervaManager().recordError(WfmMinervaMetrics.GetUqrInfo, ErrorValue.failed);
            LOGGER.error("failed to get the QR code", e);
            cc.error(e.getMessage());
            return false;
        }
    }
}
