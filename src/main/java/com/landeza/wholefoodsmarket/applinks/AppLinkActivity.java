package com.landeza.wholefoodsmarket.applinks;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.Events;
import com.landeza.wholefoodsmarket.StartupActivity;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.minerva.ErrorValue;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaManager;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaMetrics;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Entry activity for incoming links. It either forwards to a branch-link handler or routes the
 * path to a tab activity, then finishes itself.
 */
public class AppLinkActivity extends Activity {

    private WFMApplication application;
    private MetricsFactory metricsFactory;
    private WfmMinervaManager minervaManager;
    private Uri pendingUriToHandle = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.application = WFMApplication.wfmInstance;
        // Registers before init() so that an InitWeblabClientSuccessEvent posted during init
        // reaches this activity.
        this.application.getEventBus().register(this);
        this.application.init();
        this.metricsFactory = this.application.getMetricsFactory();
        this.minervaManager = this.application.appComponent.getMinervaManager();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so the intent is re-handled each time the
        // activity returns to the foreground.
        handleIntent(getIntent(), false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept as the activity's intent, so a branch link re-initialised from getIntent() and a
        // later onStart see the new link, not the launch one.
        setIntent(intent);
        handleIntent(intent, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Checked because registration can be missing, and unregistering an unregistered
        // subscriber is not needed.
        if (this.application.getEventBus().isRegistered(this)) {
            this.application.getEventBus().unregister(this);
        }
        super.onDestroy();
    }

    private void handleIntent(Intent intent, boolean isNewIntent) {
        if (intent == null) {
            return;
        }

        Uri uri = intent.getData();
        BranchManager branchManager = BranchManager.getInstance();

        if (branchManager.isBranchLink(uri)) {
            branchManager.handleBranchLink(this, isNewIntent);
        } else {
            handleUri(uri);
        }
    }

    /**
     * POSTING runs this on the thread that posted the event. A link deferred in handleUri() is
     * replayed here once the client exists.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onInitWeblabClientSuccessEvent(Events.InitWeblabClientSuccessEvent event) {
        if (this.pendingUriToHandle != null) {
            handleUri(this.pendingUriToHandle);
        }
    }

    /**
     * While the weblab client is null, only the latest URI is kept; an earlier pending one is
     * overwritten. Once handled, the activity always finishes, whether the link matched or fell
     * back to a normal launch.
     */
    public void handleUri(Uri uri) {
        // defer handling until the weblab client is available
        if (this.application.getWeblabManager().getWeblabClient() == null) {
            this.pendingUriToHandle = uri;
            return;
        }

        // Cleared before handling so a later success event cannot replay the same link.
        this.pendingUriToHandle = null;

        boolean handledLink = handleDeepLinkUri(uri);

        if (handledLink == false) {
            startNormalAppLaunch();
        }

        // Records success only when a tab route matched; the fallback launch counts as failed.
        this.minervaManager.recordError(WfmMinervaMetrics.HandleAppLink, handledLink
                ? ErrorValue.succeeded
                : ErrorValue.failed);

        finish();
    }

    /**
     * Rebuilds the URL with a normalized path and keeps the scheme, host, query and fragment. For
     * example, "/app/x/%252E%252E/list" decodes twice to "/app/x/../list" and becomes "/app/list".
     */
    private static String canonicalizeUrl(String url) {
        Uri uri = Uri.parse(url);

        String path = uri.getPath();

        if (path == null || path.isEmpty()) {
            path = "/";
        }

        // fully decodeURIComponent path
        while (path.contains("%")) {
            // Repeated until no decodable percent sign remains, so double-encoded input is fully
            // decoded before any ".." is collapsed.
            try {
                path = URLDecoder.decode(path, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                break;
            }
        }

        // fully collapse all parent references that follow a subpath
        String canonicalPath = canonicalizePath(path);

        // the path component of the original uri is replaced, all other components are same
        return uri.buildUpon().path(canonicalPath).build().toString();
    }

    /**
     * Collapses "." and ".." segments and drops empty segments. A ".." at the root is ignored, so
     * "/../app" gives "/app". A trailing slash on the input is kept.
     */
    private static String canonicalizePath(String inputPath) {
        String[] pathParts = inputPath.split("/");
        Deque<String> pathQue = new ArrayDeque<String>();

        for (String nextPart : pathParts) {
            // empty and current-directory components are skipped
            if (nextPart.isEmpty() || nextPart.equals(".")) {
                continue;
            }
            if (nextPart.equals("..")) {
                if (!pathQue.isEmpty()) {
                    // previous path component is stripped, allows to
                    // collapse /pathComponent/../
                    pathQue.removeLast();
                }
            }
            else {
                pathQue.addLast(nextPart);
            }
        }


        StringBuilder sb = new StringBuilder();
        for (String pathpart : pathQue) {
            sb.append("/" + pathpart);
        }

        if (inputPath.endsWith("/")) {
            if (!sb.toString().endsWith("/")) {
                // path version retains trailing slash
                sb.append("/");
            }
        }

        // An input made only of slashes or dots gives "/".
        String newPath = (sb.length() > 0) ? sb.toString() : "/";
        return newPath;
    }

    /**
     * Returns true only when an activity was started for the path. Non-hierarchical URIs and
     * unmapped paths return false, and the caller then does a normal launch.
     */
    private boolean handleDeepLinkUri(Uri uri) {
        if (uri == null) {
            return false;
        }

        if (uri.isHierarchical() == false) {
            return false;
        }

        uri = Uri.parse(canonicalizeUrl(uri.toString()));

        String path = uri.getPath();
        if (StringUtils.isEmpty(path)) {
            return false;
        }

        // append query string if present because path is used to identify target activity and route
        if (uri.getQuery() != null) {
            // The query is added to the string used for matching, so routes built from the path,
            // such as receipts, carry the query along.
            path += "?" + uri.getQuery();
        }

        Class activityClass = AppLinkUtils.getActivityForPath(path);
        if (activityClass == null) {
            return false;
        }

        Intent[] intents;

        String route = AppLinkUtils.getRouteForPath(path);

        // there is no route to load, simply launch the activity for the path
        if (route == null) {
            Intent intent = new Intent(this, activityClass);
            AppLinkUtils.addPathToIntent(intent, path);
            // bring an existing instance of the activity to the front
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intents = new Intent[]{intent};
        }
        else {
            // The root intent keeps the tab activity underneath, and the route intent opens on top
            // of it.
            Intent rootActivityIntent = new Intent(this, activityClass);
            Intent routeIntent = AppLinkUtils.addRouteToIntent(new Intent(this, activityClass), path);
            // only launch an activity to handle the route if it isn't already running
            routeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // startActivities launches both as one stack, in array order.
            intents = new Intent[]{rootActivityIntent, routeIntent};
        }

        startActivities(intents);
        AppLinkUtils.recordMetricForPath(path, this.minervaManager);
        return true;
    }

    private void startNormalAppLaunch() {
        Intent navigationIntent = new Intent(this, StartupActivity.class);
        navigationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(navigationIntent);
    }

}
