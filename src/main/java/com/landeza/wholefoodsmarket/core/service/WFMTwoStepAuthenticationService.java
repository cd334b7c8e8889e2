/*
 * Exchanges a token obtained at sign-in for the app's own two-step tokens through a chain of three
 * requests, each started from the callback of the one before. run requests the authorize address.
 * The redirect consumer takes the authorization code from the 302 reply and posts it to the token
 * address. The token consumer stores the access and refresh tokens in preferences and calls the
 * login address with both tokens, and the last consumer starts a WFMPluckService thread and
 * broadcasts success locally. Any failure other than the expected redirect stops the chain with no
 * callback and no broadcast.
 */
package com.landeza.wholefoodsmarket.core.service;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainManager;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUserRecordVO;
import com.landeza.wholefoodsmarket.core.network.WFMAPIManager;
import com.landeza.wholefoodsmarket.core.pluck.WFMPluckService;
import com.landeza.wholefoodsmarket.core.sageapi.IWFMServiceConsumer;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMTwoStepAuthAPIModel;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class WFMTwoStepAuthenticationService implements Runnable {

    private static final String TAG = WFMTwoStepAuthenticationService.class.getName();
    private Context mContext;
    private String jrAccessToken = null;

    public WFMTwoStepAuthenticationService(Context context, String JRToken) {
        mContext = context;
        jrAccessToken = JRToken;
    }

    @Override
    public void run() {
        // A null token means there is nothing to exchange, so no request is sent and the chain
        // never starts.
        if (jrAccessToken != null) {
            // The reply is expected to be a redirect, so the work continues in
            // RedirectConsumer.onRequestFailure rather than onRequestSuccess.
            WFMAPIManager.getInstance(mContext).invokeStringRequest(
                    "https://api.greengrocer.example/v2/oauth20/authorize?code=code&redirect_uri=http://www.app.com&client_id=YOUR_CLIENT_ID&response_type=code",
                    new RedirectConsumer(jrAccessToken));
        }
    }

    private static final String Location = "Location";

    private class RedirectConsumer implements IWFMServiceConsumer {

        private String jrAccessToken = "";

        public RedirectConsumer(String jrToken) {
            jrAccessToken = jrToken;
        }

        /**
         * Left empty: a plain success reply carries no code, so the chain stops here.
         */
        @Override
        public void onRequestSuccess(String response) {
        }

        @Override
        public void onRequestFailure(VolleyError error) {

            // The authorization code arrives in the Location header of a 302 redirect
            if (error.networkResponse != null
                    && error.networkResponse.statusCode == 302) {
                String code = "", location = "";
                Map<String, String> header = error.networkResponse.headers;
                if (header != null && !header.isEmpty()) {
                    location = header.get(Location);
                    // Takes everything after the first "&code=" in the header. For a Location
                    // ending "?state=s&code=abc123", the index of "&code=" plus its 6 characters
                    // lands on "abc123". Any parameter after the code stays in the result.
                    code = location.substring(location.indexOf(
                            "&code=")
                            + 6
                    );

                    // Base64.NO_WRAP keeps the output on one line, so no newline is carried
                    // into the Authorization header value.
                    String encodedData = Base64.encodeToString(
                            "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET".getBytes(),
                            Base64.NO_WRAP);

                    // Basic client credentials and a response content type go with the token
                    // request as headers, while the code itself goes in the form body built below.
                    Map<String, String> headerParams = new HashMap<String, String>();
                    headerParams.put("Authorization", "Basic " + encodedData);
                    headerParams.put("response_content_type",
                            "application/json");


                    String requestBody = "code=CODE_HERE&grant_type=authorization_code&response_type=code&redirect_uri=http://www.app.com";
                    // The placeholder is replaced by the extracted code, inserted unchanged.
                    requestBody = requestBody.replace("CODE_HERE", code);

                    WFMAPIManager.getInstance(mContext).invokeStringRequestWithRawBodyType(
                            "https://api.greengrocer.example/v2/oauth20/token",
                            headerParams, requestBody, new TokenResponseConsumer(jrAccessToken)
                    );
                }
            }
        }

        @Override
        public void onNetworkResponse(NetworkResponse response) {
        }
    }

    class TokenResponseConsumer implements IWFMServiceConsumer {

        private String jrAccessToken = "";

        public TokenResponseConsumer(String jrToken) {
            jrAccessToken = jrToken;
        }

        @Override
        public void onRequestSuccess(String response) {
            // Gson needs the TypeToken subclass to keep the generic model type at run time. A
            // reply that Gson parses to null, such as an empty body, ends the chain at the check
            // below.
            Type twoStepAuthTokenResponseType = new TwoStepAuthModelTypeToken(this).getType();
            WFMTwoStepAuthAPIModel twoStepAuthAPIModel
                    = (WFMTwoStepAuthAPIModel) new GsonBuilder().create().fromJson(response, twoStepAuthTokenResponseType);

            if (twoStepAuthAPIModel == null) {

                Log.e(TAG, "Illegal JSON data format in onRequestSucces( " + response + " ). Aborting!");
                return;
            }

            // Stamped with the device's current time before the model is used, recording when the
            // token was received.
            twoStepAuthAPIModel.setCreatedTimeInMillis(System.currentTimeMillis());

            WFMPreferencesUtils mPreferenceUtils = WFMPreferencesUtils.getInstance(mContext);
            // Both tokens are saved before the login call is made, so they stay stored even if
            // that call fails.
            mPreferenceUtils.saveTwoStepToken(twoStepAuthAPIModel.getToken());
            mPreferenceUtils.saveTwoStepRefreshToken(twoStepAuthAPIModel.getRefresh_token());

            // This map is passed in the same argument as the header map of the token request, with
            // a null body, so both tokens and the content type travel in it.
            Map<String, String> params = new HashMap<>();
            params.put("jr_access_token", jrAccessToken);
            params.put("wfm_access_token",
                    twoStepAuthAPIModel.getToken());
            params.put("Content-Type", "application/x-www-form-urlencoded");

            WFMAPIManager.getInstance(mContext).invokeStringRequestWithRawBodyType(
                    "https://api.greengrocer.example/v2/oauth20/login",
                    params,
                    null,
                    new AuthSuccessConsumer()
            );
        }

        /**
         * A failed token request ends the chain: nothing is saved and nothing is broadcast.
         */
        @Override
        public void onRequestFailure(VolleyError error) {

        }

        @Override
        public void onNetworkResponse(NetworkResponse response) {

        }
    }


    private class AuthSuccessConsumer implements IWFMServiceConsumer {
        @Override
        public void onRequestSuccess(String response) {

            // The user record may be absent. In that case no WFMPluckService thread is started,
            // but success is still broadcast.
            WFMJanRainUserRecordVO userRecordVO = WFMJanRainManager.getJanRainUserRecordVO();

            WFMPluckService pluckService = null;
            if (userRecordVO != null) {
                pluckService = new WFMPluckService(mContext, userRecordVO.getEmail(),
                        userRecordVO.getDisplayName());

                Thread pluckThread = new Thread(pluckService);
                pluckThread.start();
            }

            // Sent through LocalBroadcastManager, so only receivers registered inside this app's
            // process get the intent.
            LocalBroadcastManager localbroadcastManager = LocalBroadcastManager.getInstance(mContext);
            Intent twoStepTokenRetriveSuccessIntent
                    = new Intent("BROADCAST_TWO_STEP_AUTH_RETRIEVE_SUCCESS_INTENT");
            localbroadcastManager.sendBroadcast(twoStepTokenRetriveSuccessIntent);
        }

        @Override
        public void onRequestFailure(VolleyError error) {

        }

        @Override
        public void onNetworkResponse(NetworkResponse response) {
        }
    }

    /**
     * The type of the token response, for Gson.
     */
    static class TwoStepAuthModelTypeToken extends TypeToken<WFMTwoStepAuthAPIModel> {
        TwoStepAuthModelTypeToken(TokenResponseConsumer consumer) {
            super();
        }
    }
}
