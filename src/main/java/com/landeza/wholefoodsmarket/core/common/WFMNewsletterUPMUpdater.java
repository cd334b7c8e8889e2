/*
 * Sends the user's newsletter opt-in choice to the profile preferences endpoint on a background
 * thread. run() lowers the thread's priority and builds a JSON body from the locally stored flag
 * for the email. It then issues the request through WFMAPIManager with a NewsletterUpdateListener.
 * When the request succeeds, that listener records in WFMPreferencesUtils that the server holds
 * the flag.
 */
package com.landeza.wholefoodsmarket.core.common;

import android.content.Context;
import android.os.Process;

import com.landeza.wholefoodsmarket.core.network.WFMAPIManager;
import com.landeza.wholefoodsmarket.core.sageapi.LoggingServiceConsumer;

public class WFMNewsletterUPMUpdater implements Runnable {

    Context mContext = null;

    private String mEmailAddress = null;

    private String mProfileID = null;

    // Constuctor
    public WFMNewsletterUPMUpdater(Context context, String profileID, String email) {
        mContext = context;
        mProfileID = profileID;
        mEmailAddress = email;
    }

    private void setNewsletter(final String email) {
        // The local choice is read from the preference keyed by the bare email, with false when
        // absent, so an opted-in user yields {"email":{"newsletter_opt_in":true}}.
        String NewsletterBodyJSONString = "{\"email\":{\"newsletter_opt_in\":" + WFMPreferencesUtils.getInstance(mContext).isNewsletterOptIn(email) + "}}";

        String NewsLetterPrefs = "https://api.grocer.example/v3/users/profile/" + mProfileID + "/preferences";

        WFMAPIManager.getInstance(mContext).invokeStringRequest(
                2, // PUT
                NewsLetterPrefs,
                null,
                NewsletterBodyJSONString,
                new NewsletterUpdateListener(this, email)
        );
    }

    @Override
    public void run() {
        // This runs off the UI thread; background priority keeps it from competing with the
        // interface.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        setNewsletter(mEmailAddress);
    }

    /**
     * Once the server holds the opt-in flag of the email, that is remembered, so it is not sent
     * again.
     */
    static class NewsletterUpdateListener extends LoggingServiceConsumer {
        private final WFMNewsletterUPMUpdater owner;
        private final String email;

        NewsletterUpdateListener(WFMNewsletterUPMUpdater owner, String email) {
            super("Newsletter flag");
            this.owner = owner;
            this.email = email;
        }

        @Override
        public void onRequestSuccess(String response) {
            // This writes the "E"-prefixed key for this email, which is the key that
            // isNewsletterOptInOnServer reads.
            WFMPreferencesUtils.getInstance(owner.mContext).setNewsletterOptInOnServer(email, true);
        }
    }
}
