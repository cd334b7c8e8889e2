/*
 * Looks up the profile behind the current Janrain user and records it in preferences. run reads
 * the signed-in record and sends a GET with its Janrain id. The answer's "_id" is written into the
 * stored profile before the ready broadcast goes out, so receivers find it already saved. The
 * sales affinity lookup starts last, on a thread of its own.
 */
package com.landeza.wholefoodsmarket.core.janrain;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.common.WFMSalesAffinityNumber;
import com.landeza.wholefoodsmarket.core.network.WFMAPIManager;
import com.landeza.wholefoodsmarket.core.sageapi.LoggingServiceConsumer;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runnable that looks up the profile of the signed-in Janrain user by the user's Janrain id and
 * keeps it: the id as converted, and the profile id (index 0 of the stored profile). Then a local
 * broadcast of {@link #PROFILE_ID_READY} goes out and {@link WFMSalesAffinityNumber} fetches the
 * profile of that id. Without a signed-in user nothing is sent.
 */
public class WFMJanRainUUIDconverter implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(WFMJanRainUUIDconverter.class);

    public static final String PROFILE_ID_READY = "profileidready";

    private static final String PROFILE_BY_JANRAIN_ID_URL = "https://api.grocer.example/v3/users/janrain/";

    private final Context mContext;

    public WFMJanRainUUIDconverter(Context context) {
        // Only the application context is kept, so a runnable still waiting on its answer holds no
        // activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public void run() {
        // Lowers the priority of whatever thread runs this, so it belongs on its own thread and
        // not the main one.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        WFMJanRainUserRecordVO user = WFMJanRainManager.getJanRainUserRecordVO();
        if (user == null || user.getJid() == null) {
            LOGGER.debug("No signed-in user: no Janrain id to convert");
            return;
        }
        WFMAPIManager.getInstance(mContext).invokeStringRequest(PROFILE_BY_JANRAIN_ID_URL + user.getJid(),
                new ProfileIdConsumer(user.getJid()));
    }

    /**
     * Keeps the profile id of the answer under the Janrain id.
     */
    private class ProfileIdConsumer extends LoggingServiceConsumer {
        /**
         * The id the request was made for, so the answer is stored under it even if the signed-in
         * user changes in the meantime.
         */
        private final String jid;

        ProfileIdConsumer(String jid) {
            super("Profile id lookup");
            this.jid = jid;
        }

        @Override
        public void onRequestSuccess(String response) {
            try {
                String profileId = new JSONObject(response).getString("_id");
                WFMPreferencesUtils preferences = WFMPreferencesUtils.getInstance(mContext);
                String[] profile = preferences.getProfile(jid);
                // An empty array means no profile is kept for this id yet. A new profile gets the
                // profile id first and then three empty fields.
                if (profile.length == 0) {
                    profile = new String[] {profileId, "", "", ""};
                } else {
                    profile[0] = profileId;
                }
                preferences.saveProfile(profile, jid);
                preferences.saveConvertedJanRainId(jid);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(PROFILE_ID_READY));
                new Thread(new WFMSalesAffinityNumber(mContext, profileId)).start();
            } catch (JSONException e) {
                // When the answer has no "_id", nothing is saved, no broadcast goes out and no
                // lookup starts.
                LOGGER.warn("No profile id in the answer for {}", jid, e);
            }
        }
    }
}
