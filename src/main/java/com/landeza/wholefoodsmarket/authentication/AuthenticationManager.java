package com.landeza.wholefoodsmarket.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;

import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.MAPFuture;
import com.amazon.identity.auth.device.api.RegistrationType;
import com.amazon.identity.auth.device.api.SigninOption;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.landeza.wholefoodsmarket.Events;
import com.landeza.wholefoodsmarket.FetchDataOnSignInActivity;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.WelcomeActivity;
import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;
import com.landeza.wholefoodsmarket.metrics.AccessTokenProvider;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;
import com.landeza.wholefoodsmarket.util.AndroidUtils;
import com.landeza.wholefoodsmarket.util.DataStore;
import com.landeza.wholefoodsmarket.util.ErrorReporter;

import java.net.HttpCookie;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.annotation.CheckForNull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthenticationManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(AuthenticationManager.class);

    /*
     * Separator between multiple cookies in a cookie header:
     */
    public static final String COOKIE_SEPARATOR = "; ";

    private static final String SESSION_ID_COOKIE_NAME = "session-id";

    private final Context context;
    private final MAPAccountManager mapAccountManager;
    private final TokenManagement tokenManagement;
    private final CustomerAttributeStore customerAttributeStore;
    private final EventBus eventBus;
    private final Calendar calendar;
    private final MetricsFactory metricsFactory;
    private final AccessTokenProvider accessTokenProvider;

    public AuthenticationManager(MAPAccountManager mapAccountManager,
                                 EventBus eventBus,
                                 Context context,
                                 Calendar calendar,
                                 MetricsFactory metricsFactory,
                                 AccessTokenProvider accessTokenProvider) {
        this(mapAccountManager,
            eventBus,
            context,
            calendar,
            metricsFactory,
            new TokenManagement(context),
            CustomerAttributeStore.getInstance(context),
            accessTokenProvider);
    }

    AuthenticationManager(MAPAccountManager mapAccountManager,
                          EventBus eventBus,
                          Context context,
                          Calendar calendar,
                          MetricsFactory metricsFactory,
                          TokenManagement tokenManagement,
                          CustomerAttributeStore customerAttributeStore,
                          AccessTokenProvider accessTokenProvider) {
        this.mapAccountManager = mapAccountManager;
        this.eventBus = eventBus;
        // Only the application context is stored, so a passed Activity is not kept alive by this
        // long-lived object.
        this.context = context.getApplicationContext();
        this.calendar = calendar;
        this.metricsFactory = metricsFactory;
        this.tokenManagement = tokenManagement;
        this.customerAttributeStore = customerAttributeStore;
        this.accessTokenProvider = accessTokenProvider;

        // Registering here means every instance receives events from construction on, including
        // the sign-out job and foreground events below. Nothing shown ever unregisters it.
        eventBus.register(this);
    }

    public MAPAccountManager getMapAccountManager() {
        return mapAccountManager;
    }

    public boolean isAuthenticated() {
        StrictMode.noteSlowCall("Checking isAuthenticated calls getAccount(), which can be a slow MAP call");

        LOGGER.debug("Checking MAP for active customer session");
        MetricEvent metricEvent = metricsFactory.createMetricEvent("WfmMobileAndroid-release", "MAP");
        metricEvent.startTimer("MAPGetAccountTime");

        try {
            String registeredAccount = getAccount();
            if (registeredAccount == null) {
                LOGGER.debug("No registered account found on this device.");
                return false;
            }
            // The expected account is the directed ID saved at sign-in. If it is absent, any
            // registered MAP account is accepted.
            String expectedAccount = getExpectedAccount();
            boolean isExpectedAccountPresent = !Strings.isNullOrEmpty(expectedAccount);
            // The MAP account must match the last known signed in account, if one is known
            boolean isAccountMatch = Objects.equal(expectedAccount, registeredAccount);
            metricEvent.addCounter("IsAuthenticated_ExpectedAccountPresent", isExpectedAccountPresent ? 1.0 : 0.0);
            metricEvent.addCounter("IsAuthenticated_AccountMismatch", isExpectedAccountPresent && !isAccountMatch ? 1.0 : 0.0);
            if (isExpectedAccountPresent && !isAccountMatch) {
                return false;
            }
        } finally {
            // Runs on every path, including the early returns, so the timer is always stopped and
            // the event recorded.
            metricEvent.stopTimer("MAPGetAccountTime");
            metricsFactory.record(metricEvent);
        }

        return true;
    }

    /**
     * Get auth cookies for given URL. Must not be called from the main thread since the MAP calls block.
     *
     * @param url The root URL for which to fetch cookies.
     */
    @CheckForNull
    public String[] getRawCookies(String url) {
        StrictMode.noteSlowCall("Fetching the cookies might make a network call");

        Preconditions.checkNotNull(url);

        String account = getAccount();
        // The account may be null here when no one is signed in. That null is passed to MAP as is.
        MAPFuture<Bundle> future = tokenManagement.getCookies(account, url, null, null);

        String[] rawCookies = null;
        try {
            // This blocks until MAP answers. All three failure kinds are logged and give null, so
            // callers must handle a null array.
            Bundle cookiesBundle = future.get();
            rawCookies = cookiesBundle.getStringArray("com.amazon.identity.auth.device.api.cookiekeys.all");
        } catch (MAPCallbackErrorException | ExecutionException | InterruptedException e) {
            LOGGER.error("Cookie fetch failed", e);
        }

        return rawCookies;
    }

    @CheckForNull
    public String getCookieHeader(String url) {
        StrictMode.noteSlowCall("Fetching the cookies might make a network call");

        String[] rawCookies = getRawCookies(url);
        if (rawCookies == null) {
            return null;
        }

        // Joins as "a=1; b=2". An empty array gives an empty header rather than null.
        String cookieHeader = Joiner.on(COOKIE_SEPARATOR).join(rawCookies);
        return cookieHeader;
    }

    public List<HttpCookie> getCookies(String url) {
        StrictMode.noteSlowCall("Fetching the cookies might make a network call");

        String[] rawCookies = getRawCookies(url);
        ImmutableList.Builder<HttpCookie> collectionBuilder = ImmutableList.builder();
        if(rawCookies != null) {
            MetricEvent metricEvent = metricsFactory.createMetricEvent("WfmMobileAndroid-release",
                    "AuthManager");
            // This starts at 0.0 and is raised to 1.0 on the first unparsable cookie. It records
            // whether any cookie failed, not how many. Bad cookies are skipped and the rest are
            // still returned.
            metricEvent.addCounter("InvalidAuthCookie", 0.0);
            for (String c : rawCookies) {
                try {
                    collectionBuilder.addAll(HttpCookie.parse(c));
                }
                catch (IllegalArgumentException | NullPointerException e) {
                    metricEvent.addCounter("InvalidAuthCookie", 1.0);
                }
            }
            metricsFactory.record(metricEvent);
        }
        // Never null: the list is empty when the fetch fails or nothing parses.
        return collectionBuilder.build();
    }

    /**
     * @return Session ID of current customer, if available. Otherwise, null.
     */
    @CheckForNull
    public String getSessionId() {
        // The first cookie named "session-id" wins. Duplicate names from other cookie strings are
        // ignored.
        List<HttpCookie> cookies = getCookies("www.amazon.com");
        for (HttpCookie cookie: cookies) {
            if (SESSION_ID_COOKIE_NAME.equals(cookie.getName())) {
                return cookie.getValue();
            }
        }
        return null;
    }

    /**
     *  This method makes slow MAP calls.  Watch for calls from the main thread.
     *
     * @return customer id
     */
    @CheckForNull
    public String getAccount() {
        StrictMode.noteSlowCall("AuthenticationManager.getAccount, slow call to getAccount from MAP");

        String account = mapAccountManager.getAccount();
        // An empty string from MAP is turned into null, so callers only need a null check.
        if (Strings.isNullOrEmpty(account)) {
            account = null;
            LOGGER.debug("No account found, not logged in");
        }

        return account;
    }

    @CheckForNull
    public String getAccessToken() {
        StrictMode.noteSlowCall("AuthenticationManager.getAccessToken, slow call to getAccessToken from MAP");
        String accessToken;
        try {
            accessToken = accessTokenProvider.getAccessToken(mapAccountManager, tokenManagement);
        } catch (Exception e) {
            LOGGER.error("AccessToken fetch failed", e);
            MetricsHelper
                .recordCounter(metricsFactory, "AuthManager",
                                "AccessTokenFetchFailure", 1.0);
            accessToken = null;
        }
        return accessToken;
    }

    /**
     * Grabs first name of currently signed in customer from MAP customer attribute store.
     * If no result, your best bet is to retry again in a bit. Only fails if not currently
     * signed in, When this method returns null, it has already checked MAP's local profile
     * store and tried hitting the server to try to refresh its local store.
     *
     * @return First name of current signed in customer. Null if not currently signed in.
     */
    @CheckForNull
    public String getCustomerFirstName() {
        String customerId = getAccount();
        if (Strings.isNullOrEmpty(customerId)) {
            LOGGER.debug("Not signed in when requesting customer first name - returning null.");
            return null;
        }

        return getCustomerFirstName(customerId);
    }

    /**
     * Grabs first name of customer matching specified customerId from MAP customer attribute store.
     * If no result, your best bet is to retry again in a bit.
     *
     * @param customerId customerId of customer to get first or full name
     * @return First name of current signed in customer, or full name if first name is null
     **/
    @CheckForNull
    public String getCustomerFirstName(String customerId) {
        StrictMode.noteSlowCall("AuthenticationManager.getCustomerFirstName, slow call retrieving name from CustomerAttributeStore");

        // The first name is tried first and the username is the fallback. The full-name variant
        // below uses the reverse order. Both share the CustomerNameFound counter.
        return getCustomerAttributeWithFallback(customerId,
                "com.amazon.dcp.sso.property.firstname",
                "com.amazon.dcp.sso.property.username",
                "FirstNameFound",
                "CustomerNameFound",
                null /* defaultValue if the first name or full name is not found */);
    }

    /**
     * Grabs full name of currently signed in customer from MAP customer attribute store.
     * If no result, your best bet is to retry again in a bit. Only fails if not currently
     * signed in, When this method returns null, it has already checked MAP's local profile
     * store and tried hitting the server to try to refresh its local store.
     *
     * @return Full name of current signed in customer, or first name if that is not available. Null if not currently signed in.
     */
    @CheckForNull
    public String getCustomerFullName() {
        String customerId = getAccount();
        if (Strings.isNullOrEmpty(customerId)) {
            LOGGER.debug("Not signed in when requesting customer full name - returning null");
            return null;
        }

        return getCustomerFullName(customerId);
    }

    /**
     * Grab full name of customer matching specified customerId from MAP customer attribute store.
     * If no result, your best bet is to retry again in a bit. When this method fails, it has
     * already checked MAP's local profile store and tried hitting the server to try to refresh its
     * local store.
     *
     * @param customerId customerId of customer to get full name
     * @return Full name of current signed in customer, or first name if that is not available
     */
    @CheckForNull
    public String getCustomerFullName(String customerId) {
        StrictMode.noteSlowCall("AuthenticationManager.getCustomerFullName, slow call retrieving name from CustomerAttributeStore");

        return getCustomerAttributeWithFallback(customerId,
                "com.amazon.dcp.sso.property.username",
                "com.amazon.dcp.sso.property.firstname",
                "FullNameFound",
                "CustomerNameFound",
                null /* defaultValue if the full name name or first name is not found */);
    }

    /**
     * Grab a customer's attribute from MAP customer attribute store, or fall back to an alternate
     * attribute if desired attribute not found.
     *
     * @param customerId MAP customer ID from getAccount
     * @param desiredAttribute An attribute to attempt to get first
     * @param fallbackAttribute An attribute to fall back on, or null if only attempting desired
     * @param desiredAttributeCounter Metrics counter associated with found/not found for desired attributee
     * @param fallbackAttributeCounter Metrics counter associated with found/not found for fallback attribute
     * @param defaultValue the default value if the attribute is not found
     * @return attribute value if found, otherwise null
     */
    @CheckForNull
    private String getCustomerAttributeWithFallback(String customerId,
                                String desiredAttribute,
                                @CheckForNull String fallbackAttribute,
                                String desiredAttributeCounter,
                                @CheckForNull String fallbackAttributeCounter,
                                @CheckForNull String defaultValue)
    {
        MetricEvent metricEvent = metricsFactory.createMetricEvent("WfmMobileAndroid-release", "MAP");

        boolean foundDesired = false;
        boolean foundFallback = false;
        String customerAttributeValue = null;
        try {
            customerAttributeValue = getCustomerAttributeValue(customerId, desiredAttribute);
            foundDesired = !Strings.isNullOrEmpty(customerAttributeValue);

            if (!foundDesired) {
                if (!Strings.isNullOrEmpty(fallbackAttribute)) {
                    LOGGER.debug("Desired attribute not found; falling back to attribute {}", fallbackAttribute);

                    customerAttributeValue = getCustomerAttributeValue(customerId, fallbackAttribute);
                    foundFallback = !Strings.isNullOrEmpty(customerAttributeValue);
                    // This returns the fallback result even when it is empty or null. The default
                    // value is used only when no fallback attribute was given.
                    return customerAttributeValue;
                }

                return defaultValue;
            }

            LOGGER.debug("Found desired attribute {}", desiredAttribute);
            return customerAttributeValue;
        } catch (MAPCallbackErrorException | ExecutionException | InterruptedException e) {
            LOGGER.error("Exception has occurred getting customer attribute from MAP", e);
        } finally {
            // If a desired attribute is found, both counters record a hit
            if (foundDesired) {
                metricEvent.addCounter(desiredAttributeCounter, 1.0);
                if (!Strings.isNullOrEmpty(fallbackAttributeCounter))
                    metricEvent.addCounter(fallbackAttributeCounter, 1.0);
            }
            // If a fallback attribute is used or a failure to find anything, record events for both attributes
            else {
                // foundDesired is always false in this branch, so this always records 0.0.
                metricEvent.addCounter(desiredAttributeCounter, foundDesired ? 1.0 : 0.0);
                if (!Strings.isNullOrEmpty(fallbackAttributeCounter)) {
                    metricEvent.addCounter(fallbackAttributeCounter, foundFallback ? 1.0 : 0.0);
                }
            }
            metricsFactory.record(metricEvent);
        }

        // Reached only when the MAP lookup failed
        return null;
    }

    /**
     * Gets customer attribute value from MAP for the specified customer attribute.
     * Tries first using MAP's local profile representation, then forces a profile store
     * refresh if not found.
     *
     * @param customerId    MAP customer directed ID
     * @param attribute     the customer attribute to get
     * @return  Customer attribute specified
     * @throws MAPCallbackErrorException MAP operation failed
     * @throws InterruptedException MAP process was interrupted while waiting for operation result
     * @throws ExecutionException MAP operation failed
     */
    @CheckForNull
    String getCustomerAttributeValue(String customerId, String attribute)
            throws MAPCallbackErrorException, InterruptedException, ExecutionException {

        // Each lookup costs at most two MAP round trips: the local store first, then a forced
        // refresh only if the result was empty.
        String value = getMAPCustomerAttribute(customerId, attribute, false);
        if (Strings.isNullOrEmpty(value)) {
            LOGGER.debug("{} not found, force refresh MAP's local database", attribute);

            // If value was not in cache, ask MAP to refresh
            value = getMAPCustomerAttribute(customerId, attribute, true);
        }

        return value;
    }

    @CheckForNull
    private String getMAPCustomerAttribute(String customerId, String attribute, boolean forceRefresh)
            throws MAPCallbackErrorException, InterruptedException, ExecutionException {

        EnumSet<CustomerAttributeStore.GetAttributeOptions> options;

        if (forceRefresh) {
            options = EnumSet.of(CustomerAttributeStore.GetAttributeOptions.ForceRefresh);
        } else {
            options = EnumSet.noneOf(CustomerAttributeStore.GetAttributeOptions.class);
        }

        MAPFuture<Bundle> attributeFuture = customerAttributeStore.getAttribute(customerId, attribute, null, options);
        Bundle bundle = attributeFuture.get();
        // MAP returns the attribute under "value_key". A missing key gives null.
        return bundle.getString("value_key");
    }

    /**
     * Log a customerId out.
     *
     * @param currentActivity Activity used for the restart.
     *                        Maybe null to suppress cookie deletion and restart.
     */
    public void logout(@CheckForNull Activity currentActivity) {
        // Do background cleanup via EventBus

        eventBus.post(new Events.DoSignOutJobEvent());

        // Clear local HTTP cookie cache
        if (currentActivity != null) {
            // Cookie removal and restart run only when an activity is given. The background
            // sign-out job is posted in every case.
            AndroidUtils.removeAllCookies();

            // Restart app to flush out all custId specific data / views / async tasks.
            AndroidUtils.restartApplication(currentActivity);
        }
    }

    /**
     * Grabs customer directed ID of last known signed in customer, without hitting MAP.
     * @return MAP customer attribute or null if no one is known to be logged in
     */
    @CheckForNull
    public String getExpectedAccount() {
        return DataStore.getString("signedInDirectedId");
    }

    /**
     * Sets up intent for FetchDataOnSignInActivity
     * @param directedId  current customer id
     * @param activity  the current activity
     */
    public void handleSignIn(String directedId, Activity activity) {
        MetricEvent metricEvent = metricsFactory.createMetricEvent("AuthManager",
            "SignInHandler");
        metricEvent.startTimer("Time");
        try {
            LOGGER.info("Clearing out any preferences before adding any new ones on sign in");
            // The store is cleared before the new ID is written, so no prior customer's data
            // survives. Reversing these two lines would erase the ID just saved.
            DataStore.clearDataStore();
            DataStore.putString("signedInDirectedId", directedId);

            //Intent to show an interstitial while data is loading
            Intent bootIntent = new Intent();
            bootIntent.setClass(activity, FetchDataOnSignInActivity.class);
            bootIntent.setAction(FetchDataOnSignInActivity.class.getName());
            // Coming from WelcomeActivity, the task is cleared so the user cannot go back to it.
            // From elsewhere, the originating class is passed so the flow can return there.
            if (activity instanceof WelcomeActivity) {
                bootIntent.setFlags(bootIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                bootIntent.setFlags(bootIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);

                //Pass the originating class so the customer can be sent back there
                bootIntent.putExtra("OriginatingParentClass", activity.getClass().getCanonicalName());
            }
            activity.startActivity(bootIntent);
        } finally {
            // This measures the time to launch the interstitial, not the data load itself.
            metricEvent.stopTimer("Time");
            metricsFactory.record(metricEvent);
        }
    }

    /**
     * Lighter/quicker sign in that is not tied to an activity
     * @param directedId  current customer id
     * @param application  the app (used to broadcast completion and download customer details)
     */
    public void handleSignIn(String directedId, WFMApplication application) {
        DataStore.clearDataStore();
        DataStore.putString("signedInDirectedId", directedId);

        // These calls happen in this order: the sign-in event, then the data fetch, then the Prime
        // status callback.
        application.onSignInEvent();
        application.getCachedDataManager().fetchDataOnSignIn();
        application.onPrimeStatusDeterminedAfterSignIn();
    }

    /**
     * Event listener for initiating collection of logout effects in background
     * @param event  the event we are handling
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onDoSignOutJobEvent(Events.DoSignOutJobEvent event) {
        // Copy this while the customerId session is still valid.
        String accessToken = getAccessToken();

        eventBus.post(new Events.SignOutEvent(accessToken));

        eventBus.post(new Events.DataChangeEvent(true));

        // The data store is cleared before deregistering. getAccount is called afterwards but
        // still asks MAP, which has not yet deregistered.
        DataStore.clearDataStore();

        // Clean up MAP
        mapAccountManager.deregisterAccount(getAccount(), null);

        WFMApplication.wfmInstance.onSignOutEvent();
    }

    /**
     * Sets up the parameters for the sign in
     * @return  the parameters
     */
    private Bundle getAuthPortalOptions() {
        // The same value goes into both the OpenID handle and the pageId.
        final String openIDAssocHandle = "amzn_wfm_mobile_us";
        Bundle authPortalOptions = new Bundle();

        authPortalOptions.putString("openid.assoc_handle", openIDAssocHandle);
        authPortalOptions.putString("pageId", openIDAssocHandle);

        return authPortalOptions;
    }

    /**
     * Sets up the sso cookie to be used later
     */
    public void setSsoCookie() {
        new SetSsoCookieTask(metricsFactory, this, "www.amazon.com").execute();
    }

    public void setSsoCookieToWFMDomain(Runnable onCompleteTask) {
        new SetSsoCookieTask(
                metricsFactory,
                this,
                ".amazon.com",
                ".wholefoodsmarket.com",
                onCompleteTask).execute();
    }

    public void register(Activity activity, Callback mapAuthCallback) {
        StrictMode.noteSlowCall("AuthenticationManager.register, RegisterAccountWithUI, user logging in");
        LOGGER.debug("Registering customer on device with MAP");

        final Bundle options = new Bundle();
        options.putSerializable("progressbar_state",
                MAPAccountManager.AuthPortalActivityUIOptions.ProgressBarState.SPINNER_MEDIUM);
        options.putSerializable("progressbar_position",
                MAPAccountManager.AuthPortalActivityUIOptions.ScreenPosition.CENTER_CENTER);
        // Set OpenID params so Amazon can customize the Accounts Pool UI shown for account already attached to device.
        options.putBundle("com.amazon.identity.ap.request.parameters", getAuthPortalOptions());

        mapAccountManager.registerAccountWithUI(activity, SigninOption.WebviewSignin,
                options, mapAuthCallback);
    }

    public void attemptSsoSignIn(final SsoDetails ssoDetails, final SsoRequesterActivity activity) {
        StrictMode.noteSlowCall("AuthenticationManager.attemptSsoSignIn, RegisterAccount, user logging in");

        final MetricEvent metric = metricsFactory.createMetricEvent("WfmMobileAndroid-release",
                "MAP");

        // The current time is read from the injected calendar, so tests can control expiry.
        // Details exactly at their expiration time are treated as expired.
        if (calendar.getTimeInMillis() < ssoDetails.getExpirationEpochMillis()) {
            registerWithSso(ssoDetails, new Callback() {

                @Override
                public void onSuccess(Bundle bundle) {
                    LOGGER.info("SSO bootstrap succeeded");

                    // The metric event built above is never recorded by this method, so these
                    // counters are only written into the event object.
                    metric.addCounter("SsoRegistrationSuccess", 1.0);
                    // This cast requires the SSO requester to be an Activity. Any other
                    // implementation fails here with a ClassCastException.
                    handleSignIn(ssoDetails.getDirectedId(), (Activity) activity);
                    // The flag is set after handleSignIn, which clears the data store. Setting it
                    // earlier would lose it.
                    DataStore.putBoolean("ssoSignInPerformed", true);
                    setSsoCookie();
                }

                @Override
                public void onError(Bundle bundle) {
                    LOGGER.error("SSO bootstrap failed");

                    metric.addCounter("SsoRegistrationSuccess", 0.0);
                    activity.showSsoFailedDialog();
                }
            });
        } else {
            LOGGER.error("SSO bootstrap info has expired");

            metric.addCounter("SsoRegistrationSuccess", 0.0);
            activity.showSsoFailedDialog();
        }
    }

    private void registerWithSso(SsoDetails ssoDetails, Callback callback) {
        StrictMode.noteSlowCall("AuthenticationManager.registerWithSso, RegisterAccount, user logging in");
        LOGGER.debug("Attempting to register SSO account with MAP");

        Bundle options = new Bundle();
        options = ssoDetails.addSsoDetailsToBundle(options);

        mapAccountManager.registerAccount(RegistrationType.WITH_SSO_CODE, options, callback);
    }

    /**
     * Asks MAP for an account that another app signed in on the device; the callback gets the SSO
     * details of it, or the failure.
     */
    public void bootstrapSSO(BootstrapSsoCallback bootstrapSsoCallback) {
        StrictMode.noteSlowCall("AuthenticationManager.bootstrapSSO, slow call to MAP");
        LOGGER.debug("Bootstrapping an SSO account with MAP");
        mapAccountManager.bootstrapSSO(bootstrapSsoCallback);
    }

    public void authenticate(Activity activity, Callback mapAuthCallback) {
        StrictMode.noteSlowCall("AuthenticationManager.authenticate, AuthenticateAccountWithUI, user re-authenticating");
        LOGGER.debug("Authenticating account on device with MAP");

        // OpenID parameters passed as AuthPortal request params
        final Bundle authPortalOptions = getAuthPortalOptions();

        // Build main options, with the OpenID parameters as the AuthPortal request param bundle
        final Bundle options = new Bundle();
        options.putSerializable("progressbar_state",
                MAPAccountManager.AuthPortalActivityUIOptions.ProgressBarState.SPINNER_MEDIUM);
        options.putSerializable("progressbar_position",
                MAPAccountManager.AuthPortalActivityUIOptions.ScreenPosition.CENTER_CENTER);
        options.putBundle("com.amazon.identity.ap.request.parameters", authPortalOptions);

        // Authenticate the current account
        options.putString("com.amazon.dcp.sso.property.account.acctId", getAccount());

        mapAccountManager.authenticateAccountWithUI(activity, SigninOption.WebviewConfirmCredentials,
                options, mapAuthCallback);
    }

    @Subscribe
    public void onForegroundEvent(final Events.ForegroundEvent event) {
        // The async directed-ID check and the SSO cookie step below run independently.
        // isAuthenticated runs synchronously on the event-posting thread and may block.
        WFMApplication.fromContext(context).getTaskScheduler().schedule(
                new GetLoggedInCustomerDirectedIdTask(context, new CancellableCallback<String>() {
                    @Override
                    public void onCancel() {
                        AndroidUtils.dCheck(LOGGER, "GetLoggedInCustomerDirectedIdTask was cancelled");
                    }

                    @Override
                    public void onSuccess(String directedId) {
                        if (directedId != null) {
                            eventBus.post(new Events.AuthenticatedForegroundEvent());
                        } else {
                            LOGGER.debug("Customer was not authenticated during ForegroundEvent");
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        LOGGER.error("Could not determine if customer is logged in", e);

                        new ErrorReporter(context, e, "Auth.Check").report();
                    }

                }, AuthenticationManager.this));

        // Always try to set SSO cookie on Foreground, not just during signIn.
        if (isAuthenticated()) {
            setSsoCookie();
        }
    }

    /**
     * Possible outcomes of a token refresh
     */
    public static enum TokenRefreshResult {
        // If the user was already logged out
        ALREADY_LOGGED_OUT,
        // If the refresh succeeded
        REFRESH_SUCCESS,
        // If the refresh failed
        REFRESH_FAILURE
    }
}
