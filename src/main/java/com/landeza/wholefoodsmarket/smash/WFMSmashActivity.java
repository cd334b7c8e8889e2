/*
 * Base activity for the tabbed web screens, built around a fragment stack of web, native and error
 * fragments. Back presses unwind the stack before leaving the activity, and an error fragment can
 * be pushed over a web page and popped again for a retry. Sign-in failures from the MAP callback
 * only set the two volatile flags through their setters. onResume reads and clears each flag and
 * builds the matching dialog, and onStop dismisses whatever dialog is held in errorDialog.
 * onCreate must run before the metric methods, because it fills the inherited metricsFactory and
 * clickstreamMetricsHelper fields.
 */
package com.landeza.wholefoodsmarket.smash;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.webkit.SslErrorHandler;

import androidx.fragment.app.Fragment;

import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.mobile.mash.constants.WebConstants;
import com.amazon.mobile.mash.navigate.NavigationFailedException;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.WFMErrorFragment;
import com.landeza.wholefoodsmarket.WFMFragmentStack;
import com.landeza.wholefoodsmarket.WFMNativeFragment;
import com.landeza.wholefoodsmarket.WFMTabActivity;
import com.landeza.wholefoodsmarket.authentication.AuthenticationManager;
import com.landeza.wholefoodsmarket.authentication.SignInTask;
import com.landeza.wholefoodsmarket.concurrency.TaskPriority;
import com.landeza.wholefoodsmarket.concurrency.TaskScheduler;
import com.landeza.wholefoodsmarket.dao.PrimeInfoDao;
import com.landeza.wholefoodsmarket.minerva.ClickStreamConstantsKt;
import com.landeza.wholefoodsmarket.tabs.PrimeCodeActivity;
import com.landeza.wholefoodsmarket.tabs.SalesFlyerActivity;
import com.landeza.wholefoodsmarket.util.AndroidUtils;
import com.landeza.wholefoodsmarket.util.ErrorMatcher;
import com.landeza.wholefoodsmarket.util.ErrorReporter;
import com.landeza.wholefoodsmarket.util.NetworkException;
import com.landeza.wholefoodsmarket.util.ProxyAlertDialogBuilder;

import javax.annotation.CheckForNull;
import javax.net.ssl.SSLHandshakeException;

import org.slf4j.Logger;

/**
 * SMASH version of the activity with fragment handling
 */
public abstract class WFMSmashActivity extends WFMTabActivity {

    // The error dialog is kept here, dismissed in onStop and recreated in onResume from the stored flags.
    private Dialog errorDialog;
    /**
     * Set to true in onStart only when a "LoadStart" page view metric is recorded. onStart never
     * resets it to false, so that is left to setLoadStarted.
     */
    private boolean loadStarted = false;
    /**
     * Written through setHasNoNetworkButNotLoggedIn, which the sign-in error callback calls on
     * NETWORK_FAILURE. onResume reads and clears it.
     */
    protected volatile boolean hasNoNetworkButNotLoggedIn;
    /**
     * Written through setWebViewHasCertIssue, which the sign-in error callback calls on a MAP
     * webview SSL error. onResume reads and clears it.
     */
    protected volatile boolean webViewHasCertIssue;

    /**
     * Allows child classes to bypass page with a given cacheId
     * Return 'true' upon success
     */
    public boolean loadNativePage(String cacheId) {
        // The default returns false, meaning no native page was loaded. Subclasses override this
        // to return true when they handle the cacheId.
        return false;
    }

    public abstract void pushUrlOntoStack(String url);

    /**
     * Its value is the route that pageExistsInStack looks for, and the web fragment also uses it
     * as its bookmark.
     */
    public abstract String getHomeRoute();

    protected abstract Logger getLogger();

    /**
     * Must be assigned before onStart and onBackPressed run, because they call it without a null
     * check. pageExistsInStack and peekWfmWebView return false or null when it is unset.
     */
    public WFMFragmentStack stack;
    /**
     * Milliseconds from SystemClock.elapsedRealtime(), reset on every onStart.
     */
    private long loadStartTime;
    /**
     * When false, onStart records no page view clickstream metric.
     */
    protected boolean emitMetrics = true;

    @Override
    public void onBackPressed() {
        try {
            boolean callSuper = true;

            // showErrorView pushes the error fragment over the web fragment that failed. Going
            // back two entries removes both, so the user does not land on the blank web view.
            if (stack.peekFragment() instanceof WFMErrorFragment && stack.canGoBack(2)) {
                // if the error fragment is on top and we can go back beyond the web fragment processing it
                getLogger()
                        .debug("Back Pressed: going back 2 steps (stack size: {}) to pop off WFMErrorFragment and the empty webview underneath it",
                                stack.size());
                stack.goBack(2, false);
                callSuper = false;
            } else if (stack.peekFragment() instanceof WFMSmashWebFragment ||
                       stack.peekFragment() instanceof WFMNativeFragment) {
                // don't pop out of the activity if we can go back a page in the browser
                if (stack.canGoBack()) {
                    getLogger()
                            .debug("Back Pressed: going back 1 step (stack size: {}) to pop off WfmWebFragment",
                                    stack.size());
                    // Only reached when the stack can go back one entry. A web or native fragment
                    // at the bottom falls through to super, which leaves the activity.
                    stack.goBack();
                    callSuper = false;
                }
            }

            // Still true only when neither branch navigated inside the stack.
            if (callSuper) {
                // report back to the starting activity when this one was created at startup
                Intent intent = getIntent();
                // An activity launched with this extra hands RESULT_OK and its own intent back to
                // the caller before it closes.
                if (intent.getBooleanExtra("createdByStartupBool", false)) {
                    setResult(Activity.RESULT_OK, intent);
                }
                super.onBackPressed();
                getLogger().debug("Back Pressed: calling super onBackPressed (stack size: {}, top fragment: {})",
                        stack.size(), stack.peekFragment());
            }
        } catch (NavigationFailedException e) {
            // The checked navigation failure is rethrown unchecked, with the stack size and top
            // fragment in the message for diagnosis.
            throw new RuntimeException(String.format(
                    "failed to navigate back in the stack of size %s with top fragment %s", stack.size(),
                    stack.peekFragment()), e);
        }
    }

    public String getUrlFromIntent() {
        // Returns null when the intent carries no URL extra.
        String showUrl = getIntent().getStringExtra(WebConstants.getWebViewUrlKey());
        return showUrl;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields come from the application singleton. showErrorView and
        // recordMapFailureMetric depend on them, so they work only after onCreate.
        metricsFactory = WFMApplication.wfmInstance.getMetricsFactory();
        clickstreamMetricsHelper = WFMApplication.wfmInstance.getClickstreamMetricsHelper();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // dismiss any current error dialog before possibly showing a new one
        errorDialog = AndroidUtils.dismissIfPresent(errorDialog);

        // Each flag is cleared before its dialog is built, so a given failure shows its dialog on
        // one resume only.
        if (hasNoNetworkButNotLoggedIn) {
            hasNoNetworkButNotLoggedIn = false;
            errorDialog = handleNoNetworkButNotLoggedIn();
        }

        if (webViewHasCertIssue) {
            webViewHasCertIssue = false;
            // The dialog type depends on whether the system WebView has a known certificate issue.
            // Because the cancel listener and handler are null, the dialog cannot be cancelled,
            // and its button finishes the activity unless it opens the Play Store. In the generic
            // case the error is reported under the context "Auth.SignIn.SSL".
            errorDialog = handleWebviewSslError("Auth.SignIn", AndroidUtils.doesSystemWebviewHasCertIssue(this),
                    new SSLHandshakeException("Webview SSL error"), null, null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // remove any dialogs that were present during onStop()
        errorDialog = AndroidUtils.dismissIfPresent(errorDialog);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setLoadStartTime();
        if (emitMetrics) {
            // If the home route is already on the stack, the view counts as "AlreadyLoaded".
            // Otherwise it counts as a fresh "LoadStart" and loadStarted is set.
            if (pageExistsInStack()) {
                recordPageViewClickstreamMetric("AlreadyLoaded");
            } else {
                recordPageViewClickstreamMetric("LoadStart");
                loadStarted = true;
            }
        }
        // An error fragment left on top is popped. This shows the web fragment below it, which
        // showErrorView marked to reload when it starts.
        if (stack.peekFragment() instanceof WFMErrorFragment) {
            removeErrorViewForRetry();
        }
    }

    protected Intent getTabIntent(Class tabActivity) {
        Intent intent = new Intent(this, tabActivity);
        // REORDER_TO_FRONT brings an existing instance of the tab activity to the front rather
        // than stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    /**
     * Opens the Prime code tab for customers with WFM benefits, otherwise the sales flyer tab.
     */
    public void loadFirstTab() {
        // finishAffinity, called after starting the chosen tab, closes this activity and those
        // below it in the same affinity.
        if (PrimeInfoDao.getInstance().getPrimeInfo().getHasWfmBenefits()) {
            Intent intentPrime = new Intent(this, PrimeCodeActivity.class);
            startActivity(intentPrime);
        } else {
            Intent intentWeekly = new Intent(this, SalesFlyerActivity.class);
            startActivity(intentWeekly);
        }
        finishAffinity();
    }

    /**
     * This gets called when the error is displayed, but after the refresh button is tapped.
     */
    public void refreshErrorView(View view) {
        // The View argument is not used. The method always goes back one entry to remove the error
        // fragment.
        removeErrorViewForRetry();
    }

    public void showErrorView(String url) {
        // Marking the web fragment here means that when the error fragment is popped, the web
        // fragment's onStart reloads its page.
        Fragment top = stack.peekFragment();
        // before we go forward to the error view prime the web fragment for reloading when we go back
        if (top instanceof WFMSmashWebFragment) {
            ((WFMSmashWebFragment) top).setShouldReload(true);
        }

        Bundle args = new Bundle();
        ErrorMatcher errorMatcher = new ErrorMatcher(getString(R.string.no_network_page_text));
        // The error fragment gets an empty argument bundle and an ErrorMatcher built from the
        // no-network page text.
        stack.pushFragment(errorMatcher, WFMErrorFragment.class.getName(), args);

        MetricEvent metric = metricsFactory.createMetricEvent("WfmMobileAndroid-release", "ErrorScreenShown");
        metric.addCounter("Count", 1);
        // Besides the total count, one counter is keyed by the failing URL, so failures can be
        // grouped by page.
        metric.addCounter(url, 1);
        metricsFactory.record(metric);
    }

    /**
     * Removes (goes back) from the user the error view in preparation to be pushed into the error view again.
     */
    protected void removeErrorViewForRetry() {
        try {
            // Goes back exactly one entry whatever the top fragment is. Callers invoke it only
            // when the error fragment is on top.
            getLogger().debug("removing top view {}, entire stack: {}", stack.peekFragment().getClass(), stack.size());
            stack.goBack();
            getLogger().debug("top fragment now: {}", stack.peekFragment());
        } catch (NavigationFailedException e) {
            throw new RuntimeException("Failed to refresh error view", e);
        }
    }

    /**
     * Shows a dialog offering to retry signing in when there is no network.
     */
    public Dialog handleNoNetworkButNotLoggedIn() {
        // The shown dialog is returned so that onResume can keep it in errorDialog and onStop can
        // dismiss it. Retry schedules a new interactive sign-in with the application's manager and
        // scheduler. Cancel only dismisses the dialog.
        return new ProxyAlertDialogBuilder(this).setTitle(R.string.error_dialog_no_network_header)
                .setMessage(R.string.error_dialog_no_network_login_body).setCancelable(true)
                .setPositiveButton(R.string.error_dialog_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        startInteractiveSignIn(WFMApplication.wfmInstance.getAuthenticationManager(),
                                WFMApplication.wfmInstance.getTaskScheduler(), getLogger());
                    }
                }).setNegativeButton(R.string.error_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        // nothing
                    }
                }).show();
    }

    public void setHasNoNetworkButNotLoggedIn(boolean hasNoNetwork) {
        // Read and cleared on the next onResume.
        hasNoNetworkButNotLoggedIn = hasNoNetwork;
    }

    public void setWebViewHasCertIssue(boolean webViewCertIssue) {
        // Read and cleared on the next onResume.
        webViewHasCertIssue = webViewCertIssue;
    }

    /**
     * Create a dialog instructing the user to upgrade their webview if it has a known certificate issue, offering
     * the Play Store when available; otherwise report the error and show a generic SSL error dialog.
     */
    @CheckForNull
    public Dialog handleWebviewSslError(final String errorMessage, final boolean shouldDisplayWebviewWarning,
            @CheckForNull final Throwable error, @CheckForNull final
            DialogInterface.OnCancelListener onCancelListener, @CheckForNull final SslErrorHandler handler) {
        if (shouldDisplayWebviewWarning) {
            int messageId = R.string.chrome_webview_outdated_message;
            // A market URI for the Chrome listing. If an app can handle it, the positive button
            // reads "update" and opens the store; otherwise it reads "ok" and cancels or finishes
            // the activity.
            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse("market://details?id=" + "com.android.chrome"));
            final boolean shouldGoToPlayOnOk = AndroidUtils.canHandleIntent(getPackageManager(), intent);
            ProxyAlertDialogBuilder builder =
                    new ProxyAlertDialogBuilder(this).setTitle(R.string.error_dialog_general_header)
                            .setMessage(messageId).setPositiveButton(
                            shouldGoToPlayOnOk ? R.string.update_button : R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialogInterface, final int unused) {
                                    // Each button and cancel handler first checks that the
                                    // activity is still valid and only logs if it is not.
                                    if (AndroidUtils.isActivityValid(WFMSmashActivity.this)) {
                                        if (shouldGoToPlayOnOk) {
                                            startActivity(intent);
                                        } else {
                                            if (onCancelListener != null) {
                                                onCancelListener.onCancel(dialogInterface);
                                            } else {
                                                WFMSmashActivity.this.finish();
                                            }
                                        }
                                    } else {
                                        getLogger().debug(
                                                "Activity no longer valid in Chrome SSL error dialog onPositiveButtonClick.");
                                    }
                                }
                            }).setCancelable(onCancelListener != null);
            if (onCancelListener != null) {
                // A separate Cancel button is added only when the positive button leads to the
                // store. Otherwise the positive button already calls the listener.
                if (shouldGoToPlayOnOk) {
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i) {
                            if (AndroidUtils.isActivityValid(WFMSmashActivity.this)) {
                                onCancelListener.onCancel(dialogInterface);
                            } else {
                                getLogger().debug(
                                        "Activity no longer valid in Chrome SSL error dialog onNegativeButtonClick.");
                            }
                        }
                    });
                }
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialogInterface) {
                        if (AndroidUtils.isActivityValid(WFMSmashActivity.this)) {
                            onCancelListener.onCancel(dialogInterface);
                        } else {
                            getLogger().debug("Activity no longer valid in Chrome SSL error dialog onCancel.");
                        }
                    }
                });
            }

            // Both branches cancel the pending WebView request that raised the SSL error before
            // the dialog is shown, so the page never proceeds.
            if (handler != null) {
                handler.cancel();
            }

            return builder.show();
        } else {
            if (handler != null) {
                handler.cancel();
            }

            // A null error is replaced by a generic SSLHandshakeException, and ".SSL" is appended
            // to the context, so "Auth.SignIn" becomes "Auth.SignIn.SSL".
            new ErrorReporter(this, error == null ? new SSLHandshakeException("SSL error callback") : error,
                    errorMessage + ".SSL").report();

            // The generic dialog has only a Cancel button, which calls the listener if one was
            // given and otherwise finishes the activity.
            return new ProxyAlertDialogBuilder(this).setTitle(R.string.error_dialog_general_header)
                    .setMessage(R.string.webview_ssl_error_message)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i) {
                            if (AndroidUtils.isActivityValid(WFMSmashActivity.this)) {
                                if (onCancelListener != null) {
                                    onCancelListener.onCancel(dialogInterface);
                                } else {
                                    WFMSmashActivity.this.finish();
                                }
                            } else {
                                getLogger()
                                        .debug("Activity no longer valid in generic SSL error dialog onPositiveButtonClick.");
                            }
                        }
                    }).setOnCancelListener(onCancelListener).setCancelable(onCancelListener != null).show();
        }
    }

    public void recordMapFailureMetric(String logContext, String metric) {
        // The event is named after logContext. For example, a network failure records
        // "NetworkFailure" with the BlockingFailureReason "MAP NETWORK_FAILURE code: <errorCode>".
        MetricEvent event = metricsFactory.createMetricEvent("WfmMobileAndroid-release", logContext);
        event.addCounter("Count", 1);
        event.addString("BlockingFailureReason", metric);
        metricsFactory.record(event);
    }

    /**
     * Schedules an interactive sign-in task and handles its success and error results.
     */
    public void startInteractiveSignIn(final AuthenticationManager authenticationManager,
            final TaskScheduler taskScheduler, final Logger LOGGER) {
        final Callback callback = new Callback() {
            @Override
            public void onSuccess(final Bundle result) {
                // When onError forwards to this method, the error bundle is what gets read here,
                // so the account id comes from that bundle.
                final String accountId = result.getString("com.amazon.dcp.sso.property.account.acctId");
                authenticationManager.handleSignIn(accountId, WFMSmashActivity.this);
            }

            @Override
            public void onError(final Bundle errorBundle) {
                // Bundle.getInt returns 0 for a missing key, so absent codes compare as 0.
                final int dcpCode = errorBundle.getInt("com.amazon.dcp.sso.ErrorCode");
                final int errorCode = errorBundle.getInt("errorCode");
                final String errorMessage = errorBundle.getString("com.amazon.dcp.sso.ErrorMessage");
                LOGGER.error("Sign in attempt failed; MAPAccountManager error = {}, AccountManager error = {}; {}",
                        dcpCode, errorCode, errorMessage);

                // ACCOUNT_ALREADY_EXISTS and DEVICE_ALREADY_REGISTERED are treated as successful sign-ins.
                if (dcpCode == MAPAccountManager.RegistrationError.ACCOUNT_ALREADY_EXISTS.value()) {
                    LOGGER.debug("Treating ACCOUNT_ALREADY_EXISTS as success");
                    onSuccess(errorBundle);
                } else if (dcpCode == MAPAccountManager.RegistrationError.DEVICE_ALREADY_REGISTERED.value()) {
                    LOGGER.debug("Treating DEVICE_ALREADY_REGISTERED as success");
                    onSuccess(errorBundle);
                } else if (dcpCode == MAPAccountManager.RegistrationError.REGISTER_FAILED.value() && errorCode == 4) {
                    LOGGER.debug("Customer hit back from login screen");
                } else if (errorBundle.getInt("com.amazon.identity.WebViewSSLErrorCode", -1) >= 0) {
                    String errorString = "MAP webview SSL error";
                    Exception exception = new SSLHandshakeException(errorString);
                    setWebViewHasCertIssue(true);
                    LOGGER.debug("Sign in failed", exception);
                    recordMapFailureMetric("BadChromium", exception.getMessage());
                } else if (dcpCode == MAPAccountManager.RegistrationError.NETWORK_FAILURE.value()) {
                    LOGGER.debug("Customer has no network when trying to show login screen with errorCode: {}",
                            dcpCode);
                    Exception exception = new NetworkException("MAP NETWORK_FAILURE code: " + errorCode);
                    // Sets only the flag. The no-network retry dialog appears on the next
                    // onResume.
                    setHasNoNetworkButNotLoggedIn(true);
                    LOGGER.debug("Sign in failed", exception);
                    recordMapFailureMetric("NetworkFailure", exception.getMessage());
                } else {
                    // For example, dcpCode 7 with errorCode 0 gives "MAP error codes: 7 0" as the
                    // blocking failure reason.
                    final String error = String.format("MAP error codes: %d %d", dcpCode, errorCode);
                    Exception exception = new RuntimeException(error);

                    LOGGER.debug("Sign in failed", exception);
                    recordMapFailureMetric("MapError", exception.getMessage());
                }
            }
        };
        final SignInTask signInTask = new SignInTask(this, authenticationManager, callback);
        // The task is queued at HIGH priority, and the callback above receives its result.
        taskScheduler.schedule(signInTask, TaskPriority.HIGH);
    }

    public boolean pageExistsInStack() {
        // Returns true only when the stack exists and already holds the home route URL.
        if (stack != null) {
            String primaryRoute = getHomeRoute();
            return stack.stackContainsUrl(primaryRoute);
        }
        return false;
    }

    @Override
    protected String getPrimeStatusForMetric() {
        return ClickStreamConstantsKt.getPrimeStatusForMetric();
    }

    public long getLoadStartTime() {
        return loadStartTime;
    }

    public void setLoadStartTime() {
        // elapsedRealtime is monotonic and keeps counting through sleep, so wall-clock changes do
        // not affect load durations.
        this.loadStartTime = SystemClock.elapsedRealtime();
    }

    public void setErrorDialog(Dialog errorDialog) {
        // Lets other code hand over a dialog so that onStop and onResume dismiss it.
        this.errorDialog = errorDialog;
    }

    public boolean isLoadStarted() {
        return loadStarted;
    }

    public void setLoadStarted(boolean loadStarted) {
        this.loadStarted = loadStarted;
    }

    public WFMSmashWebView peekWfmWebView() {
        if (stack != null) {
            // Returns null when the stack has not been assigned.
            return stack.peekWfmWebView();
        } else {
            return null;
        }
    }

}
