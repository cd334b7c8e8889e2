/*
 * Callback for Janrain outcomes: subclasses must handle failure and success, while code and
 * two-step registration events default to no-ops.
 */
package com.landeza.wholefoodsmarket.core.janrain;

import org.json.JSONObject;

public abstract class WFMJanRainResultHandler {

    public abstract void onFailure(String errorMessage);

    public abstract void onSuccess();

    public void onCode(String code) {

    }

    public void onTwoStepSocialRegistrationError(JSONObject captureData, String token) {

    }

}
