package com.landeza.wholefoodsmarket.core.common;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainManager;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUserRecordVO;
import com.landeza.wholefoodsmarket.core.network.WFMAPIManager;
import com.landeza.wholefoodsmarket.core.sageapi.LoggingServiceConsumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable that fetches the profile for one profile id. Its listener calls back into this object
 * to broadcast readiness and to sync acceptance dates.
 */
public class WFMSalesAffinityNumber implements Runnable {

    public static final String WFM_COUPON_PROFILE = "wfmprofile";
    final String TAG = WFMSalesAffinityNumber.class.getName();

    Context mContext = null;
    private String mProfileID = "";
    private LocalBroadcastManager mLocBroadcastMgr;

    // Constructor
    public WFMSalesAffinityNumber(Context context, String profileID) {
        mLocBroadcastMgr = LocalBroadcastManager.getInstance(context);
        mContext = context;
        mProfileID = profileID;
    }

    // Notify local receivers that the profile is ready
    final void broadCastProfileReady() {

        // Receivers registered locally for WFM_COUPON_PROFILE are told the profile is ready; the
        // intent carries no extras.
        final Intent couponIntent = new Intent(WFM_COUPON_PROFILE);
        mLocBroadcastMgr.sendBroadcast(couponIntent);
    }

    private void getProfileFromProfileId(final String profileId) {

        final String getProfileURL = "https://api.grocer.example/v3/users/profile/" + profileId;

        WFMAPIManager.getInstance(mContext).invokeStringRequest(
                getProfileURL,
                null,
                null,
                new AffinityProfileListener(this));
    }

    // set the Privacy acceptance date to User Profile Management
    final void setPrivacyAccepted(String profileId, String localProfileId) {

        // Reads the stored dates with the local key; the PUT URL uses the server profile id
        // instead.
        String privacyAccepted = WFMPreferencesUtils.getInstance(mContext).getDatePrivacyAcceptedLocally(localProfileId);
        String serverDatePrivacy = WFMPreferencesUtils.getInstance(mContext).getServerDatePrivacyAccepted(localProfileId);

        /** UPM call for posting only recent dates privacy policy and tc's acceptance */
        if(!privacyAccepted.isEmpty() && !WFMUtils.isDateAcceptedOnServer(privacyAccepted,serverDatePrivacy)) {
            // The privacy date is checked with latestPrivacyAccepted.
            if(WFMUtils.latestPrivacyAccepted(privacyAccepted)) {
                final String privacyAcceptedUrl = "https://api.grocer.example/v3/users/profile/" + profileId + "/programs/wfm_mobile_app/fields/current_privacy_policy_date_acceptance";
                WFMAPIManager.getInstance(mContext).invokeStringRequest(
                        2, // PUT
                        privacyAcceptedUrl,
                        null,
                        privacyAccepted,
                        new AffinityPrivacyListener(this, localProfileId)
                );
            }
        }
    }

    // Pust the T&C acceptance date to User Profiltile Management
    final void setTermsConditionsAccepted(final String profileId, final String prefsKey) {

        String tcAccepted = WFMPreferencesUtils.getInstance(mContext).getDateTCAcceptedLocally(prefsKey);
        String tcAcceptedServer = WFMPreferencesUtils.getInstance(mContext).getServerDateTCAccepted(prefsKey);
        String privacyAcceptedServer = WFMPreferencesUtils.getInstance(mContext).getServerDatePrivacyAccepted(prefsKey);

        /** UPM call for posting only recent dates privacy policy and tc's acceptance */
        if(!tcAccepted.isEmpty() && !WFMUtils.isDateAcceptedOnServer(tcAccepted,tcAcceptedServer)) {
            if(WFMUtils.latestTCAccepted(tcAccepted)) {
                //set the end point with the location of putting the T&C acceptance date
                final String tcAcceptedUrl = "https://api.grocer.example/v3/users/profile/" + profileId + "/programs/wfm_mobile_app/fields/tcs_date_acceptance";
                WFMAPIManager.getInstance(mContext).invokeStringRequest(
                        2, // PUT
                        tcAcceptedUrl,
                        null,
                        tcAccepted,
                        new AffinityTermsListener(this, profileId, prefsKey)
                );
            }
        }
        /** UPM call to check if there is server date without local date then update privacy and tc local */
        else if(tcAccepted.isEmpty() && !tcAcceptedServer.isEmpty() && !privacyAcceptedServer.isEmpty()){
            // Store the accepted dates
            String sArray[] = {tcAcceptedServer,privacyAcceptedServer};
            if(WFMUtils.latestTCAccepted(tcAcceptedServer) && WFMUtils.latestPrivacyAccepted(privacyAcceptedServer)) {
                WFMPreferencesUtils.getInstance(mContext).saveAcceptedDates(sArray, prefsKey);
            }
        }
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        getProfileFromProfileId(mProfileID);
    }

    /**
     * Reads the profile: keeps its id, affinity number and the acceptance dates the server holds
     * (under the signed-in user's id, else the profile id), tells the listeners the profile is
     * ready, then sends the locally accepted dates the server lacks.
     */
    static class AffinityProfileListener extends LoggingServiceConsumer {
        private final WFMSalesAffinityNumber owner;

        AffinityProfileListener(WFMSalesAffinityNumber owner) {
            super("Profile");
            this.owner = owner;
        }

        @Override
        public void onRequestSuccess(String response) {
            try {
                JSONObject profile = new JSONObject(response);
                String profileId = profile.optString("_id", owner.mProfileID);
                JSONObject programs = profile.optJSONObject("programs");
                JSONObject app = programs == null ? null : programs.optJSONObject("wfm_mobile_app");
                JSONObject fields = app == null ? null : app.optJSONObject("fields");
                if (fields == null) {
                    fields = new JSONObject();
                }
                WFMJanRainUserRecordVO user = WFMJanRainManager.getJanRainUserRecordVO();
                String prefsKey = user != null && user.getJid() != null ? user.getJid() : profileId;
                WFMPreferencesUtils.getInstance(owner.mContext).saveProfile(new String[] {
                        profileId,
                        fields.optString("affinity_number"),
                        fields.optString("tcs_date_acceptance"),
                        fields.optString("current_privacy_policy_date_acceptance")}, prefsKey);
                owner.broadCastProfileReady();
                owner.setTermsConditionsAccepted(profileId, prefsKey);
                owner.setPrivacyAccepted(profileId, prefsKey);
            } catch (JSONException e) {
                Log.e(owner.TAG, "Unreadable profile: " + response, e);
            }
        }
    }

    /**
     * Once the server holds an acceptance date, the stored profile holds it too (index 2: terms,
     * index 3: privacy).
     */
    static class ServerDateListener extends LoggingServiceConsumer {
        private final Context context;
        private final String prefsKey;
        private final int index;
        private final String date;

        ServerDateListener(Context context, String requestName, String prefsKey, int index, String date) {
            super(requestName);
            this.context = context;
            this.prefsKey = prefsKey;
            this.index = index;
            this.date = date;
        }

        @Override
        public void onRequestSuccess(String response) {
            WFMPreferencesUtils preferences = WFMPreferencesUtils.getInstance(context);
            String[] profile = preferences.getProfile(prefsKey);
            if (profile.length > index) {
                profile[index] = date;
                preferences.saveProfile(profile, prefsKey);
            }
        }
    }

    /** The privacy acceptance date, once sent, is kept as the server's. */
    static class AffinityPrivacyListener extends ServerDateListener {
        AffinityPrivacyListener(WFMSalesAffinityNumber owner, String prefsKey) {
            super(owner.mContext, "Privacy date", prefsKey, 3,
                    WFMPreferencesUtils.getInstance(owner.mContext).getDatePrivacyAcceptedLocally(prefsKey));
        }
    }

    /** The terms acceptance date, once sent, is kept as the server's. */
    static class AffinityTermsListener extends ServerDateListener {
        AffinityTermsListener(WFMSalesAffinityNumber owner, String profileId, String prefsKey) {
            super(owner.mContext, "Terms date of " + profileId, prefsKey, 2,
                    WFMPreferencesUtils.getInstance(owner.mContext).getDateTCAcceptedLocally(prefsKey));
        }
    }
}
