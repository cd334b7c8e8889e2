package com.landeza.wholefoodsmarket.core.janrain;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.landeza.wholefoodsmarket.core.common.WFMConstants;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most calls here go through static library calls. mActivity is only needed for dialogs,
 * initialisation and sign-out.
 */
public class WFMJanRainManager {

    private static String TAG = WFMJanRainManager.class.getSimpleName();

    private Activity mActivity;

    public WFMJanRainManager(Activity activity) {
         this.mActivity = activity;
    }

    //
    // Public Methods
    //

    public static String getAccessToken(){
        return com.janrain.android.a_2.r();
    }
    
    public static WFMJanRainUserRecordVO getJanRainUserRecordVO() {
    	
    	WFMJanRainUserRecordVO janRainUserRecordVO = null;
    	com.janrain.android.a.i user = com.janrain.android.a_2.p();
    	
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
    
	private static String getStringOrNullFromUser(com.janrain.android.a.i user, String key) {
		// isNull is checked first, so a missing or JSON-null value gives null instead of the empty
		// string that optString would return.
		return user.isNull(key) ? null : user.optString(key);
	}

    /**
     * With no signed-in user, the handler fails at once and no library call is made.
     */
    public static void refreshAccessToken(WFMJanRainResultHandler resultHandler) {
        if (com.janrain.android.a_2.p() == null) {
            if (resultHandler != null){
                resultHandler.onFailure("Cannot refresh token without signed in user");
            }
        } else {
            com.janrain.android.a_2.p().a(new RefreshTokenCallback(resultHandler));
        }

    }

    /**
     * This starts initialisation only while the flow is not yet downloaded. It returns the flag as
     * it stands after that call, so while the download is pending the caller skips its action.
     */
    private boolean reInitializeJanRain() {
        if (!WFMJanRainUtil.FLOW_DOWNLOADED) {
            com.janrain.android.a_2.a(mActivity.getApplicationContext(),
                    WFMJanRainConfig.getJanRainConfig(WFMConstants.JANRAIN_JUMP_CONFIG));
            WFMJanRainUtil.registerBroadcastRxForFlow(
            		mActivity.getApplicationContext());
        }
        return WFMJanRainUtil.FLOW_DOWNLOADED;
    }

    public void displaySignInDialog(final String signInWithACity,
                                    String flow, WFMJanRainResultHandler resultHandler) {

        SignInDialogCallback signInDialogCallback = new SignInDialogCallback(resultHandler);
        // If the flow is not ready yet, nothing happens and the handler is never called.
        if (reInitializeJanRain()) {
        	com.janrain.android.a_2.a(mActivity, signInWithACity, signInDialogCallback, flow);
        }
    }

    /**
     * The list is returned at once, while the callback fills it later. It stays empty if there is
     * no user or no token.
     */
    public ArrayList<WFMJanRainLinkData> getLinkedAndUnLinkedAccounts() {
        final ArrayList<WFMJanRainLinkData> arrayList = new ArrayList<WFMJanRainLinkData>();

        if ((com.janrain.android.a_2.p() != null)
                && (com.janrain.android.a_2.r() != null)) {
        	com.janrain.android.a_2.a(new LinkedAccountsCallback(this, arrayList));
        }

        return arrayList;
    }

    public com.janrain.android.a.i getUserSignInStatus() {
        return com.janrain.android.a_2.p();
    }

    public void performAccountLinking(String providerIdentifier, WFMJanRainResultHandler resultHandler) {

        // Without a signed-in user and a token, nothing is done and the handler is not called.
        if ((com.janrain.android.a_2.p() != null)
                && (com.janrain.android.a_2.r() != null)) {
            EngageResultListener engageCallback = new EngageResultListener(resultHandler);
            com.janrain.android.a_2.a(mActivity, providerIdentifier, true,
                    engageCallback);
        }

    }

    public void performForgotPassword(String emailAddress, WFMJanRainResultHandler resultHandler) {
        ForgotPasswordCallback perfCallback = new ForgotPasswordCallback(this, resultHandler);
        com.janrain.android.a_2.a(emailAddress, perfCallback);
    }

    public void performTraditionalSignIn(String username, String password,
                                         String flow, WFMJanRainResultHandler resultHandler) {

        TraditionalSignInCallback traditionalSignCallback = new TraditionalSignInCallback(resultHandler);

        // This call is skipped, and the handler not called, while the flow is not ready.
        if (reInitializeJanRain()) {
            com.janrain.android.a_2.a(username, password,
                    traditionalSignCallback, flow);
        }

    }

    public void reSendVerificationEmail(String email, WFMJanRainResultHandler resultHandler) {
        ResendVerificationCallback resendVerificationCallback = new ResendVerificationCallback(this, resultHandler);
        com.janrain.android.a_2.a(email, resendVerificationCallback);
    }

    public void registerUser(WFMJanRainUserRecordVO userVO, String flow, WFMJanRainResultHandler resultHandler) {
        //Email, Display Name, First Name, Last name
        JSONObject userRecord = new JSONObject();
        // A null userVO does nothing, and the handler is never told.
        if (userVO != null) {
            try {
                userRecord.put("email", userVO.getEmail())
                        .put("displayName", userVO.getDisplayName())
                        .put("givenName", userVO.getGivenName())
                        .put("familyName", userVO.getFamilyName())
                        .put("password", userVO.getPassword());
            } catch (JSONException jsonException) {
                // The message wraps the JSONException as unexpected.
                throw new RuntimeException("Unexpected", jsonException);
            }
            com.janrain.android.a_2.a(userRecord, flow, new
                    RegisterUserCallback(resultHandler));
        }
    }

    /**
     * The caller builds the whole record, and it is passed on without a check.
     */
    public void registerUser(JSONObject userRecord, String flow, WFMJanRainResultHandler resultHandler){
        com.janrain.android.a_2.a(userRecord, flow, new RegisterUserCallback(resultHandler));
    }

    public void share(String activity, String url) {
        // Sharing is skipped while the flow is not ready.
        if (reInitializeJanRain()) {
            com.janrain.android.engage.a_2.a().a(mActivity,
                    new com.janrain.android.engage.c.a_2(activity, url));
        }
    }

    public void signOut() {
        com.janrain.android.a_2.a(mActivity);
    }

    public void unLinkAccounts(String id, WFMJanRainResultHandler resultHandler) {
        UnlinkAccountCallback unLinkAcctCallback = new UnlinkAccountCallback(this, resultHandler);
        com.janrain.android.a_2.b(id, unLinkAcctCallback);
    }

    public void updateUser(WFMJanRainUserRecordVO userVO, final WFMJanRainResultHandler resultHandler) {
        // This needs a signed-in user, because the user object is changed with no null check.
        com.janrain.android.a.i user = com.janrain.android.a_2.p();
        try {
            user.put("email", userVO.getEmail());
            user.put("displayName", userVO.getDisplayName());
            user.put("givenName", userVO.getGivenName());
            user.put("familyName", userVO.getFamilyName());

            com.janrain.android.a.a_2.a(user, new UpdateUserCallback(this, resultHandler) );
        } catch (JSONException e) {
            if (resultHandler != null) {
                resultHandler.onFailure("Error Setting User record");

            }
        }
    }

    //
    // Private Callback Implementations
    //

    class RegisterUserCallback implements com.janrain.android.a_2.d, com.janrain.android.a_2.e {

        WFMJanRainResultHandler resultHandler;

        public RegisterUserCallback(WFMJanRainResultHandler resultHandler) {
            this.resultHandler = resultHandler;
        }

        @Override
        public void a() {
            if (resultHandler != null) {
                resultHandler.onSuccess();
            }
        }

        @Override
        public void a(com.janrain.android.a_2.e.a_3 error) {
            // The branches are tried in order: field errors first, then a retry through the
            // library with this same callback, then a generic failure.
            if (error.b.j()) {
                String errorFields = "Invalid Fields" + com.janrain.android.b.i
                        .a((Map) error.b.c());

                if (resultHandler != null) {
                    resultHandler.onFailure(errorFields);
                }

            } else if (error.b.d()) {

                com.janrain.android.a_2.a(mActivity, error,
                        new SocialRegistrationRetryCallback(this));

            } else {
                String unrecognizedError = "Unrecognized error : " + error.toString();
                if (resultHandler != null) {
                    resultHandler.onFailure(unrecognizedError);
                }
            }
        }

        @Override
        public void a(String url) {
        }

    }

    /**
     * Unlike the other callbacks, this one calls resultHandler without a null check, so a handler
     * must be given.
     */
    class EngageResultListener implements com.janrain.android.a_2.b_2, com.janrain.android.engage.e {

        WFMJanRainResultHandler resultHandler;

        public EngageResultListener(WFMJanRainResultHandler resultHandler) {
            this.resultHandler = resultHandler;
        }

        /**
         * The message is dropped, because onSuccess takes no argument.
         */
        private void notifySuccess(String message) {
            resultHandler.onSuccess();
        }

        private void notifyFailure(String message) {
            resultHandler.onFailure(message);
        }

        @Override
        public void a() {
            notifyFailure("Authentication did not complete");

        }

        @Override
        public void a(com.janrain.android.engage.c.a_2 shareObject, com.janrain.android.engage.f error,
                      String payload) {
            notifyFailure("Activity failed to share");

        }

        @Override
        public void a(com.janrain.android.engage.c.a_2 shareObject, String payload) {
            notifySuccess("Activity Shared");

        }

        @Override
        public void a(com.janrain.android.engage.c.c payload, String provider) {

            com.janrain.android.engage.c.c rawProfile = (payload == null) ? null : payload
                    .e("profile");

            String displayName = rawProfile == null ? null : rawProfile
                    .b("displayName");

            StringBuilder toastMessage = new StringBuilder().append("Authentication successful");
            toastMessage.append(TextUtils.isEmpty(displayName) ? "" : " for user: "
                    + displayName);

            String authenticationMessage = toastMessage.toString();
            notifySuccess(authenticationMessage);

        }

        @Override
        public void a(com.janrain.android.engage.f error) {
            String configError = new StringBuilder().append("JREngage dialog failed to show.\nError: ")
                    .append(error == null ? "unknown" : error.c()).toString();

            notifyFailure(configError);
        }

        @Override
        public void a(com.janrain.android.engage.f error, String payload) {
            String errorStr = error != null ? error.c() : "unknown";
            notifyFailure("Authentication Failed : " + errorStr);
        }

        @Override
        public void a(String provider, com.janrain.android.engage.a.a.a_2 authInfo,
                      String mergeToken, String existingAccountIdentifierHint) {
        }

        @Override
        public void a(String token, final com.janrain.android.engage.f error, final String identifier) {
            notifyFailure("Failed to reach token URL");

        }

        @Override
        public void b() {
            notifySuccess("Sharing did complete");

        }

        @Override
        public void b(com.janrain.android.engage.c.c auth_info, String provider) {
            // The token from auth_info is passed on, and the outcome comes back through a new
            // AccessTokenCallback bound to this listener.
            com.janrain.android.a_2.a(auth_info.b("token"), new AccessTokenCallback(this));
        }

        @Override
        public void c() {
            notifyFailure("Sharing did not complete");
        }

    }

    private class SignInDialogCallback implements com.janrain.android.a_2.d, com.janrain.android.a_2.e {
        private WFMJanRainResultHandler resultHandler;

        public SignInDialogCallback(WFMJanRainResultHandler resultHandler) {
            this.resultHandler = resultHandler;
        }

        @Override
        public void a() {
            if (resultHandler != null) {
                resultHandler.onSuccess();
            }
        }

        @Override
        public void a(com.janrain.android.a_2.e.a_3 captureApiError) {
            // Only errors of type CAPTURE_API_ERROR are split further. All others fail straight
            // away.
            if (captureApiError.a == com.janrain.android.a_2.e.a_3.a_4.CAPTURE_API_ERROR) {
                if (captureApiError.b.d()) {
                    // The retry gets a fresh callback with the same handler, so the final outcome
                    // still reaches the caller.
                    com.janrain.android.a_2.a(mActivity,
                            captureApiError,
                            new SignInDialogCallback(resultHandler));
                } else if (captureApiError.b.i()) {
                    Log.d(TAG, "error received :  " + captureApiError.a);
                    // Unlike the success path, these failure paths call resultHandler without a
                    // null check.
                    resultHandler.onTwoStepSocialRegistrationError(captureApiError.b.k(), captureApiError.b.f());
                } else {
                    Log.d(TAG, "error received :  " + captureApiError.a);
                    resultHandler.onFailure(captureApiError.toString());
                }
            } else {
                Log.d(TAG, "error received :  " + captureApiError.a);
                resultHandler.onFailure(captureApiError.toString());
            }

        }

        @Override
        public void a(String code) {
        }

    }

    private class TraditionalSignInCallback implements com.janrain.android.a_2.d, com.janrain.android.a_2.e {

        private WFMJanRainResultHandler resultHandler;

        public TraditionalSignInCallback(WFMJanRainResultHandler resultHandler) {
            this.resultHandler = resultHandler;

        }

        @Override
        public void a() {
            if (resultHandler != null) {
                resultHandler.onSuccess();
            }
        }

        @Override
        public void a(com.janrain.android.a_2.e.a_3 captureApiError) {
            String error;
            // The checks run in order: invalid fields, then the b() case reported as is, then
            // anything else marked as unrecognized.
            if (captureApiError.b.j()) {
                String invalidFields = "Invalid Fields"
                        + com.janrain.android.b.i.a((Map) captureApiError.b.c());
                error = invalidFields;

            } else if (captureApiError.b.b()) {

                error = captureApiError.toString();

            } else {
                error = "Unrecognized error : " + captureApiError.toString();
            }

            if (resultHandler != null) {
                resultHandler.onFailure(error);
            }

        }

        @Override
        public void a(String code) {
            if (resultHandler != null) {
                // A code is passed on through onCode. That method does nothing unless a subclass
                // overrides it.
                resultHandler.onCode(code);
            }
        }

    }

}
