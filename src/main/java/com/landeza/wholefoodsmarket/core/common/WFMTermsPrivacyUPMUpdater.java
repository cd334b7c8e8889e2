/*
 * Pushes the locally accepted terms and privacy dates to two fields of the user's profile, one
 * request after the other. run() starts only the terms request. The privacy request is issued from
 * the terms listener's success callback, so it is never sent unless the terms PUT succeeds. The
 * privacy listener's success only logs. mDatesArray must hold the terms date at index 0 and the
 * privacy date at index 1.
 */
package com.landeza.wholefoodsmarket.core.common;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.landeza.wholefoodsmarket.core.network.WFMAPIManager;
import com.landeza.wholefoodsmarket.core.sageapi.LoggingServiceConsumer;

public class WFMTermsPrivacyUPMUpdater implements Runnable {

    Context mContext = null;

    /**
     * mProfileID is package-visible because both static listeners read it through their owner
     * reference.
     */
    String mProfileID = "";

    /**
     * This is the same order as the locally saved "L" dates array: terms at index 0, privacy at
     * index 1.
     */
    private String[] mDatesArray = null;

    // Constructor
    public WFMTermsPrivacyUPMUpdater(Context context, final String[] datesArray, final String profileID) {
        mContext = context;
        mProfileID = profileID;
        mDatesArray = datesArray;
    }

    // Update Privacy Policy on the UPM server
    final void setPrivacyAccepted(final String profileId) {

        final String privacyAcceptedUrl = "https://api.grocer.example/v3/users/profile/" + profileId + "/programs/wfm_mobile_app/fields/current_privacy_policy_date_acceptance";
        // The request body is the raw date string, not JSON.
        WFMAPIManager.getInstance(mContext).invokeStringRequest(
                2, // PUT
                privacyAcceptedUrl,
                null,
                mDatesArray[1],
                new UpdaterPrivacyListener(this)
        );
    }

    // Update T&C Policy on the UPM server
    private void setTermsConditionsAccepted(final String profileId) {

        //set the end point with the location of putting the T&C acceptance date
        final String tcAcceptedUrl = "https://api.grocer.example/v3/users/profile/" + profileId + "/programs/wfm_mobile_app/fields/tcs_date_acceptance";
        // The terms listener built here chains the privacy request on success.
        WFMAPIManager.getInstance(mContext).invokeStringRequest(
                2, // PUT
                tcAcceptedUrl,
                null,
                mDatesArray[0],
                new UpdaterTermsListener(this)
        );
    }

    @Override
    public void run() {

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // Only the first step starts here; the rest follows from callbacks.
        setTermsConditionsAccepted(mProfileID);
    }

    /**
     * Once the terms date is sent, the privacy date follows.
     */
    static class UpdaterTermsListener extends LoggingServiceConsumer {
        private final WFMTermsPrivacyUPMUpdater owner;

        UpdaterTermsListener(WFMTermsPrivacyUPMUpdater owner) {
            super("Terms date");
            this.owner = owner;
        }

        @Override
        public void onRequestSuccess(String response) {
            // The same profile id used for the terms request addresses the privacy field.
            owner.setPrivacyAccepted(owner.mProfileID);
        }
    }

    /**
     * The privacy date, the last step of the update: its outcome goes to the log.
     */
    static class UpdaterPrivacyListener extends LoggingServiceConsumer {
        private final WFMTermsPrivacyUPMUpdater owner;

        UpdaterPrivacyListener(WFMTermsPrivacyUPMUpdater owner) {
            super("Privacy date");
            this.owner = owner;
        }

        @Override
        public void onRequestSuccess(String response) {
            // Reaching this log means both PUTs succeeded, in order.
            Log.d(TAG, "Terms and privacy dates of " + owner.mProfileID + " sent");
        }
    }

    /**
     * Being static, TAG is initialised when the class loads, before any listener can log with it.
     */
    private static final String TAG = WFMTermsPrivacyUPMUpdater.class.getSimpleName();
}
