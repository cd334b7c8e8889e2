package com.landeza.wholefoodsmarket.applinks;

import android.net.Uri;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.common.base.Strings;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

/**
 * Manages all support logic for Branch.io App Links. This class includes logic to determine if a
 * URI is handled by Branch, and ensuring the Branch framework is called correctly so that all
 * Branch Links are handled properly.
 */
public class BranchManager {
    public static final String LINK_DATA_KEY_DEEPLINK_PATH = "$deeplink_path";
    public static final String LINK_DATA_KEY_REFERRING_LINK = "~referring_link";
    public static final String LINK_DATA_KEY_NON_BRANCH_LINK = "+non_branch_link";

    /**
     * Only hosts in this list count as Branch links. The host must match an entry exactly, so
     * subdomains and other casing are not matched.
     */
    private final String[] WFM_BRANCH_DOMAINS =
            { "landeza.app.link" };

    private static BranchManager instance;
    private MetricsFactory metricsFactory;

    protected BranchManager(final MetricsFactory metricsFactory) {
        this.metricsFactory = metricsFactory;
    }

    /**
     * Singleton getter for class instance - used by the AppLink activity
     * @return Singleton BranchManager instance
     */
    public static BranchManager getInstance() {
        // Lazy and unsynchronized, so two threads racing here could each build an instance. The
        // metrics factory is read from the application on first use only.
        if (instance == null) {
            instance = new BranchManager();
        }
        return instance;
    }

    /** Private constructor for singleton instance */
    private BranchManager() {
        this(WFMApplication.wfmInstance.getMetricsFactory());
    }

    /**
     * Whether or not the input uri is a Branch App Link and should be passed to this class.
     * @param uri The URI to test
     * @return Whether the URI is handled by Branch
     */
    public boolean isBranchLink(Uri uri) {
        if (uri == null) {
            return false;
        }

        // A URI with no host gives a null host, which matches no entry, so the result is false.
        return ArrayUtils.contains(WFM_BRANCH_DOMAINS, uri.getHost());
    }

    /**
     * Called when an AppLink Activity needs to handle a branch link. Calls the Branch SDK in such
     * a way so that the callback fires properly in all cases.
     * @param activity AppLink activity
     * @param forceNewSession If true, will reinitialize the branch session ignoring previous attempts.
     */
    public void handleBranchLink(AppLinkActivity activity, boolean forceNewSession) {
        Branch.BranchReferralInitListener branchListener = (referringParams, error) -> {
            Uri uri = getUriFromBranchLinkData(referringParams, error);
            MetricsHelper.recordCounter(metricsFactory, "HandleBranchLinkData",
                    "Error", uri == null ? 1.0 : 0.0);

            // Called even when uri is null, so handleUri must accept null.
            activity.handleUri(uri);
        };

        if (forceNewSession) {
            // The extra must be set on the intent before reInit so that the Branch SDK starts a
            // fresh session instead of reusing the earlier attempt.
            activity.getIntent().putExtra("branch_force_new_session", true);

            Branch.sessionBuilder(activity).withCallback(branchListener).reInit();
        } else {
            // The intent's data URI is passed explicitly, with a null guard, because getIntent()
            // may return null here.
            Branch.sessionBuilder(activity)
                    .withCallback(branchListener)
                    .withData(activity.getIntent() != null ? activity.getIntent().getData() : null)
                    .init();
        }
    }

    /**
     * Attempts to find the URI that should be handled by an AppLink Activity by pulling out
     * the corresponding data from a Branch.io Callback.
     * @param referringParams Parameters associated with the Branch link
     * @param error Error return by the Branch session builder
     * @return The URI if a suitable one is found, null otherwise
     */
    protected Uri getUriFromBranchLinkData(JSONObject referringParams, BranchError error) {
        Uri link = null;

        if (error == null && referringParams != null) {
            // Lookup order is the deeplink path, then the referring link, then the non-Branch
            // link. The first non-empty value wins. optString returns an empty string for a
            // missing key, which is why every step checks for empty.
            String uri = referringParams.optString(LINK_DATA_KEY_DEEPLINK_PATH);
            if (Strings.isNullOrEmpty(uri)) {
                uri = referringParams.optString(LINK_DATA_KEY_REFERRING_LINK);
            }

            if (Strings.isNullOrEmpty(uri)) {
                uri = referringParams.optString(LINK_DATA_KEY_NON_BRANCH_LINK);
            }

            // If all three keys are missing or empty, or if an error was reported, the method
            // returns null.
            if (!Strings.isNullOrEmpty(uri)) {
                link = Uri.parse(uri);
            }
        }

        return link;
    }
}
