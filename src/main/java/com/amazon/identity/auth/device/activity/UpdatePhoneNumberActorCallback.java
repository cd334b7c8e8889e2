/*
 * Converts the result of an actor access token request into the outcome of the phone number update
 * activity. On success, the token is repackaged under "actor_access_token" with result code 1 and
 * passed to the wrapped remote callback. On failure, a GET_ACTOR_ACCESS_TOKEN_FAILED error bundle
 * goes to that callback instead. In both cases the activity is finished after the callback has
 * been notified.
 */
package com.amazon.identity.auth.device.activity;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthLogger;
import com.amazon.identity.auth.device.ThreadUtils;
import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPError;
import com.amazon.identity.auth.device.api.MAPErrorCallbackHelper;
import com.amazon.identity.auth.device.callback.RemoteCallbackWrapper;

final class UpdatePhoneNumberActorCallback implements Callback {
    final ActorUpdatePhoneNumberActivity activity;
    final RemoteCallbackWrapper callback;

    UpdatePhoneNumberActorCallback(ActorUpdatePhoneNumberActivity actorUpdatePhoneNumberActivity, RemoteCallbackWrapper remoteCallbackWrapper) {
        this.activity = actorUpdatePhoneNumberActivity;
        this.callback = remoteCallbackWrapper;
    }

    @Override
    public final void onSuccess(final Bundle tokenBundle) {
        // Unlike onError, the repackaging and finish are handed to ThreadUtils.execute as a task
        // rather than run inline.
        ThreadUtils.execute(new Runnable() {

            @Override
            public final void run() {
                Bundle bundle = new Bundle();
                bundle.putInt("result_code", 1);
                // If the token bundle has no "value_key" entry, getString yields null and that
                // null is sent as the token.
                bundle.putString("actor_access_token", tokenBundle.getString("value_key"));
                callback.onSuccess(bundle);
                activity.finish();
            }
        });
    }

    @Override
    public final void onError(Bundle bundle) {
        AuthLogger.log("ActorUpdatePhoneNumberActivity", "Cannot get actor access token before completing update phone number flow");
        this.callback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.ActorError.GET_ACTOR_ACCESS_TOKEN_FAILED, "Cannot get actor access token before completing update phone number flow", true));
        this.activity.finish();
    }
}
