/*
 * Sends the user's display name to the profile service from a background thread, as a PUT with a
 * JSON string body. When the request succeeds, the inner consumer records in preferences, under
 * the Janrain id, that the server holds the name. The constructor captures all the values that the
 * request and the record need.
 */
package com.landeza.wholefoodsmarket.core.common;

import android.content.Context;
import android.os.Process;

import com.landeza.wholefoodsmarket.core.network.WFMAPIManager;
import com.landeza.wholefoodsmarket.core.sageapi.LoggingServiceConsumer;

import org.json.JSONObject;

/**
 * Runnable that sends the user's display name to the profile; once the server holds it, that is
 * remembered under the user's Janrain id, so it is not sent again.
 */
public class WFMDisplayNameUPMUpdater implements Runnable {

    private final Context mContext;
    private final String mProfileID;
    private final String mDisplayName;
    /**
     * The preference key for the "on server" flag, which is separate from the profile id used in
     * the request path.
     */
    private final String mJanRainId;

    public WFMDisplayNameUPMUpdater(Context context, String profileID, String displayName, String janRainId) {
        mContext = context;
        mProfileID = profileID;
        mDisplayName = displayName;
        mJanRainId = janRainId;
    }

    @Override
    public void run() {
        // Lowers the priority of whichever thread runs this, so the upload does not compete with
        // UI work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        String displayNameUrl = "https://api.grocer.example/v3/users/profile/" + mProfileID + "/display_name";
        // quote produces a JSON string literal with quotes and escapes. A null name is sent as an
        // empty JSON string.
        String body = JSONObject.quote(mDisplayName == null ? "" : mDisplayName);
        WFMAPIManager.getInstance(mContext).invokeStringRequest(2, // PUT
                displayNameUrl, null, body, new DisplayNameConsumer());
    }

    /**
     * Remembers that the server holds the display name.
     */
    private class DisplayNameConsumer extends LoggingServiceConsumer {
        /**
         * The label passed to LoggingServiceConsumer for this request.
         */
        DisplayNameConsumer() {
            super("Display name");
        }

        @Override
        public void onRequestSuccess(String response) {
            // Only a successful response sets the flag; on failure nothing is recorded here.
            WFMPreferencesUtils.getInstance(mContext).setDisplayNameOnServer(mJanRainId, true);
        }
    }
}
