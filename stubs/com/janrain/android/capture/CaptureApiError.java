package com.janrain.android.capture;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for Janrain's {@code CaptureApiError} (the Janrain sign-in SDK is not served): an error
 * from the user store. The stand-in's errors say only that there is no service: no form field
 * errors, no merge or two-step registration flow.
 */
public class CaptureApiError {

    private final String error;

    public CaptureApiError(String error) {
        this.error = error;
    }

    public boolean isFormValidationError() {
        return false;
    }

    /** The invalid fields and their messages, by field name. */
    public Map<String, List<String>> getLocalizedValidationErrorMessages() {
        return Collections.emptyMap();
    }

    public boolean isMergeFlowError() {
        return false;
    }

    public boolean isTwoStepRegFlowError() {
        return false;
    }

    public boolean isInvalidPassword() {
        return false;
    }

    /** The record kept for a two-step registration, or null. */
    public JSONObject getPreregistrationRecord() {
        return null;
    }

    /** The token that continues a two-step registration, or null. */
    public String getSocialRegistrationToken() {
        return null;
    }

    @Override
    public String toString() {
        return "CaptureApiError(" + error + ")";
    }
}
