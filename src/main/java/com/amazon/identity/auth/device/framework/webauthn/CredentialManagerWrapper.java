/*
 * Runs passkey enrollment and passkey or password sign-in through an androidx CredentialManager
 * bound to one Activity, and delivers results to a ResultCallback on the main thread. The
 * constructor tries once to build the manager; when that is skipped or fails, both request methods
 * end at once with NO_CREDENTIAL_MANAGER_ERROR. Each request first checks the page URL and reports
 * INSECURE_ENVIRONMENT_ERROR without calling the platform if that check fails. On API 34 and
 * higher, a sign-in request that includes a password option goes to prepareGetCredentialAsync.
 * PrepareGetCredentialCallback then finishes it, using this object's credentialManagerHolder.
 */
package com.amazon.identity.auth.device.framework.webauthn;

import android.app.Activity;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CreatePublicKeyCredentialRequest;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialOption;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.amazon.identity.auth.device.PasskeySupportChecker;
import com.amazon.identity.auth.device.ResultCallback;
import com.amazon.identity.auth.device.UrlSecurityChecker;
import com.amazon.identity.auth.device.AuthLogger;
import com.amazon.identity.mobi.common.utils.MainThreadExecutor;

import java.net.URL;
import java.util.List;

import org.json.JSONException;

/**
 * Class CredentialManagerWrapper is a wrapper of {@link CredentialManager},
 * simplifies creating {@link CredentialManager} with {@link Activity} context,
 * and delivers callbacks on the main thread.
 */
public class CredentialManagerWrapper {

    /** Holds the {@link CredentialManager} created for an {@link Activity}. */
    static final class CredentialManagerHolder {
        /**
         * Kept next to the manager because the create and get calls need the Activity as their UI
         * context.
         */
        final Activity activity;
        final CredentialManager credentialManager;

        CredentialManagerHolder(@NonNull final Activity activity) {
            this.activity = activity;
            this.credentialManager = CredentialManager.create(activity);
        }
    }

    /**
     * Null when passkeys are unsupported or manager creation threw. It is package-private so that
     * PrepareGetCredentialCallback can reach the same manager and Activity.
     */
    CredentialManagerHolder credentialManagerHolder;

    public CredentialManagerWrapper(@NonNull final Activity activity) {
        if (PasskeySupportChecker.isSupported()) {
            // Any exception from CredentialManager.create is logged and swallowed, so construction
            // never throws; the null holder is reported later, on each request.
            try {
                credentialManagerHolder = new CredentialManagerHolder(activity);
            } catch (final Exception e) {
                AuthLogger.logError(CredentialManagerWrapper.class.getSimpleName(), "Cannot create CredentialManager", e);
            }
        }
    }

    /**
     * Calls the androidx.credentials createCredentialAsync method and
     * handles results on the main thread.
     *
     * @param request Passkey enrollment request.
     * @param webPageURL Webpage's URL for checking security.
     * @param resultCallback Customized {@link ResultCallback}.
     */
    public void createCredentialAsync(
            @NonNull final CreatePublicKeyCredentialRequest request,
            @NonNull final URL webPageURL,
            @NonNull final ResultCallback<CreateCredentialResponse, CreateCredentialException> resultCallback
    ) {
        if (credentialManagerHolder != null) {
            // The URL check comes before the platform call, so an insecure page never reaches the
            // enrollment UI.
            if (!UrlSecurityChecker.isSecure(webPageURL)) {
                resultCallback.onError(CredentialManagerError.INSECURE_ENVIRONMENT_ERROR);
                return;
            }

            // The null argument is the cancellation signal. MainThreadExecutor makes the platform
            // deliver the outcome on the main thread, through the adapter from
            // asCredentialManagerCallback.
            credentialManagerHolder.credentialManager.createCredentialAsync(
                    credentialManagerHolder.activity,
                    request,
                    null,
                    new MainThreadExecutor(),
                    resultCallback.asCredentialManagerCallback());
        } else {
            resultCallback.onError(CredentialManagerError.NO_CREDENTIAL_MANAGER_ERROR);
        }
    }

    /**
     * Calls the androidx.credentials {@link CredentialManager#getCredentialAsync} method and
     * handles results on the main thread.
     *
     * @param request Passkey authentication request.
     * @param webPageURL Webpage's URL for checking security.
     * @param resultCallback Customized {@link ResultCallback}.
     */
    public void getCredentialAsync(
            @NonNull final GetCredentialRequest request,
            @NonNull final URL webPageURL,
            @NonNull final ResultCallback<GetCredentialResponse, GetCredentialException> resultCallback
    ) throws JSONException {
        if (credentialManagerHolder != null) {
            if (!UrlSecurityChecker.isSecure(webPageURL)) {
                resultCallback.onError(CredentialManagerError.INSECURE_ENVIRONMENT_ERROR);
                return;
            }
            // Requests with a password option go through prepareGetCredential first
            boolean enablePasswordRequest = false;
            // Prepared retrieval is used only on API 34 and higher. Below that, or when no option
            // has the password type, the request goes straight to getCredentialAsync.
            if (Build.VERSION.SDK_INT >= 34) {
                List<CredentialOption> credentialOptions = request.getCredentialOptions();
                // Stops at the first option with the password type; e.g. options [public key,
                // password] set the flag on the second one.
                for (CredentialOption option: credentialOptions) {
                    if (option.getType().equals("android.credentials.TYPE_PASSWORD_CREDENTIAL")) {
                        enablePasswordRequest = true;
                        break;
                    }
                }
                if (enablePasswordRequest) {
                    AuthLogger.log(CredentialManagerWrapper.class.getSimpleName(), "getCredentialAsync password credential enabled");
                    // The prepare callback performs the actual retrieval once preparation
                    // completes, so this branch returns without calling getCredentialAsync itself.
                    PrepareGetCredentialCallback prepareCallback = new PrepareGetCredentialCallback(this, resultCallback);
                    credentialManagerHolder.credentialManager.prepareGetCredentialAsync(
                            request,
                            null,
                            new MainThreadExecutor(),
                            prepareCallback
                    );
                    return;
                }
            }
            credentialManagerHolder.credentialManager.getCredentialAsync(
                    credentialManagerHolder.activity,
                    request,
                    null,
                    new MainThreadExecutor(),
                    resultCallback.asCredentialManagerCallback());
        } else {
            resultCallback.onError(CredentialManagerError.NO_CREDENTIAL_MANAGER_ERROR);
        }
    }
}
