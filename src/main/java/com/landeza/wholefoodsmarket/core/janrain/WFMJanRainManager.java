/*
 * Wraps the Janrain Jump and Engage calls behind methods that take a WFMJanRainResultHandler, and
 * turns each library outcome into onSuccess, onFailure, onCode or
 * onTwoStepSocialRegistrationError. Static methods read the signed-in user and token straight from
 * Jump. Instance methods use the activity given to the constructor as the dialog host and as the
 * source of the application context. Sign-in, traditional sign-in and sharing first go through
 * reInitializeJanRain and do nothing while the shared flow flag is false. Each request builds its
 * own callback object. The HandlerCallback family puts the call name in front of failure text, and
 * the merge-retry and account-link callbacks route the second step's result back to the callback
 * that started it.
 */
package com.landeza.wholefoodsmarket.core.janrain;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.landeza.wholefoodsmarket.core.common.WFMConstants;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WFMJanRainManager {

    /**
     * Log tag shared by every callback here, the static nested ones included.
     */
    private static String TAG = WFMJanRainManager.class.getSimpleName();

    /**
     * Dialog host for sign-in, linking and sharing, and the source of the application context for
     * Jump.init.
     */
    private Activity mActivity;

    public WFMJanRainManager(Activity activity) {
         this.mActivity = activity;
    }

    //
    // Public Methods
    //

    public static String getAccessToken(){
        // Reads Jump's current token as it is; no refresh happens here, see refreshAccessToken.
        return com.janrain.android.Jump.getAccessToken();
    }
    
    /**
     * Returns null when nobody is signed in. Otherwise five fields come from the Capture keys
     * email, givenName, familyName, displayName and uuid, and the password slot is always passed
     * null.
     */
    public static WFMJanRainUserRecordVO getJanRainUserRecordVO() {
    	
    	WFMJanRainUserRecordVO janRainUserRecordVO = null;
    	com.janrain.android.capture.CaptureRecord user = com.janrain.android.Jump.getSignedInUser();
    	
    	if (user != null) {
    		janRainUserRecordVO = new WFMJanRainUserRecordVO(
    				getStringOrNullFromUser(user, "email"),
    				getStringOrNullFromUser(user, "givenName"),
    				getStringOrNullFromUser(user, "familyName"),
    				getStringOrNullFromUser(user, "displayName"),
    				null,
    				getStringOrNullFromUser(user, "uuid"));
    	}
    	
    	return janRainUserRecordVO;
    }
    
	private static String getStringOrNullFromUser(com.janrain.android.capture.CaptureRecord user, String key) {
		// isNull is true for a missing key and for a JSON null, so both give null rather than the
		// fallback text optString would return.
		return user.isNull(key) ? null : user.optString(key);
	}

    /**
     * With no signed-in user the handler fails at once and no request is made. Otherwise the
     * outcome comes through RefreshTokenCallback, so a failure reads "Access token refresh failed
     * : " followed by the error. A null handler is allowed in both branches.
     */
    public static void refreshAccessToken(WFMJanRainResultHandler resultHandler) {
        if (com.janrain.android.Jump.getSignedInUser() == null) {
            if (resultHandler != null){
                resultHandler.onFailure("Cannot refresh token without signed in user");
            }
        } else {
            com.janrain.android.Jump.getSignedInUser().refreshAccessToken(new RefreshTokenCallback(resultHandler));
        }

    }

    /**
     * Initialises Jump only while the shared WFMJanRainUtil.FLOW_DOWNLOADED flag is false, then
     * returns the flag as it reads after that call. Callers act only on true, so a request made
     * while the flag is false does nothing and never calls its handler.
     */
    private boolean reInitializeJanRain() {
        if (!WFMJanRainUtil.FLOW_DOWNLOADED) {
            com.janrain.android.Jump.init(mActivity.getApplicationContext(),
                    WFMJanRainConfig.getJanRainConfig(WFMConstants.JANRAIN_JUMP_CONFIG));
            WFMJanRainUtil.registerBroadcastRxForFlow(
            		mActivity.getApplicationContext());
        }
        return WFMJanRainUtil.FLOW_DOWNLOADED;
    }

    /**
     * The arguments go to Jump unchanged. When reInitializeJanRain returns false, no dialog is
     * shown and the handler is never called.
     */
    public void displaySignInDialog(final String signInWithACity,
                                    String flow, WFMJanRainResultHandler resultHandler) {

        SignInDialogCallback signInDialogCallback = new SignInDialogCallback(resultHandler);
        if (reInitializeJanRain()) {
        	com.janrain.android.Jump.showSignInDialog(mActivity, signInWithACity, signInDialogCallback, flow);
        }
    }

    /**
     * Returns the list as soon as fetchLinkedAccounts returns; entries appear only when
     * LinkedAccountsCallback.onSuccess adds them. Without a signed-in user and a token, no request
     * is made and the list stays empty.
     */
    public ArrayList<WFMJanRainLinkData> getLinkedAndUnLinkedAccounts() {
        final ArrayList<WFMJanRainLinkData> arrayList = new ArrayList<WFMJanRainLinkData>();

        if ((com.janrain.android.Jump.getSignedInUser() != null)
                && (com.janrain.android.Jump.getAccessToken() != null)) {
        	com.janrain.android.Jump.fetchLinkedAccounts(new LinkedAccountsCallback(this, arrayList));
        }

        return arrayList;
    }

    /**
     * A null result means nobody is signed in, which is what the checks elsewhere in this class
     * rely on.
     */
    public com.janrain.android.capture.CaptureRecord getUserSignInStatus() {
        return com.janrain.android.Jump.getSignedInUser();
    }

    /**
     * Needs both a signed-in user and a token; otherwise nothing happens and the handler is not
     * called. Results arrive through EngageResultListener, whose link callback passes the Engage
     * token to performLinkAccount.
     */
    public void performAccountLinking(String providerIdentifier, WFMJanRainResultHandler resultHandler) {

        if ((com.janrain.android.Jump.getSignedInUser() != null)
                && (com.janrain.android.Jump.getAccessToken() != null)) {
            EngageResultListener engageCallback = new EngageResultListener(resultHandler);
            com.janrain.android.Jump.showSocialSignInDialog(mActivity, providerIdentifier, true,
                    engageCallback);
        }

    }

    /**
     * No sign-in check is made here; the outcome arrives through ForgotPasswordCallback, so a
     * failure reads "Forgot password failed : " followed by the error.
     */
    public void performForgotPassword(String emailAddress, WFMJanRainResultHandler resultHandler) {
        ForgotPasswordCallback perfCallback = new ForgotPasswordCallback(this, resultHandler);
        com.janrain.android.Jump.performForgotPasswordFlow(emailAddress, perfCallback);
    }

    /**
     * Codes from this flow reach the handler's onCode, which only this sign-in path forwards.
     */
    public void performTraditionalSignIn(String username, String password,
                                         String flow, WFMJanRainResultHandler resultHandler) {

        TraditionalSignInCallback traditionalSignCallback = new TraditionalSignInCallback(resultHandler);

        if (reInitializeJanRain()) {
            com.janrain.android.Jump.performTraditionalSignIn(username, password,
                    traditionalSignCallback, flow);
        }

    }

    /**
     * A failure reaches the handler as "Verification email failed : " followed by the error; a
     * success ignores the response body.
     */
    public void reSendVerificationEmail(String email, WFMJanRainResultHandler resultHandler) {
        ResendVerificationCallback resendVerificationCallback = new ResendVerificationCallback(this, resultHandler);
        com.janrain.android.Jump.resendEmailVerification(email, resendVerificationCallback);
    }

    /**
     * A null userVO does nothing and calls no handler. Because org.json's put removes the key when
     * given a null value, any null field is left out of the record instead of being sent as null.
     */
    public void registerUser(WFMJanRainUserRecordVO userVO, String flow, WFMJanRainResultHandler resultHandler) {
        //Email, Display Name, First Name, Last name
        JSONObject userRecord = new JSONObject();
        if (userVO != null) {
            try {
                userRecord.put("email", userVO.getEmail())
                        .put("displayName", userVO.getDisplayName())
                        .put("givenName", userVO.getGivenName())
                        .put("familyName", userVO.getFamilyName())
                        .put("password", userVO.getPassword());
            } catch (JSONException jsonException) {
                // put only throws for a null key or a non-finite number, so this case is not
                // expected here and is rethrown unchecked.
                throw new RuntimeException("Unexpected", jsonException);
            }
            com.janrain.android.Jump.registerNewUser(userRecord, flow, new
                    RegisterUserCallback(resultHandler));
        }
    }

    /**
     * Sends the caller's record as it is, with the same failure handling as the form-based
     * overload.
     */
    public void registerUser(JSONObject userRecord, String flow, WFMJanRainResultHandler resultHandler){
        com.janrain.android.Jump.registerNewUser(userRecord, flow, new RegisterUserCallback(resultHandler));
    }

    /**
     * Builds an Engage activity object from the two strings; the publishing dialog is shown with
     * no result handler, so nothing is reported back.
     */
    public void share(String activity, String url) {
        if (reInitializeJanRain()) {
            com.janrain.android.engage.JREngage.getInstance().showSocialPublishingDialog(mActivity,
                    new com.janrain.android.engage.types.JRActivityObject(activity, url));
        }
    }

    public void signOut() {
        com.janrain.android.Jump.signOutCaptureUser(mActivity);
    }

    /**
     * A failure reaches the handler as "Account unlink failed : " followed by the error.
     */
    public void unLinkAccounts(String id, WFMJanRainResultHandler resultHandler) {
        UnlinkAccountCallback unLinkAcctCallback = new UnlinkAccountCallback(this, resultHandler);
        com.janrain.android.Jump.unlinkAccount(id, unLinkAcctCallback);
    }

    /**
     * Needs a signed-in user. Writes the four fields into the record from getSignedInUser and
     * sends that record; if any put throws, the handler gets "Error Setting User record" and no
     * request is sent.
     */
    public void updateUser(WFMJanRainUserRecordVO userVO, final WFMJanRainResultHandler resultHandler) {
        com.janrain.android.capture.CaptureRecord user = com.janrain.android.Jump.getSignedInUser();
        try {
            user.put("email", userVO.getEmail());
            user.put("displayName", userVO.getDisplayName());
            user.put("givenName", userVO.getGivenName());
            user.put("familyName", userVO.getFamilyName());

            // A failure reads "Profile update failed : " followed by the error.
            com.janrain.android.capture.Capture.updateUserProfile(user, new UpdateUserCallback(this, resultHandler) );
        } catch (JSONException e) {
            if (resultHandler != null) {
                resultHandler.onFailure("Error Setting User record");

            }
        }
    }

    //
    // Private Callback Implementations
    //

    class RegisterUserCallback implements com.janrain.android.Jump.SignInCodeHandler, com.janrain.android.Jump.SignInResultHandler {

        /**
         * May be null; each method below checks it before use.
         */
        WFMJanRainResultHandler resultHandler;

        public RegisterUserCallback(WFMJanRainResultHandler resultHandler) {
            this.resultHandler = resultHandler;
        }

        @Override
        public void onSuccess() {
            if (resultHandler != null) {
                resultHandler.onSuccess();
            }
        }

        /**
         * Checked in this order: a form validation error becomes "Invalid Fields" followed by the
         * field-to-message map; a merge error starts the merge flow; anything else, including a
         * SignInError with no captureApiError, becomes "Unrecognized error : " followed by the
         * error.
         */
        @Override
        public void onFailure(com.janrain.android.Jump.SignInResultHandler.SignInError error) {
            if (error.captureApiError != null && error.captureApiError.isFormValidationError()) {
                String errorFields = "Invalid Fields" + com.janrain.android.utils.CollectionUtils
                        .mapToString((Map) error.captureApiError.getLocalizedValidationErrorMessages());

                if (resultHandler != null) {
                    resultHandler.onFailure(errorFields);
                }

            } else if (error.captureApiError != null && error.captureApiError.isMergeFlowError()) {

                // The retry's result comes back into this same object through
                // SocialRegistrationRetryCallback, so a second merge error starts the merge flow
                // again.
                com.janrain.android.Jump.handleMergeFlowError(mActivity, error,
                        new SocialRegistrationRetryCallback(this));

            } else {
                String unrecognizedError = "Unrecognized error : " + error.toString();
                if (resultHandler != null) {
                    resultHandler.onFailure(unrecognizedError);
                }
            }
        }

        /**
         * Codes are ignored here; TraditionalSignInCallback is the only callback that forwards
         * them.
         */
        @Override
        public void onCode(String url) {
        }

    }

    /**
     * Turns each Engage delegate event into the handler's onSuccess or onFailure. The handler is
     * called with no null check, so callers of performAccountLinking must supply one.
     */
    class EngageResultListener implements com.janrain.android.engage.JREngageDelegate {

        WFMJanRainResultHandler resultHandler;

        public EngageResultListener(WFMJanRainResultHandler resultHandler) {
            this.resultHandler = resultHandler;
        }

        /**
         * The message is not passed on because onSuccess takes no argument, so success texts built
         * below never reach the handler.
         */
        private void notifySuccess(String message) {
            resultHandler.onSuccess();
        }

        private void notifyFailure(String message) {
            resultHandler.onFailure(message);
        }

        @Override
        public void jrAuthenticationDidNotComplete() {
            notifyFailure("Authentication did not complete");

        }

        @Override
        public void jrSocialPublishJRActivityDidFail(com.janrain.android.engage.types.JRActivityObject shareObject, com.janrain.android.engage.JREngageError error,
                      String payload) {
            notifyFailure("Activity failed to share");

        }

        @Override
        public void jrSocialDidPublishJRActivity(com.janrain.android.engage.types.JRActivityObject shareObject, String payload) {
            notifySuccess("Activity Shared");

        }

        @Override
        public void jrAuthenticationDidSucceedForUser(com.janrain.android.engage.types.JRDictionary payload, String provider) {

            // A null payload or a missing profile leaves displayName null, and the text is then
            // just "Authentication successful". With displayName "user42" it reads "Authentication
            // successful for user: user42".
            com.janrain.android.engage.types.JRDictionary rawProfile = (payload == null) ? null : payload
                    .getAsDictionary("profile");

            String displayName = rawProfile == null ? null : rawProfile
                    .getAsString("displayName");

            StringBuilder toastMessage = new StringBuilder().append("Authentication successful");
            toastMessage.append(TextUtils.isEmpty(displayName) ? "" : " for user: "
                    + displayName);

            String authenticationMessage = toastMessage.toString();
            notifySuccess(authenticationMessage);

        }

        @Override
        public void jrEngageDialogDidFailToShowWithError(com.janrain.android.engage.JREngageError error) {
            // With a null error the text reads "JREngage dialog failed to show.\nError: unknown".
            String configError = new StringBuilder().append("JREngage dialog failed to show.\nError: ")
                    .append(error == null ? "unknown" : error.getMessage()).toString();

            notifyFailure(configError);
        }

        @Override
        public void jrAuthenticationDidFailWithError(com.janrain.android.engage.JREngageError error, String payload) {
            String errorStr = error != null ? error.getMessage() : "unknown";
            notifyFailure("Authentication Failed : " + errorStr);
        }

        /**
         * Reaching the token URL reports nothing; only the failure to reach it does.
         */
        @Override
        public void jrAuthenticationDidReachTokenUrl(String provider, com.janrain.android.engage.net.async.HttpResponseHeaders authInfo,
                      String mergeToken, String existingAccountIdentifierHint) {
        }

        @Override
        public void jrAuthenticationCallToTokenUrlDidFail(String token, final com.janrain.android.engage.JREngageError error, final String identifier) {
            notifyFailure("Failed to reach token URL");

        }

        @Override
        public void jrSocialDidCompletePublishing() {
            notifySuccess("Sharing did complete");

        }

        @Override
        public void jrAuthenticationDidSucceedForLinkAccount(com.janrain.android.engage.types.JRDictionary auth_info, String provider) {
            // Authentication alone is not reported as success here; the handler hears of the
            // link's outcome through AccessTokenCallback.
            com.janrain.android.Jump.performLinkAccount(auth_info.getAsString("token"), new AccessTokenCallback(this));
        }

        @Override
        public void jrSocialDidNotCompletePublishing() {
            notifyFailure("Sharing did not complete");
        }

    }

    /**
     * Reports sign-in dialog results to the handler; a merge error restarts the merge flow with a
     * fresh callback for the same handler.
     */
    private class SignInDialogCallback implements com.janrain.android.Jump.SignInCodeHandler, com.janrain.android.Jump.SignInResultHandler {
        private WFMJanRainResultHandler resultHandler;

        public SignInDialogCallback(WFMJanRainResultHandler resultHandler) {
            this.resultHandler = resultHandler;
        }

        @Override
        public void onSuccess() {
            if (resultHandler != null) {
                resultHandler.onSuccess();
            }
        }

        @Override
        public void onFailure(com.janrain.android.Jump.SignInResultHandler.SignInError captureApiError) {
            // Only the CAPTURE_API_ERROR reason is looked at more closely. For that reason a merge
            // error is checked first, then two-step registration, which hands the preregistration
            // record and the social registration token to onTwoStepSocialRegistrationError; every
            // other case sends the error text to onFailure.
            if (captureApiError.reason == com.janrain.android.Jump.SignInResultHandler.SignInError.FailureReason.CAPTURE_API_ERROR) {
                if (captureApiError.captureApiError.isMergeFlowError()) {
                    // The new callback keeps the same handler, so a repeated merge error loops
                    // back through this method.
                    com.janrain.android.Jump.handleMergeFlowError(mActivity,
                            captureApiError,
                            new SignInDialogCallback(resultHandler));
                } else if (captureApiError.captureApiError.isTwoStepRegFlowError()) {
                    Log.d(TAG, "error received :  " + captureApiError.reason);
                    resultHandler.onTwoStepSocialRegistrationError(captureApiError.captureApiError.getPreregistrationRecord(), captureApiError.captureApiError.getSocialRegistrationToken());
                } else {
                    Log.d(TAG, "error received :  " + captureApiError.reason);
                    resultHandler.onFailure(captureApiError.toString());
                }
            } else {
                Log.d(TAG, "error received :  " + captureApiError.reason);
                resultHandler.onFailure(captureApiError.toString());
            }

        }

        @Override
        public void onCode(String code) {
        }

    }

    /**
     * Reports traditional sign-in results. Unlike the dialog callback, it forwards codes and never
     * starts a merge flow.
     */
    private class TraditionalSignInCallback implements com.janrain.android.Jump.SignInCodeHandler, com.janrain.android.Jump.SignInResultHandler {

        private WFMJanRainResultHandler resultHandler;

        public TraditionalSignInCallback(WFMJanRainResultHandler resultHandler) {
            this.resultHandler = resultHandler;

        }

        @Override
        public void onSuccess() {
            if (resultHandler != null) {
                resultHandler.onSuccess();
            }
        }

        @Override
        public void onFailure(com.janrain.android.Jump.SignInResultHandler.SignInError captureApiError) {
            String error;
            // The checks run in order: invalid fields, then the isInvalidPassword() case reported
            // as is, then anything else marked as unrecognized.
            if (captureApiError.captureApiError != null && captureApiError.captureApiError.isFormValidationError()) {
                String invalidFields = "Invalid Fields"
                        + com.janrain.android.utils.CollectionUtils.mapToString((Map) captureApiError.captureApiError.getLocalizedValidationErrorMessages());
                error = invalidFields;

            } else if (captureApiError.captureApiError != null && captureApiError.captureApiError.isInvalidPassword()) {

                error = captureApiError.toString();

            } else {
                error = "Unrecognized error : " + captureApiError.toString();
            }

            if (resultHandler != null) {
                resultHandler.onFailure(error);
            }

        }

        /**
         * A code is passed on only when a handler exists.
         */
        @Override
        public void onCode(String code) {
            if (resultHandler != null) {
                resultHandler.onCode(code);
            }
        }

    }

    /**
     * Passes the outcome of a Janrain call on to the handler, when there is one; a failure is
     * logged too.
     */
    abstract static class HandlerCallback {
        private final WFMJanRainResultHandler resultHandler;
        /**
         * Prefix for failure text: with callName "Forgot password" and an error that prints as E,
         * the log and onFailure both get "Forgot password failed : E".
         */
        private final String callName;

        HandlerCallback(WFMJanRainResultHandler resultHandler, String callName) {
            this.resultHandler = resultHandler;
            this.callName = callName;
        }

        final void succeed() {
            if (resultHandler != null) {
                resultHandler.onSuccess();
            }
        }

        /**
         * Logs before the null check, so a failure still shows in the debug log when there is no
         * handler.
         */
        final void fail(Object error) {
            Log.d(TAG, callName + " failed : " + error);
            if (resultHandler != null) {
                resultHandler.onFailure(callName + " failed : " + error);
            }
        }
    }

    /** The outcome of a call to the user store that answers with no record. */
    static class CaptureRequestCallback extends HandlerCallback
            implements com.janrain.android.capture.Capture.CaptureApiRequestCallback,
            com.janrain.android.Jump.ForgotPasswordResultHandler {
        /**
         * One onSuccess and onFailure pair serves both Capture's request callback and Jump's
         * forgot-password handler, so refresh, profile update and forgot password share this
         * class.
         */
        CaptureRequestCallback(WFMJanRainResultHandler resultHandler, String callName) {
            super(resultHandler, callName);
        }

        @Override
        public void onSuccess() {
            succeed();
        }

        @Override
        public void onFailure(com.janrain.android.capture.CaptureApiError error) {
            fail(error);
        }
    }

    /** The outcome of a token refresh. */
    static class RefreshTokenCallback extends CaptureRequestCallback {
        /**
         * Success and failure go to the handler as they do for the other request callbacks, with
         * "Access token refresh" as the failure prefix.
         */
        RefreshTokenCallback(WFMJanRainResultHandler resultHandler) {
            super(resultHandler, "Access token refresh");
        }
    }

    /** The outcome of a profile update. */
    static class UpdateUserCallback extends CaptureRequestCallback {
        UpdateUserCallback(WFMJanRainManager manager, WFMJanRainResultHandler resultHandler) {
            super(resultHandler, "Profile update");
        }
    }

    /** The outcome of a forgotten-password request. */
    static class ForgotPasswordCallback extends CaptureRequestCallback {
        ForgotPasswordCallback(WFMJanRainManager manager, WFMJanRainResultHandler resultHandler) {
            super(resultHandler, "Forgot password");
        }
    }

    /** The outcome of a call to the user store that answers with a record, e.g. a new verification email. */
    static class CaptureCallback extends HandlerCallback implements com.janrain.android.Jump.CaptureApiResultHandler {
        CaptureCallback(WFMJanRainResultHandler resultHandler, String callName) {
            super(resultHandler, callName);
        }

        /**
         * The response body is ignored; only the fact of success reaches the handler.
         */
        @Override
        public void onSuccess(JSONObject response) {
            succeed();
        }

        @Override
        public void onFailure(com.janrain.android.capture.CaptureApiError error) {
            fail(error);
        }
    }

    /** The outcome of a new verification email. */
    static class ResendVerificationCallback extends CaptureCallback {
        ResendVerificationCallback(WFMJanRainManager manager, WFMJanRainResultHandler resultHandler) {
            super(resultHandler, "Verification email");
        }
    }

    /** The outcome of unlinking a social account. */
    static class UnlinkAccountCallback extends CaptureCallback {
        UnlinkAccountCallback(WFMJanRainManager manager, WFMJanRainResultHandler resultHandler) {
            super(resultHandler, "Account unlink");
        }
    }

    /**
     * Fills the list handed out by getLinkedAndUnLinkedAccounts with the linked accounts of the
     * response ("profiles": identifier and domain of each).
     */
    static class LinkedAccountsCallback implements com.janrain.android.Jump.CaptureApiResultHandler {
        private final ArrayList<WFMJanRainLinkData> linkedAccounts;

        LinkedAccountsCallback(WFMJanRainManager manager, ArrayList<WFMJanRainLinkData> linkedAccounts) {
            this.linkedAccounts = linkedAccounts;
        }

        @Override
        public void onSuccess(JSONObject response) {
            // A missing "profiles" array adds nothing, and any entry that is not an object is
            // skipped. A missing identifier or domain does not skip its entry.
            org.json.JSONArray profiles = response.optJSONArray("profiles");
            for (int i = 0; profiles != null && i < profiles.length(); i++) {
                JSONObject profile = profiles.optJSONObject(i);
                if (profile != null) {
                    linkedAccounts.add(new WFMJanRainLinkData(profile.optString("identifier"),
                            profile.optString("domain")));
                }
            }
        }

        @Override
        public void onFailure(com.janrain.android.capture.CaptureApiError error) {
            // The failure is only logged; whoever holds the list gets no signal and sees no new
            // entries.
            Log.e(TAG, "Linked accounts not read : " + error);
        }
    }

    /**
     * The outcome of a registration retried after an account merge goes to the callback of the
     * first attempt.
     */
    static class SocialRegistrationRetryCallback implements com.janrain.android.Jump.SignInResultHandler {
        /**
         * The registration callback that started the merge; both outcomes of the retry are fed
         * back into it.
         */
        private final RegisterUserCallback registerUserCallback;

        SocialRegistrationRetryCallback(RegisterUserCallback registerUserCallback) {
            this.registerUserCallback = registerUserCallback;
        }

        @Override
        public void onSuccess() {
            registerUserCallback.onSuccess();
        }

        @Override
        public void onFailure(com.janrain.android.Jump.SignInResultHandler.SignInError error) {
            registerUserCallback.onFailure(error);
        }
    }

    /**
     * The outcome of linking a social account with its sign-in token goes to the listener that
     * started the link.
     */
    static class AccessTokenCallback implements com.janrain.android.Jump.CaptureApiResultHandler {
        private final EngageResultListener engageResultListener;

        AccessTokenCallback(EngageResultListener engageResultListener) {
            this.engageResultListener = engageResultListener;
        }

        /**
         * "Account linked" is built, but notifySuccess passes only onSuccess on; a failure reads
         * "Account not linked : " followed by the error.
         */
        @Override
        public void onSuccess(JSONObject response) {
            engageResultListener.notifySuccess("Account linked");
        }

        @Override
        public void onFailure(com.janrain.android.capture.CaptureApiError error) {
            engageResultListener.notifyFailure("Account not linked : " + error);
        }
    }

}
