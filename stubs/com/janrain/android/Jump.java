package com.janrain.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.janrain.android.capture.CaptureApiError;
import com.janrain.android.capture.CaptureRecord;
import com.janrain.android.engage.JREngageDelegate;
import com.janrain.android.engage.JREngageError;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for Janrain's {@code Jump} (the Janrain sign-in SDK is not served): a sign-in
 * service that is not rebuilt here. Its flow is at hand at once: {@link #init} announces it with
 * {@link #JR_DOWNLOAD_FLOW_SUCCESS}. No user is ever signed in; every sign-in, registration,
 * password or account call ends in its failure callback with {@link #NO_SERVICE}.
 */
public class Jump {

    private static final Logger LOGGER = LoggerFactory.getLogger(Jump.class);

    /** The message of every failure: there is no sign-in service. */
    public static final String NO_SERVICE = "No Janrain sign-in service";

    /** The local broadcast that tells the app the sign-in flow has arrived. */
    public static final String JR_DOWNLOAD_FLOW_SUCCESS = "com.janrain.android.Jump.DOWNLOAD_FLOW_SUCCESS";

    private static JumpConfig config;

    private Jump() {
    }

    public static void init(Context context, JumpConfig jumpConfig) {
        config = jumpConfig;
        LOGGER.debug("Jump initialised for flow {}; no sign-in service",
                jumpConfig == null ? null : jumpConfig.captureFlowName);
        // Sent from the main thread's next turn, once the caller has registered its receiver.
        new Handler(Looper.getMainLooper()).post(() -> LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(JR_DOWNLOAD_FLOW_SUCCESS)));
    }

    /** The signed-in user: always null, nobody can sign in. */
    public static CaptureRecord getSignedInUser() {
        return null;
    }

    /** The signed-in user's access token: always null. */
    public static String getAccessToken() {
        return null;
    }

    public static void showSignInDialog(Activity activity, String provider,
            SignInResultHandler handler, String mergeToken) {
        // The handler is told before this call returns, unlike Janrain, which reports after the
        // dialog or request ends; callers must cope with a callback during the call.
        handler.onFailure(SignInResultHandler.SignInError.noService());
    }

    /** Signs in through a social provider to link it to the account; the delegate is told it failed. */
    public static void showSocialSignInDialog(Activity activity, String provider, boolean linkAccount,
            JREngageDelegate delegate) {
        delegate.jrAuthenticationDidFailWithError(new JREngageError(NO_SERVICE), provider);
    }

    /** Continues a sign-in that needs an account merge; the handler is told it failed. */
    public static void handleMergeFlowError(Activity activity, SignInResultHandler.SignInError error,
            SignInResultHandler handler) {
        handler.onFailure(SignInResultHandler.SignInError.noService());
    }

    public static void performTraditionalSignIn(String signInName, String password,
            SignInResultHandler handler, String mergeToken) {
        handler.onFailure(SignInResultHandler.SignInError.noService());
    }

    public static void registerNewUser(JSONObject newUser, String socialRegistrationToken,
            SignInResultHandler handler) {
        handler.onFailure(SignInResultHandler.SignInError.noService());
    }

    public static void performForgotPasswordFlow(String emailAddress, ForgotPasswordResultHandler handler) {
        // Each of these calls fails at once, without any network request.
        handler.onFailure(new CaptureApiError(NO_SERVICE));
    }

    public static void resendEmailVerification(String emailAddress, CaptureApiResultHandler handler) {
        handler.onFailure(new CaptureApiError(NO_SERVICE));
    }

    public static void fetchLinkedAccounts(CaptureApiResultHandler handler) {
        handler.onFailure(new CaptureApiError(NO_SERVICE));
    }

    public static void performLinkAccount(String engageToken, CaptureApiResultHandler handler) {
        handler.onFailure(new CaptureApiError(NO_SERVICE));
    }

    public static void unlinkAccount(String identifier, CaptureApiResultHandler handler) {
        handler.onFailure(new CaptureApiError(NO_SERVICE));
    }

    public static void signOutCaptureUser(Context context) {
        // Janrain clears the stored user record and token here; this stub has none to clear.
        LOGGER.debug("Sign-out: no user was signed in");
    }

    public static void saveToDisk(Context context) {
        LOGGER.debug("Nothing to save: no user is signed in (flow {})",
                config == null ? null : config.captureFlowName);
    }

    /** How a traditional sign-in names the user. */
    public enum TraditionalSignInType {
        EMAIL
    }

    /** Told the code of a sign-in that hands one out. */
    public interface SignInCodeHandler {
        void onCode(String code);
    }

    /** Told how a sign-in or a registration ended. */
    public interface SignInResultHandler {
        void onSuccess();

        void onFailure(SignInError error);

        /** Why a sign-in failed. */
        class SignInError {
            /** What kind of failure. */
            public enum FailureReason {
                CAPTURE_API_ERROR
            }

            public final FailureReason reason;
            public final CaptureApiError captureApiError;

            public SignInError(FailureReason reason, CaptureApiError captureApiError) {
                this.reason = reason;
                this.captureApiError = captureApiError;
            }

            static SignInError noService() {
                return new SignInError(FailureReason.CAPTURE_API_ERROR, new CaptureApiError(NO_SERVICE));
            }

            @Override
            public String toString() {
                return "SignInError(" + reason + ", " + captureApiError + ")";
            }
        }
    }

    /** Told how a forgotten-password request ended. */
    public interface ForgotPasswordResultHandler {
        void onSuccess();

        void onFailure(CaptureApiError error);
    }

    /** Told how a call to the user store ended, with its response on success. */
    public interface CaptureApiResultHandler {
        void onSuccess(JSONObject response);

        void onFailure(CaptureApiError error);
    }
}
