package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import javax.annotation.CheckForNull;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the Branch SDK (not served). There is no referral server, so a session resolves no
 * link: its callback gets empty referring params and no error, on the main thread.
 */
public class Branch {

    private static final Logger LOGGER = LoggerFactory.getLogger(Branch.class);

    private static Branch instance;

    private Branch() {
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public static InitSessionBuilder sessionBuilder(Activity activity) {
        return new InitSessionBuilder();
    }

    /**
     * Told when a session has started.
     */
    public interface BranchReferralInitListener {
        void onInitFinished(@CheckForNull JSONObject referringParams, @CheckForNull BranchError error);
    }

    public static final class InitSessionBuilder {
        private BranchReferralInitListener callback;
        private Uri data;

        private InitSessionBuilder() {
        }

        public InitSessionBuilder withCallback(BranchReferralInitListener callback) {
            this.callback = callback;
            return this;
        }

        public InitSessionBuilder withData(@CheckForNull Uri data) {
            this.data = data;
            return this;
        }

        public void init() {
            LOGGER.info("Branch session for {}: no referral server, no referring link", data);
            if (callback != null) {
                final BranchReferralInitListener listener = callback;
                new Handler(Looper.getMainLooper()).post(() -> listener.onInitFinished(new JSONObject(), null));
            }
        }

        public void reInit() {
            init();
        }
    }
}
