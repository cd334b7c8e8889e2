package com.janrain.android.capture;

/**
 * Stand-in for Janrain's {@code Capture} (the Janrain sign-in SDK is not served): calls on the user
 * store; there is none, so each ends in its failure callback.
 */
public class Capture {

    private Capture() {
    }

    public static void updateUserProfile(CaptureRecord user, CaptureApiRequestCallback callback) {
        callback.onFailure(new CaptureApiError(com.janrain.android.Jump.NO_SERVICE));
    }

    /** Told how a call to the user store ended. */
    public interface CaptureApiRequestCallback {
        void onSuccess();

        void onFailure(CaptureApiError error);
    }
}
