package com.landeza.wholefoodsmarket.core.common;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;

import com.landeza.wholefoodsmarket.core.network.WFMAPIManager;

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
            // The privacy date is checked with latestTCAccepted, not latestPrivacyAccepted.
            if(WFMUtils.latestTCAccepted(privacyAccepted)) {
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
}
