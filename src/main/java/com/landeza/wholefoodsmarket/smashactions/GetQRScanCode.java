/*
 * Passes a page's request for the customer's QR scan code to the native provider and answers
 * through the Cordova callback, either with the code or with an error.
 */
package com.landeza.wholefoodsmarket.smashactions;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.qr.NeedsNetworkException;
import com.landeza.wholefoodsmarket.qr.QRScanCodeProvider;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Smash action to return the signed QR scan code of the signed-in customer.
 */
public class GetQRScanCode extends SmashAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(GetQRScanCode.class);

    // String constants
    public static final String KEY = "getQRScanCode";

    public GetQRScanCode(final CordovaInterface cordova, final MetricsFactory metricsFactory) {
        super();
        this.cordova = cordova;
        this.metricsFactory = metricsFactory;
        this.smashMetric = "GetQRScanCode";
    }

    @Override
    public boolean execute(final JSONObject js, final CallbackContext cc) {
        try {
            // May register a new device key over the network when none is stored.
            cc.success(QRScanCodeProvider.getInstance().generateScanCode());
            return true;
        } catch (NeedsNetworkException e) {
            LOGGER.error("no key to sign the scan code and no network to register one", e);
            cc.error("Network needed");
            return false;
        } catch (Exception e) {
            LOGGER.error("failed to generate the scan code", e);
            cc.error(e.getMessage());
            return false;
        }
    }
}
