/*
 * Registers the user with a community service and keeps the token it answers with. run lowers its
 * thread to background priority and sends the URL-encoded display name, the email and a timestamp
 * in seconds as headers of a string request to a fixed endpoint. It hands the request to the API
 * manager with a WFMPluckRequestCallback that holds this service. When the answer arrives, the
 * callback reads the service's context and TAG to store the token and id from the JSON reply in
 * preferences.
 */
package com.landeza.wholefoodsmarket.core.pluck;

import android.content.Context;
import android.os.Process;

import android.util.Log;

import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.network.WFMAPIManager;
import com.landeza.wholefoodsmarket.core.sageapi.LoggingServiceConsumer;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WFMPluckService implements Runnable {
    private final String TAG = WFMPluckService.class.getName();
    Context context;
    private String emailId;
    private String displayName;

    public WFMPluckService(Context _context, String emailId, String displayName) {
        this.context = _context;
        this.emailId = emailId;
        this.displayName = displayName;
    }

    @Override
    public void run() {
        // Move the Thread to background so that It won't affect Main Thread
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Map to hold Params of the API call
        String urlPath = "https://api.grocer.example/v2" + "/users/:aat/pluck";
        HashMap<String, String> headerParams = new HashMap<String, String>();
        // If encoding throws, for example on a null name, the exception is swallowed, no fullname
        // header is sent and the request still goes out.
        try {
            headerParams.put("fullname", URLEncoder.encode(displayName, "UTF-8"));
        }catch (Exception ex){

        }
        headerParams.put("email", emailId);
        // Whole seconds since the epoch, e.g. 1700000000123 ms becomes 1700000000.
        headerParams.put("time", String.valueOf(System.currentTimeMillis() / 1000));

        WFMAPIManager.getInstance(context).invokeStringRequest(urlPath, headerParams,
                null, new WFMPluckRequestCallback(this));
    }

    /**
     * Keeps the community token and id the answer holds, for the community calls.
     */
    static class WFMPluckRequestCallback extends LoggingServiceConsumer {
        private final WFMPluckService service;

        WFMPluckRequestCallback(WFMPluckService service) {
            super("Community sign-up");
            this.service = service;
        }

        @Override
        public void onRequestSuccess(String response) {
            try {
                // A reply that is not valid JSON also lands in the catch below, so nothing is
                // stored.
                JSONObject answer = new JSONObject(response);
                WFMPreferencesUtils preferences = WFMPreferencesUtils.getInstance(service.context);
                // getString throws when pluck_token is absent, so the id is only saved after a
                // token; optString gives an empty string for a missing pluck_id.
                preferences.savePluckToken(answer.getString("pluck_token"));
                preferences.savePluckId(answer.optString("pluck_id"));
            } catch (JSONException e) {
                Log.e(service.TAG, "No community token in " + response, e);
            }
        }
    }
}
