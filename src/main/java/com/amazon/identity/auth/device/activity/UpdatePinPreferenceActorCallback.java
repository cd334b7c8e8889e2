/*
 * Reports the result of an actor access token request for the PIN preference update activity, then
 * closes that activity. The success path builds a new bundle with result code 1 and the token,
 * forwards it to the wrapped remote callback and finishes the activity. The failure path logs,
 * sends a fixed GET_ACTOR_ACCESS_TOKEN_FAILED error and finishes.
 */
package com.amazon.identity.auth.device.activity;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthLogger;
import com.amazon.identity.auth.device.ThreadUtils;
import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPError;
import com.amazon.identity.auth.device.api.MAPErrorCallbackHelper;
import com.amazon.identity.auth.device.callback.RemoteCallbackWrapper;

final class UpdatePinPreferenceActorCallback implements Callback {
    final ActorUpdatePinPreferenceActivity activity;
    final RemoteCallbackWrapper callback;

    UpdatePinPreferenceActorCallback(ActorUpdatePinPreferenceActivity actorUpdatePinPreferenceActivity, RemoteCallbackWrapper remoteCallbackWrapper) {
        this.activity = actorUpdatePinPreferenceActivity;
        this.callback = remoteCallbackWrapper;
    }

    @Override
    public final void onSuccess(final Bundle tokenBundle) {
        // The success work is deferred to a task given to ThreadUtils.execute, while onError acts
        // immediately.
        ThreadUtils.execute(new Runnable() {

            @Override
            public final void run() {
                Bundle bundle = new Bundle();
                bundle.putInt("result_code", 1);
                // If "value_key" is missing, getString returns null and the callback receives a
                // null token.
                bundle.putString("actor_access_token", tokenBundle.getString("value_key"));
                callback.onSuccess(bundle);
                activity.finish();
            }
        });
    }

    @Override
    public final void onError(Bundle bundle) {
        AuthLogger.log("ActorUpdatePinPreferenceActivity", "Cannot get actor access token before completing update pin preference flow");
        // The error bundle is built here; the contents of the bundle passed to onError are
        // ignored.
        this.callback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.ActorError.GET_ACTOR_ACCESS_TOKEN_FAILED, "Cannot get actor access token before completing update pin preference flow", true));
        this.activity.finish();
    }
}
