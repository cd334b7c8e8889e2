package com.amazon.identity.auth.device.api;

import android.os.Bundle;

/**
 * Stand-in for the sign-in SDK's result callback (the SDK is not served). The stand-in calls it
 * on the main thread.
 */
public interface Callback {

    void onSuccess(Bundle result);

    void onError(Bundle errorBundle);
}
