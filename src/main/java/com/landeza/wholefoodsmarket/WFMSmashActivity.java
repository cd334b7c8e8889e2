/*
 * Base for tab activities whose pages live in a WFMFragmentStack. It pushes WFMErrorFragment for
 * failed pages, pops it again for retry, and skips it on back. onStart records page-load timing
 * and clickstream metrics. Sign-in callbacks only set two volatile flags, and onResume turns each
 * flag into a dialog, so dialogs appear when the activity next resumes. It also builds the
 * SSL-error and no-network dialogs, tracking the latest one in errorDialog so it can be dismissed,
 * and schedules interactive sign-in whose error codes decide which flag or metric is raised.
 * Subclasses supply the home route, logger and pushUrlOntoStack, and assign stack.
 */
package com.landeza.wholefoodsmarket;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.SslErrorHandler;

import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.ihm.android.common.StricterMode;
import com.amazon.mobile.mash.constants.WebConstants;
import com.amazon.mobile.mash.navigate.NavigationFailedException;
import com.landeza.wholefoodsmarket.authentication.AuthenticationManager;
import com.landeza.wholefoodsmarket.authentication.SignInTask;
import com.landeza.wholefoodsmarket.concurrency.TaskPriority;
import com.landeza.wholefoodsmarket.concurrency.TaskScheduler;
import com.landeza.wholefoodsmarket.dao.PrimeInfoDao;
import com.landeza.wholefoodsmarket.metrics.ClickstreamMetricsHelper;
import com.landeza.wholefoodsmarket.tabs.PrimeCodeActivity;
import com.landeza.wholefoodsmarket.tabs.SavingsActivity;
import com.landeza.wholefoodsmarket.util.AndroidUtils;
import com.landeza.wholefoodsmarket.util.ErrorMatcher;
import com.landeza.wholefoodsmarket.util.ErrorReporter;
import com.landeza.wholefoodsmarket.util.NetworkException;
import com.landeza.wholefoodsmarket.util.ProxyAlertDialogBuilder;

import javax.annotation.CheckForNull;
import javax.net.ssl.SSLHandshakeException;

import org.slf4j.Logger;

/**
 * An {@link WFMTabActivity} class for tabs that use SMASH
 */
public abstract class WFMSmashActivity extends WFMTabActivity {

    /**
     * Assigned by subclasses in onCreate; pageExistsInStack and peekWfmWebView tolerate null, the
     * other users dereference it directly.
     */
    protected WFMFragmentStack stack;

    // Set when sign-in fails for lack of network; checked in onResume()
    protected volatile boolean hasNoNetworkButNotLoggedIn;

    // Set when a WebView hits an SSL error; checked in onResume()
    protected volatile boolean webViewHasCertIssue;

    /**
     * Milliseconds from SystemClock.elapsedRealtime(), set by setLoadStartTime.
     */
    private long loadStartTime;

    /**
     * Becomes true when a LoadStart metric is recorded, in onStart or through setLoadStarted.
     */
    private boolean loadStarted = false;

    /**
     * Gates the page-view metrics recorded in onStart.
     */
    protected boolean emitMetrics = true;

    /**
     * Latest dialog shown for an error; onResume and onStop dismiss it and store the return value
     * of dismissIfPresent back.
     */
    private Dialog errorDialog;

    /**
     * The view argument is ignored; the top fragment is popped so the page beneath it shows again.
     */
    public void refreshErrorView(final View view) {
        removeErrorViewForRetry();
    }

    public void showErrorView(final String countString){
        // Flags the web page under the error screen to reload once the error screen is removed.
        Fragment fragment = stack.peekFragment();
        if(fragment instanceof WFMWebFragment){
            ((WFMWebFragment)fragment).setShouldReload(true);
        }

        Bundle bundle = new Bundle();
        ErrorMatcher errorMatcher = new ErrorMatcher(getString(R.string.no_network_page_text));

        // The error fragment gets an empty bundle and an ErrorMatcher built from the no-network
        // page text.
        stack.pushFragment(errorMatcher, WFMErrorFragment.class.getName(), bundle);
        // One event carries two counters of 1.0: the fixed "Count" and one named by countString.
        MetricEvent metricEvent = metricsFactory.createMetricEvent("WfmMobileAndroid-release", "ErrorScreenShown");
        metricEvent.addCounter("Count", 1.0);
        metricEvent.addCounter(countString, 1.0);
        metricsFactory.record(metricEvent);
    }

    @Override
    public void onBackPressed() {
        try {
            // Two steps are taken only when the stack can go back two, dropping the error screen
            // and the page that failed beneath it.
            if (stack.peekFragment() instanceof WFMErrorFragment && stack.canGoBack(2)) {

                // When displaying an error screen we want to ignore the appearance of the previous screen in the back stack
                // So that when they press "back" they don't see an empty screen followed by the error page.
                // In order to do this we move back 2 fragments in the stack, permanently removing the page that errored
                // And going back to the one BEFORE it.
                getLogger().debug("Back Pressed: going back 2 steps (stack size: {}) to pop off WFMErrorFragment and the empty webview underneath it", stack.size());
                stack.goBack(2, false);
            } else if (stack.peekFragment() instanceof WFMWebFragment
                    || stack.peekFragment() instanceof WFMNativeFragment) {
                // At the bottom of the stack, back falls through to the platform behaviour, which
                // leaves the activity.
                if (stack.canGoBack()) {
                    getLogger().debug("Back Pressed: going back 1 step (stack size: {}) to pop off WfmWebFragment", stack.size());
                    stack.goBack();
                } else {
                    final Intent intent = getIntent();
                    // When launched with createdByStartupBool set, the launching intent is handed
                    // back with RESULT_OK before the activity closes.
                    if (intent.getBooleanExtra("createdByStartupBool", false)) {
                        setResult(RESULT_OK, intent);
                    }
                    super.onBackPressed();
                    getLogger().debug("Back Pressed: calling super onBackPressed (stack size: {}, top fragment: {})", stack.size(), stack.peekFragment());
                }
            } else {
                // Any other top fragment, including an error screen without two pages below it,
                // leaves the activity.
                final Intent intent = getIntent();
                if (intent.getBooleanExtra("createdByStartupBool", false)) {
                    setResult(RESULT_OK, intent);
                }
                super.onBackPressed();
                getLogger().debug("Back Pressed: calling super onBackPressed (stack size: {}, top fragment: {})", stack.size(), stack.peekFragment());
            }
        } catch (NavigationFailedException e) {
            // Navigation failures are rethrown unchecked, with the stack size and top fragment in
            // the message.
            throw new RuntimeException(String.format("failed to navigate back in the stack of size %s with top fragment %s", stack.size(), stack.peekFragment()), e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The timer restarts on every start; SMASHTabbedActivity.onResume may restart it again.
        setLoadStartTime();

        if (emitMetrics) {
            // Example: returning to a tab whose home route is already stacked records
            // AlreadyLoaded and leaves loadStarted unchanged.
            if (pageExistsInStack()) {
                recordPageViewClickstreamMetric("AlreadyLoaded");
            } else {
                recordPageViewClickstreamMetric("LoadStart");
                loadStarted = true;
            }
        }

        // An error screen left from the last visit is popped on start, so the page beneath,
        // flagged to reload by showErrorView, is tried again.
        if (stack.peekFragment() instanceof WFMErrorFragment) {
            removeErrorViewForRetry();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both fields are set right after super.onCreate; subclass onCreate code such as
        // SMASHTabbedActivity's reads them after calling super.
        metricsFactory = WFMApplication.wfmInstance.getMetricsFactory();
        clickstreamMetricsHelper = WFMApplication.wfmInstance.getClickstreamMetricsHelper();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any earlier dialog is dismissed first so dialogs do not pile up.
        errorDialog = AndroidUtils.dismissIfPresent(errorDialog);
        // Each flag is cleared before its dialog is shown, so a dialog appears once per flag; if
        // both are set, the SSL dialog replaces the reference to the network one.
        if (hasNoNetworkButNotLoggedIn) {
            hasNoNetworkButNotLoggedIn = false;
            errorDialog = handleNoNetworkButNotLoggedIn();
        }
        if (webViewHasCertIssue) {
            webViewHasCertIssue = false;
            // No listener or handler is passed, so the SSL dialog is not cancelable and its
            // buttons finish the activity when nothing else applies.
            errorDialog = handleWebviewSslError("Auth.SignIn", AndroidUtils.doesSystemWebviewHasCertIssue(this),
                    new SSLHandshakeException("Webview SSL error"), null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        errorDialog = AndroidUtils.dismissIfPresent(errorDialog);
    }

    protected abstract String getHomeRoute();

    /**
     * REORDER_TO_FRONT brings an existing instance of the tab forward instead of stacking a new
     * one.
     */
    protected Intent getTabIntent(final Class tabClass){
        final Intent intent = new Intent(this, tabClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    protected abstract Logger getLogger();

    public void loadFirstTab() {
        Intent intent;
        // Users with the WFM benefit flag land on PrimeCodeActivity, others on SavingsActivity.
        boolean primeUser = PrimeInfoDao.getInstance().getPrimeInfo().getHasWfmBenefits();
        if (primeUser) {
            intent = new Intent(this, PrimeCodeActivity.class);
        } else {
            intent = new Intent(this, SavingsActivity.class);
        }
        startActivity(intent);
        // finishAffinity closes this activity and those below it with the same affinity, so the
        // chosen tab starts fresh.
        finishAffinity();
    }

    /**
     * Default declines every URL; subclasses may override to handle a page natively.
     */
    public boolean loadNativePage(String targetUrl) {
        return false;
    }

    public String getUrlFromIntent() {
        // Returns null when the intent has no extra under the WebConstants URL key.
        return this.getIntent().getStringExtra(WebConstants.getWebViewUrlKey());
    }

    /**
     * Called from sign-in callbacks; the dialog follows at the next onResume.
     */
    public void setHasNoNetworkButNotLoggedIn(boolean hasNoNetworkButNotLogged) {
        this.hasNoNetworkButNotLoggedIn = hasNoNetworkButNotLogged;
    }

    public void setWebViewHasCertIssue(boolean webViewHasSslError) {
        this.webViewHasCertIssue = webViewHasSslError;
    }

    /**
     * Display warning dialog to user if webview fails due to certificate issue. The message displayed in
     * the warning dialog depends on the state of the webview/chromium version on user's setup.
     *
     * @param metricsPageName The page name for metrics to record
     * @param doesSystemWebviewHasCertIssue True if the webview/chromium version on user's setup meets the conditions
     *                                for the outdated-webview error case
     * @param sslException SSL Handshake error
     * @param onCancelListener Optional custom cancel listener to execute additional behavior when a user cancels the dialog
     * @param sslErrorHandler Optional SslErrorHandler
     * @return Warning dialog that is displayed to the user
     */
    @CheckForNull
    public Dialog handleWebviewSslError(final String metricsPageName, boolean doesSystemWebviewHasCertIssue,
                                        @CheckForNull final Throwable sslException,
                                        @CheckForNull final DialogInterface.OnCancelListener onCancelListener,
                                        @CheckForNull final SslErrorHandler sslErrorHandler) {
        // This code runs from the main thread.
        StricterMode.expectMainThread();

        // Outdated-WebView case: canChromeFallBack is true only above API 23, and then the message
        // and store link point to the browser package instead of the system WebView package.
        if (doesSystemWebviewHasCertIssue) {
            final boolean canChromeFallBack = Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
            final int dialogMessage = canChromeFallBack ? R.string.chrome_webview_outdated_message
                    : R.string.system_webview_outdated_message;
            final String storeUrl = canChromeFallBack ? "market://details?id=com.android.chrome"
                    : "market://details?id=com.google.android.webview";
            final Intent launchPlayStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
            // Whether any app can open the store link decides both the positive button label and
            // its action.
            final boolean playStoreAvailable = AndroidUtils.canHandleIntent(getPackageManager(),
                    launchPlayStoreIntent);

            final ProxyAlertDialogBuilder builder = new ProxyAlertDialogBuilder(this)
                    .setTitle(R.string.error_dialog_general_header)
                    .setMessage(dialogMessage)
                    .setPositiveButton(playStoreAvailable ? R.string.update_button : R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    // The activity may have finished while the dialog was up, so
                                    // each handler checks it first.
                                    if (!AndroidUtils.isActivityValid(WFMSmashActivity.this)) {
                                        getLogger().debug("Activity no longer valid in Chrome SSL error dialog onPositiveButtonClick.");
                                        return;
                                    }
                                    // Positive button order: open the store if possible, else the
                                    // caller's cancel listener, else finish the activity.
                                    if (playStoreAvailable) {
                                        startActivity(launchPlayStoreIntent);
                                    } else if (onCancelListener != null) {
                                        onCancelListener.onCancel(dialog);
                                    } else {
                                        finish();
                                    }
                                }
                            })
                    .setCancelable(onCancelListener != null);

            // A separate cancel button is added only when the positive button opens the store;
            // otherwise the positive button already calls the listener.
            if (onCancelListener != null) {
                if (playStoreAvailable) {
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            if (!AndroidUtils.isActivityValid(WFMSmashActivity.this)) {
                                getLogger().debug("Activity no longer valid in Chrome SSL error dialog onNegativeButtonClick.");
                                return;
                            }
                            onCancelListener.onCancel(dialog);
                        }
                    });
                }
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        if (!AndroidUtils.isActivityValid(WFMSmashActivity.this)) {
                            getLogger().debug("Activity no longer valid in Chrome SSL error dialog onCancel.");
                            return;
                        }
                        onCancelListener.onCancel(dialog);
                    }
                });
            }
            // The pending request is cancelled in both branches rather than proceeding past the
            // SSL error.
            if (sslErrorHandler != null) {
                sslErrorHandler.cancel();
            }

            final Dialog dialog = builder.show();
            return dialog;
        } else {
            // Cancel the request rather than proceed past the SSL error.
            if (sslErrorHandler != null) {
                sslErrorHandler.cancel();
            }

            // The reported SSL error didn't look like something Chromium might be causing

            final Throwable exception = sslException != null ? sslException
                    : new SSLHandshakeException("SSL error callback");
            // Reported under the page name plus ".SSL", for example "Auth.SignIn.SSL" when called
            // from onResume.
            new ErrorReporter(this, exception, String.format("%s.SSL", metricsPageName)).report();
            // Generic SSL dialog: its single cancel button calls the listener, or finishes the
            // activity when there is none.
            final Dialog dialog = new ProxyAlertDialogBuilder(this)
                    .setTitle(R.string.error_dialog_general_header)
                    .setMessage(R.string.webview_ssl_error_message)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            if (!AndroidUtils.isActivityValid(WFMSmashActivity.this)) {
                                getLogger().debug("Activity no longer valid in generic SSL error dialog onPositiveButtonClick.");
                                return;
                            }
                            if (onCancelListener != null) {
                                onCancelListener.onCancel(dialog);
                            } else {
                                finish();
                            }
                        }
                    })
                    .setOnCancelListener(onCancelListener)
                    .setCancelable(onCancelListener != null)
                    .show();
            return dialog;
        }
    }

    /**
     * Pops one fragment whatever its type; onStart calls it only when the top is a
     * WFMErrorFragment.
     */
    protected void removeErrorViewForRetry() {
        try {
            getLogger().debug("removing top view {}, entire stack: {}", stack.peekFragment().getClass(), stack.size());
            stack.goBack();
            getLogger().debug("top fragment now: {}", stack.peekFragment());
        } catch (NavigationFailedException e) {
            throw new RuntimeException("Failed to refresh error view", e);
        }
    }

    /**
     * Display error dialog to the user when there is no Internet connectivity.
     * @return Error dialog that is displayed to the user
     */
    public Dialog handleNoNetworkButNotLoggedIn() {
        // Retry restarts interactive sign-in; cancel only dismisses. The dialog is returned so
        // onResume can store and later dismiss it.
        return new ProxyAlertDialogBuilder(this)
                .setTitle(R.string.error_dialog_no_network_header)
                .setMessage(R.string.error_dialog_no_network_login_body)
                .setCancelable(true)
                .setPositiveButton(R.string.error_dialog_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        startInteractiveSignIn(WFMApplication.wfmInstance.getAuthenticationManager(),
                                WFMApplication.wfmInstance.getTaskScheduler(),
                                getLogger());
                    }
                })
                .setNegativeButton(R.string.error_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Do nothing.
                    }
                })
                .show();
    }

    /**
     * Bring the Login activity and then schedule the SignInTask
     *
     * @param authenticationManager Authentication manager
     * @param taskScheduler Task Scheduler
     * @param logger Logger for sign-in results
     */
    public void startInteractiveSignIn(final AuthenticationManager authenticationManager,
                                             final TaskScheduler taskScheduler,
                                             final Logger logger) {
        // The callback turns each outcome into sign-in handling, a flag for onResume or a failure
        // metric.
        final SignInTask task = new SignInTask(WFMSmashActivity.this, authenticationManager,
                new com.amazon.identity.auth.device.api.Callback() {
                    @Override
                    public void onSuccess(final Bundle result) {
                        // On the two success-like errors below, this reads the error bundle, so
                        // directedId is whatever that bundle holds under this key.
                        final String directedId = result.getString("com.amazon.dcp.sso.property.account.acctId");
                        logger.debug("Sign in attempt success; directedId = {}", directedId);
                        authenticationManager.handleSignIn(directedId, WFMSmashActivity.this);
                    }

                    @Override
                    public void onError(final Bundle errorBundle) {
                        // Bundle.getInt returns 0 for a missing key, so an absent code compares as
                        // 0.
                        final int MAPError = errorBundle.getInt("com.amazon.dcp.sso.ErrorCode");
                        final int AMError = errorBundle.getInt("errorCode");
                        final String errorMessage = errorBundle.getString("com.amazon.dcp.sso.ErrorMessage");
                        logger.error("Sign in attempt failed; MAPAccountManager error = {}, AccountManager error = {}; {}", MAPError, AMError, errorMessage);
                        if (MAPError == MAPAccountManager.RegistrationError.ACCOUNT_ALREADY_EXISTS.value())
                        {
                            logger.debug("Treating ACCOUNT_ALREADY_EXISTS as success");
                            this.onSuccess(errorBundle);
                        } else if (MAPError == MAPAccountManager.RegistrationError.DEVICE_ALREADY_REGISTERED.value()) {
                            logger.debug("Treating DEVICE_ALREADY_REGISTERED as success");
                            this.onSuccess(errorBundle);
                        } else if (MAPError == MAPAccountManager.RegistrationError.REGISTER_FAILED.value()
                                && AMError == 4){
                            // REGISTER_FAILED with AccountManager code 4 means the customer
                            // backed out of the login screen.
                            logger.debug("Customer hit back from login screen");
                        } else {
                            // Let any custom posters (of metrics and/or errors) know if MAP had to handle an SSL error
                            final int htmlSslError = errorBundle.getInt("com.amazon.identity.WebViewSSLErrorCode", -1);
                            // The default is -1, so any value of 0 or more means the bundle
                            // carries an SSL code; this check precedes NETWORK_FAILURE, so a
                            // failure with both is treated as SSL.
                            if (htmlSslError >= 0) {
                                final Exception ex = new SSLHandshakeException("MAP webview SSL error");
                                // The cert-issue dialog is shown by onResume, not from inside this
                                // callback.
                                setWebViewHasCertIssue(true);
                                logger.debug("Sign in failed", ex);
                                recordMapFailureMetric("BadChromium", ex.getMessage());
                            }
                            // Let any custom posters (of metrics and/or errors) know if MAP had a pure Internet connectivity problem
                            else if(MAPError == MAPAccountManager.RegistrationError.NETWORK_FAILURE.value()) {
                                logger.debug("Customer has no network when trying to show login screen with errorCode: {}", MAPError);
                                // The message carries the AccountManager code, not the MAP code
                                // that matched.
                                final Exception ex = new NetworkException("MAP NETWORK_FAILURE code: " + AMError);
                                setHasNoNetworkButNotLoggedIn(true);
                                logger.debug("Sign in failed", ex);
                                recordMapFailureMetric("NetworkFailure", ex.getMessage());
                            } else {
                                // Any other failure records a MapError metric holding both codes.
                                final Exception ex = new RuntimeException(String.format("MAP error codes: %d %d",
                                        MAPError, AMError));
                                logger.debug("Sign in failed", ex);
                                recordMapFailureMetric("MapError", ex.getMessage());
                            }
                        }
                    }
                });

        // Schedule a login task.
        taskScheduler.schedule(task, TaskPriority.HIGH);
    }

    public boolean pageExistsInStack(){
        if(stack != null){
            // True once the home route's URL is in the stack; false before a subclass assigns
            // stack.
            return stack.stackContainsUrl(getHomeRoute());
        }
        return false;
    }

    public void recordMapFailureMetric(final String metricName, final String metricReasonString) {
        // Same event group as the error-screen metric; records Count 1.0 and the exception message
        // as BlockingFailureReason.
        final MetricEvent blockingFailureEvent = metricsFactory.createMetricEvent("WfmMobileAndroid-release", metricName);
        blockingFailureEvent.addCounter("Count", 1.0);
        blockingFailureEvent.addString("BlockingFailureReason", metricReasonString);

        metricsFactory.record(blockingFailureEvent);
    }

    @Override
    protected String getPrimeStatusForMetric(){
        return ClickstreamMetricsHelper.getPrimeStatusForMetric();
    }

    public long getLoadStartTime() {
        return loadStartTime;
    }

    // Use SystemClock.elapsedRealtime() for time measurements
    // SystemClock.elapsedRealtime() counts time since boot including deep sleep, as opposed to SystemClock.uptimeMillis()
    public void setLoadStartTime() {
        this.loadStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Lets other code register its dialog so onResume and onStop dismiss it.
     */
    public void setErrorDialog(Dialog errorDialog) {
        this.errorDialog = errorDialog;
    }

    public boolean isLoadStarted() {
        return loadStarted;
    }

    public void setLoadStarted(boolean loadStarted) {
        this.loadStarted = loadStarted;
    }

    public WFMWebView peekWfmWebView() {
        // Null when stack has not been assigned yet.
        if (stack != null) {
            return stack.peekWfmWebView();
        }

        return null;
    }

    // Implemented by subclasses to push a URL onto their fragment stack
    public abstract void pushUrlOntoStack(String url);
}
