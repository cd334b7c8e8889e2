/*
 * Ends the PIN update activity once an actor access token lookup completes. A successful token is
 * sent to the wrapped remote callback with result code 1. A failure is logged and reported to that
 * callback as GET_ACTOR_ACCESS_TOKEN_FAILED. The activity is closed only after the callback has
 * been told the outcome.
 */
package com.amazon.identity.auth.device.activity;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthLogger;
import com.amazon.identity.auth.device.ThreadUtils;
import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPError;
import com.amazon.identity.auth.device.api.MAPErrorCallbackHelper;
import com.amazon.identity.auth.device.callback.RemoteCallbackWrapper;

final class UpdatePinActorCallback implements Callback {
    final ActorUpdatePinActivity activity;
    final RemoteCallbackWrapper callback;

    UpdatePinActorCallback(ActorUpdatePinActivity actorUpdatePinActivity, RemoteCallbackWrapper remoteCallbackWrapper) {
        this.activity = actorUpdatePinActivity;
        this.callback = remoteCallbackWrapper;
    }

    @Override
    public final void onSuccess(final Bundle tokenBundle) {
        ThreadUtils.execute(new Runnable() {

            @Override
            public final void run() {
                Bundle bundle = new Bundle();
                bundle.putInt("result_code", 1);
                // Only the "value_key" entry is copied; any other entries in the token bundle are
                // dropped.
                bundle.putString("actor_access_token", tokenBundle.getString("value_key"));
                // The callback is invoked before finish, so the result is handed over before the
                // activity starts closing.
                callback.onSuccess(bundle);
                activity.finish();
            }
        });
    }

    @Override
    public final void onError(Bundle bundle) {
        AuthLogger.log("ActorUpdatePinActivity", "Cannot get actor access token before completing update pin flow");
        this.callback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.ActorError.GET_ACTOR_ACCESS_TOKEN_FAILED, "Cannot get actor access token before completing update pin flow", true));
        this.activity.finish();
    }
}
