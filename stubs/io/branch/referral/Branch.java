package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import javax.annotation.CheckForNull;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the Branch SDK (not served). There is no referral server: a session answers from
 * the link it is given (the builder's data, else the activity's intent data). A Branch long link
 * carries its link data in its own query, so the query parameters become the referring params,
 * with {@code ~referring_link} (the link itself) and {@code +clicked_branch_link} set, as the SDK
 * does for a clicked link. Without a link the params are empty. The callback gets them and no
 * error, on the main thread.
 */
public class Branch {

    private static final Logger LOGGER = LoggerFactory.getLogger(Branch.class);

    private static Branch instance;

    private Branch() {
    }

    /**
     * The context is ignored here, unlike the Branch SDK, which reads the app's Branch key from
     * its manifest and sets itself up from that context.
     */
    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public static InitSessionBuilder sessionBuilder(Activity activity) {
        return new InitSessionBuilder(activity);
    }

    /**
     * Told when a session has started.
     */
    public interface BranchReferralInitListener {
        void onInitFinished(@CheckForNull JSONObject referringParams, @CheckForNull BranchError error);
    }

    public static final class InitSessionBuilder {
        private final Activity activity;
        private BranchReferralInitListener callback;
        private Uri data;

        private InitSessionBuilder(Activity activity) {
            this.activity = activity;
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
            Uri link = data;
            if (link == null && activity != null && activity.getIntent() != null) {
                link = activity.getIntent().getData();
            }
            final JSONObject referringParams = referringParams(link);
            LOGGER.info("Branch session for {}: referring params {}", link, referringParams);
            if (callback != null) {
                final BranchReferralInitListener listener = callback;
                // The error is always null here, unlike the Branch SDK, which passes a BranchError
                // when a session cannot be started, for example when its server cannot be reached.
                new Handler(Looper.getMainLooper()).post(() -> listener.onInitFinished(referringParams, null));
            }
        }

        /** The link data that a clicked link carries in its query; empty without a link. */
        private static JSONObject referringParams(@CheckForNull Uri link) {
            JSONObject params = new JSONObject();
            if (link == null || !link.isHierarchical()) {
                return params;
            }
            try {
                // Split by hand: Uri.getQueryParameter looks for the key encoded
                // ("%24deeplink_path") and would miss a link that writes "$deeplink_path".
                String query = link.getEncodedQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    int equals = pair.indexOf('=');
                    String name = Uri.decode(equals < 0 ? pair : pair.substring(0, equals));
                    if (!name.isEmpty()) {
                        params.put(name, equals < 0 ? "" : Uri.decode(pair.substring(equals + 1)));
                    }
                }
                params.put("~referring_link", link.toString());
                params.put("+clicked_branch_link", true);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return params;
        }

        public void reInit() {
            init();
        }
    }
}
