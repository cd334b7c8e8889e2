/*
 * Second step of password-enabled sign-in. After CredentialManager prepares a get request, it
 * records whether passkey and password results exist. It then runs the real retrieval with the
 * pending handle and hands both the outcome and that per-type map to the caller's ResultCallback.
 * It reuses the manager and Activity held by the CredentialManagerWrapper that created it.
 */
package com.amazon.identity.auth.device.framework.webauthn;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.PrepareGetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

import com.amazon.identity.auth.device.ResultCallback;
import com.amazon.identity.auth.device.AuthLogger;
import com.amazon.identity.mobi.common.utils.MainThreadExecutor;

import java.util.HashMap;

/** Callback to notify a completed prepareGetCredential operation */
final class PrepareGetCredentialCallback implements CredentialManagerCallback<PrepareGetCredentialResponse, GetCredentialException> {

    /**
     * getCredentialAsync creates this callback only after confirming that the wrapper's holder is
     * non-null, and onResult relies on that.
     */
    final CredentialManagerWrapper wrapper;
    /**
     * Raw type: it is used only to build CredentialManager callbacks that carry the per-type
     * result map.
     */
    final ResultCallback resultCallback;

    PrepareGetCredentialCallback(final CredentialManagerWrapper wrapper, ResultCallback resultCallback) {
        this.wrapper = wrapper;
        this.resultCallback = resultCallback;
    }

        /**
         * A failed prepare is logged and its error is passed on to resultCallback, with no
         * credential types recorded as available.
         */
        @Override
        public final void onError(@NonNull GetCredentialException exception) {
        AuthLogger.logError(CredentialManagerWrapper.class.getSimpleName(), "PrepareGetCredentialResponse GetCredentialException", exception);
        resultCallback.asCredentialManagerCallbackWithResultTypes(new HashMap<String, Boolean>()).onError(exception);
        }

        /**
         * Proceeds only on API 34 and higher with a non-null response; otherwise, and when no
         * pending handle is returned, it only writes a log entry. The map is keyed by the two type
         * strings, e.g. {public key: true, password: false} when only passkeys are available. It
         * is attached to the retrieval callback, so both success and failure carry it.
         */
        @Override
        public final void onResult(PrepareGetCredentialResponse result) {
            if (Build.VERSION.SDK_INT >= 34 && result != null) {
                boolean hasAuthenticationResult = result.hasCredentialResults("androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL");
                boolean hasPasswordResult = result.hasCredentialResults("android.credentials.TYPE_PASSWORD_CREDENTIAL");
                HashMap<String, Boolean> hasResultByType = new HashMap<>();
                hasResultByType.put("androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL", hasAuthenticationResult);
                hasResultByType.put("android.credentials.TYPE_PASSWORD_CREDENTIAL", hasPasswordResult);
                // Retrieval uses the pending handle from preparation rather than the original
                // request, which this class does not hold.
                PrepareGetCredentialResponse.PendingGetCredentialHandle pendingHandle = result.getPendingGetCredentialHandle();
                if (pendingHandle != null) {
                    wrapper.credentialManagerHolder.credentialManager.getCredentialAsync(
                            wrapper.credentialManagerHolder.activity,
                            pendingHandle,
                            null,
                            new MainThreadExecutor(),
                            resultCallback.asCredentialManagerCallbackWithResultTypes(hasResultByType));
                } else {
                    AuthLogger.log(CredentialManagerWrapper.class.getSimpleName(), "PrepareGetCredentialResponse null PendingGetCredentialHandle received");
                }
            } else {
                AuthLogger.log(CredentialManagerWrapper.class.getSimpleName(), "PrepareGetCredentialResponse null response received");
            }
        }
}
