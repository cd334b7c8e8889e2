package com.janrain.android.capture;

import org.json.JSONObject;

/**
 * Stand-in for Janrain's {@code CaptureRecord} (the Janrain sign-in SDK is not served): the
 * signed-in user's record, a JSON object. The stand-in never has a signed-in user, so a record
 * holds only what is put into it and has no access token.
 */
public class CaptureRecord extends JSONObject {

    public String getAccessToken() {
        return null;
    }

    public void refreshAccessToken(Capture.CaptureApiRequestCallback callback) {
        callback.onFailure(new CaptureApiError(com.janrain.android.Jump.NO_SERVICE));
    }
}
