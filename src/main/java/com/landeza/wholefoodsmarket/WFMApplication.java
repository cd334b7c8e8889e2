/*
 * Application subclass that builds and holds the app's shared services. Almost every service is
 * created lazily by a synchronized getter on first call, and that getter pulls its own
 * dependencies through other getters, so one call can build a whole chain: getCachedDataManager
 * reaches getCharlieClient, then getCharlieRESTClient, then getAuthenticationManager and MAP
 * initialization. The constructor creates the Dagger component and publishes the static
 * wfmInstance, and onCreate registers the MASH application. The one-time init() then wires
 * lifecycle callbacks, first-run metrics, MAP, the QR scan code provider and Branch. Sign-in and
 * sign-out hooks switch clickstream foreground metrics and post events on the shared EventBus.
 */
package com.landeza.wholefoodsmarket;

import android.content.Context;
import android.net.SSLCertificateSocketFactory;

import androidx.multidex.MultiDexApplication;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPInit;
import com.amazon.mobile.mash.MASHApplication;
import com.amazon.mobile.mash.MASHApplicationFactory;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.landeza.wholefoodsmarket.authentication.AuthenticationManager;
import com.landeza.wholefoodsmarket.cache.CacheProvider;
import com.landeza.wholefoodsmarket.cache.CacheableContentDao;
import com.landeza.wholefoodsmarket.cache.ForceCacheRefresher;
import com.landeza.wholefoodsmarket.cache.WFMSQLiteHelper;
import com.landeza.wholefoodsmarket.client.CharlieClient;
import com.landeza.wholefoodsmarket.client.CharlieRESTClient;
import com.landeza.wholefoodsmarket.client.GetPrimeInfoTaskMaster;
import com.landeza.wholefoodsmarket.client.mas.ApiClient;
import com.landeza.wholefoodsmarket.client.mas.push.PushNotificationsApi;
import com.landeza.wholefoodsmarket.concurrency.TaskPriority;
import com.landeza.wholefoodsmarket.concurrency.TaskScheduler;
import com.landeza.wholefoodsmarket.dao.PrimeInfoDao;
import com.landeza.wholefoodsmarket.dao.RegisteredKeyDao;
import com.landeza.wholefoodsmarket.datetime.DeviceClockManager;
import com.landeza.wholefoodsmarket.datetime.DeviceClockOffsetDao;
import com.landeza.wholefoodsmarket.dependencyinjection.AppComponent;
import com.landeza.wholefoodsmarket.dependencyinjection.DaggerAppComponent;
import com.landeza.wholefoodsmarket.lifecycle.AppLifecycleHandler;
import com.landeza.wholefoodsmarket.lifecycle.LifecycleDelegate;
import com.landeza.wholefoodsmarket.metrics.AccessTokenProvider;
import com.landeza.wholefoodsmarket.metrics.ClickstreamMetricsHelper;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;
import com.landeza.wholefoodsmarket.metrics.UserSessionBusinessMetricsListener;
import com.landeza.wholefoodsmarket.metrics.UserSessionMetricsListener;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaMetrics;
import com.landeza.wholefoodsmarket.push.PushChannelManager;
import com.landeza.wholefoodsmarket.push.PushNotificationManager;
import com.landeza.wholefoodsmarket.push.bell.AndroidPushNotificationApi;
import com.landeza.wholefoodsmarket.push.fcm.FirebaseAppInitManager;
import com.landeza.wholefoodsmarket.qr.CryptoPrimitives;
import com.landeza.wholefoodsmarket.qr.CryptoProvider;
import com.landeza.wholefoodsmarket.qr.QRScanCodeBuilder;
import com.landeza.wholefoodsmarket.qr.QRScanCodeProvider;
import com.landeza.wholefoodsmarket.qr.asc.AscManager;
import com.landeza.wholefoodsmarket.qr.key.KeyManager;
import com.landeza.wholefoodsmarket.react.ReactNativeExceptionHandler;
import com.landeza.wholefoodsmarket.react.WFMReactEventEmitter;
import com.landeza.wholefoodsmarket.react.WFMReactNativeHost;
import com.landeza.wholefoodsmarket.service.CachedDataManager;
import com.landeza.wholefoodsmarket.store.CustomerStoreManager;
import com.landeza.wholefoodsmarket.time.DefaultTimeInSecondsProvider;
import com.landeza.wholefoodsmarket.time.TimeInSecondsProvider;
import com.landeza.wholefoodsmarket.util.DataStore;
import com.landeza.wholefoodsmarket.util.DeviceIdUtil;
import com.landeza.wholefoodsmarket.util.ForcedAppUpdateUtility;
import com.landeza.wholefoodsmarket.util.WebUpdateHeaderInterpreter;
import com.landeza.wholefoodsmarket.weblab.WeblabManager;

import io.branch.referral.Branch;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main Application instance class.
 */
public class WFMApplication extends MultiDexApplication implements LifecycleDelegate {
// ----------------------------------------------------Instance data---------------------------------------------------------
    public static WFMApplication wfmInstance;
    /**
     * Dagger component created in the constructor; the Minerva and Pinpoint managers come from
     * here, not from the lazy getters below.
     */
    public AppComponent appComponent;

// ----------------------------------------------------Constants-------------------------------------------------------------
    private static final boolean IS_DEBUG = false;
    private static final Logger LOGGER = LoggerFactory.getLogger(WFMApplication.class);
    /**
     * Static, so timers added during init() belong to one "ApplicationInit" timeline, which
     * record(this) then reports.
     */
    private static final MetricsHelper.TimelinedMetrics TIMELINED_METRICS = new MetricsHelper.TimelinedMetrics("ApplicationInit");

// ----------------------------------------------------Utility Data----------------------------------------------------------
    private DeviceIdUtil deviceIdUtil;

// ----------------------------------------------------Managers and Dependencies---------------------------------------------
    private AuthenticationManager authenticationManager;
    private TaskScheduler taskScheduler;
    private MetricsFactory metricFactory;
    private ClickstreamMetricsHelper clickstreamMetricsHelper;
    private EventBus eventBus;
    private CharlieRESTClient charlieRESTClient;
    private CharlieClient charlieClient;
    private CachedDataManager cachedDataManager;
    protected PrimeInfoDao primeInfoDao;
    private ForcedAppUpdateUtility forcedAppUpdateUtility;
    private PushNotificationManager pushNotificationManager;
    private AppLifecycleHandler appLifecycleHandler;
    private FirebaseAppInitManager firebaseAppInitManager;
    private WeblabManager weblabManager;
    private CustomerStoreManager customerStoreManager;
    private FeatureManager featureManager;

    private AccessTokenProvider accessTokenProvider;

    // Listeners
    private UserSessionMetricsListener userSessionMetricsListener;
    private UserSessionBusinessMetricsListener userSessionBusinessMetricsListener;

    // React-Native related items
    private WFMReactNativeHost reactNativeHost;
    private ReactNativeExceptionHandler reactNativeExceptionHandler;
    private WFMReactEventEmitter reactEventEmitter;

    // ASC
    private AscManager ascManager;

    // QR scan code
    private CryptoProvider cryptoProvider;
    private RegisteredKeyDao registeredKeyDao;
    private KeyManager keyManager;
    private DeviceClockManager deviceClockManager;
    private QRScanCodeProvider qrScanCodeProvider;

    // Time
    private TimeInSecondsProvider timeInSecondsProvider;

// --------------------------------------------------------------------------------------------------------------------------

    private boolean isAppInitialized;

    /**
     * Get the application reference.
     *
     * @param context the context
     */
    public static WFMApplication fromContext(Context context) {
        // Throws ClassCastException if the application context is not a WFMApplication.
        return (WFMApplication) context.getApplicationContext();
    }

    /**
     * Constructor. Note this is not necessarily called only once during the app life-cycle
     */
    public WFMApplication() {
        // Every construction creates a new component and repoints wfmInstance, so wfmInstance is
        // always the most recently constructed instance.
        appComponent = DaggerAppComponent.factory().create(this);
        wfmInstance = this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Registers the inner WFMMashApplication as the MASH library's application instance before
        // any other startup work runs.
        MASHApplicationFactory.setInstance(new WFMMashApplication());
        LOGGER.debug("application.onCreate() is called");
    }

    /**
     * Initialize the application.
     */
    public synchronized void init() {
        // The flag is set right after the check while still holding the monitor, so concurrent or
        // repeated calls run the body only once per instance.
        if (isAppInitialized) {
            return;
        }
        isAppInitialized = true;

        LOGGER.debug("application.init() is called");
        TIMELINED_METRICS.addTimer("StaticInitToAppOnCreateStartTime");
        // Lifecycle callbacks are registered first, so activity events after this point reach
        // AppLifecycleHandler and, through it, onAppForegrounded and onAppBackgrounded.
        registerLifecycleHandler(getAppLifecycleHandler());

        // First run is detected by whether the key exists at all, not by its value. Writing it
        // here means the FirstAppStart counter and the AppFirstOpen clickstream metric are
        // recorded only on the first launch that reaches init().
        if(!DataStore.containsPreference("firstAppSession")) {
            DataStore.putBoolean("firstAppSession", true);
            MetricsHelper.recordCounter(getMetricsFactory(), "FirstAppStart", "Count", 1);
            appComponent.getMinervaManager().recordClickStreamMetric("AppFirstOpen", null);
        }

        TIMELINED_METRICS.addTimer("AppOnCreateStartToMAPInitStartTime");
        // The two timers around this call measure the MAP setup step. The authentication manager
        // exists from here on, before InitializationManager and the later getters need it.
        initializeMAP();
        TIMELINED_METRICS.addTimer("MAPInitStartToMAPInitEndTime");
        TIMELINED_METRICS.record(this);

        InitializationManager.initialize(this);

        MetricsHelper.recordOneTimeEvent(getApplicationContext(), "FirstAppStart");

        // This will trigger the recognition token to get set up
        getAscManager().refreshRecognitionToken(null);

        // Sets up the scan code provider (QRScanCodeProvider.getInstance) and the server time it signs
        getQRScanCodeProvider();
        // Building the QR provider first also builds DeviceClockManager, KeyManager and
        // RegisteredKeyDao. The server-time update then schedules work on a clock manager that
        // already exists.
        updateEstimatedServerTime();

        // Branch initialization
        Branch.getAutoInstance(this);
        appComponent.getMinervaManager().recordCounter(WfmMinervaMetrics.AppLaunch);
    }

    //---------------------------Managers and Dependencies----------------------------------------------------------------------

    public synchronized CustomerStoreManager getCustomerStoreManager() {
        if (customerStoreManager == null) {
            // Shares CacheProvider's singleton and the application EventBus with the other
            // managers.
            customerStoreManager = new CustomerStoreManager(CacheProvider.getInstance(), getEventBus());
        }
        return customerStoreManager;
    }

    public synchronized TimeInSecondsProvider getTimeInSecondsProvider() {
        if (timeInSecondsProvider == null) {
            timeInSecondsProvider = new DefaultTimeInSecondsProvider();
        }
        return timeInSecondsProvider;
    }

    public synchronized AppLifecycleHandler getAppLifecycleHandler() {
        if (appLifecycleHandler == null) {
            appLifecycleHandler = new AppLifecycleHandler(this, getEventBus());
        }
        return appLifecycleHandler;
    }

    protected synchronized UserSessionBusinessMetricsListener getUserSessionBusinessMetricsListener() {
        if (userSessionBusinessMetricsListener == null) {
            // Needs the authentication manager, so the first call can trigger MAP initialization.
            userSessionBusinessMetricsListener = new UserSessionBusinessMetricsListener(this, getEventBus(), getAuthenticationManager());
        }
        return userSessionBusinessMetricsListener;
    }

    /**
     * Initialize the Charlie Client and all dependencies
     *
     * @param authenticationManager the authentication manager
     * @return the CharlieClient
     */
    protected CharlieRESTClient initializeCharlieClient(AuthenticationManager authenticationManager, ForcedAppUpdateUtility forcedAppUpdateUtility) {
        SSLSocketFactory certificatePinningSslSocketFactory = initializeCertificatePinningSslSocketFactory();
        // The certificate socket factory is built anew on each call; getCharlieRESTClient calls
        // this only while its cached client is null.
        return new CharlieRESTClient(this, getAuthenticationManager(), certificatePinningSslSocketFactory,
                getMetricsFactory(), getTimeInSecondsProvider(), forcedAppUpdateUtility);
    }

    protected SSLSocketFactory initializeCertificatePinningSslSocketFactory() {
        // The build type from BuildConfig selects the branch. "debug" and "gamma" take the first
        // branch; every other build type takes the second.
        final ImmutableList<String> buildTypesToDisableCertificatePinning = ImmutableList.of("debug", "gamma");
        final SSLSocketFactory sslSocketFactory;
        if (buildTypesToDisableCertificatePinning.contains(BuildConfig.BUILD_TYPE)) {
            LOGGER.debug("Disabling certificate pinning and certificate validation");
            // A session cache size of 0 is passed, as the inline note says, with no handshake
            // cache.
            sslSocketFactory = SSLCertificateSocketFactory.getInsecure(0 /* ssl session cache disabled */, null);
        } else {
            LOGGER.debug("Enabling certificate pinning and certificate validation");
            final TrustManagerFactory certificatePinningTrustManagerFactory;
            try {
                certificatePinningTrustManagerFactory = TrustManagerFactory.getInstance("X509");
                // Passing a null KeyStore makes the factory use the platform's default trust
                // store. The resulting TLSv1.2 context accepts exactly the certificates those
                // default trust managers accept.
                certificatePinningTrustManagerFactory.init((KeyStore) null);
                final SSLContext certificatePinningSslContext = SSLContext.getInstance("TLSv1.2");
                certificatePinningSslContext.init(null, certificatePinningTrustManagerFactory.getTrustManagers(), null);
                sslSocketFactory = certificatePinningSslContext.getSocketFactory();
            } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
                // Checked setup exceptions are rethrown unchecked, so a failure here surfaces as a
                // RuntimeException from whichever getter first builds the REST client.
                throw Throwables.propagate(e);
            }
        }
        return sslSocketFactory;
    }

    /**
     * Initialized the MAP framework on the MAPInit.
     */
    protected synchronized void initializeMAP() {
        // Returns early once a manager exists, including one supplied through
        // setAuthenticationManager, so MAP is initialized at most once per instance.
        if (authenticationManager != null) {
            return;
        }
        // Ensures the metrics factory exists before MAP starts; it is fetched again below for the
        // manager.
        getMetricsFactory();

        LOGGER.debug("Initializing MAP");
        MAPInit.getInstance(this).initialize();
        MAPAccountManager mapAccountManager = new MAPAccountManager(this);

        // The Calendar captured here is the current time at construction, not a live clock.
        authenticationManager = new AuthenticationManager(mapAccountManager, getEventBus(), this, Calendar.getInstance(), getMetricsFactory(), getAccessTokenProvider());
    }

    /**
     * Performed after a sign-in.
     * Also triggers a stop of the App Foreground clickstream metric for the not-signed-in state.
     */
    public void onSignInEvent() {

        // Stored before the events below are posted, so listeners to those events can already read
        // this flag.
        DataStore.putBoolean("retainStoreSelectionConfirmationState", true);

        handleDeviceIdChange();

        // Re-syncs the estimated server time after sign-in on a LOW priority background task.
        updateEstimatedServerTime();

        //Stop not-signed-in app foreground event
        appComponent.getMinervaManager().recordClickStreamMetric("NotSignedInApplicationForeground", "Stop");

        //Start signed-in foreground metric
        getUserSessionBusinessMetricsListener().recordClickstreamForegroundMetrics("Start");

        // DataChangeEvent(true) is posted before SignInEvent, in that order, on the shared bus.
        getEventBus().post(new Events.DataChangeEvent(true));

        getEventBus().post(new Events.SignInEvent());
    }

    /**
     * One time call upon the appropriate Prime | Non-prime determination based on the prime info.
     */
    public void onPrimeStatusDeterminedAfterSignIn() {
        MetricsHelper.recordOneTimeEvent(this, "FirstSignIn");
        // Reads the PrimeInfoDao singleton directly rather than getPrimeInfoDao, so a DAO supplied
        // through setPrimeInfoDao does not affect these metrics. Exactly one of the two prime
        // metrics is recorded per call, each as a one-time event.
        if (PrimeInfoDao.getInstance().getPrimeInfo().getHasWfmBenefits()) {
            MetricsHelper.recordOneTimeEvent(this, "FirstSignInPrime");
        } else {
            MetricsHelper.recordOneTimeEvent(this, "FirstSignInNonPrime");
        }
    }

    /**
     * Performs tracking metrics after a sign out
     */
    public void onSignOutEvent() {
        //Stop signed-in foreground metric
        appComponent.getMinervaManager().recordClickStreamMetric("SignedInApplicationForeground", "Stop");
        //Start not-signed-in foreground metric
        getUserSessionBusinessMetricsListener().recordClickstreamForegroundMetrics("Start");
    }

    private synchronized void handleDeviceIdChange() {
    }

    /**
     * Triggered whenever all activities are backgrounded.
     */
    @Override
    public void onAppBackgrounded() {
        LOGGER.debug("App backgrounded");
    }

    /**
     * Triggered when the app is foregrounded from the background.
     */
    @Override
    public void onAppForegrounded() {
        LOGGER.debug("App foregrounded");
        // Each return to the foreground refreshes all cached data. The first call also builds the
        // CachedDataManager and its whole dependency chain on the calling thread.
        getCachedDataManager().refreshAllData();
    }

    /**
     * Register the application level lifecycle handler and update the register method as needed.
     *
     * @param applicationLifecycleListener the application lifecycle listener
     */
    private void registerLifecycleHandler(AppLifecycleHandler applicationLifecycleListener) {
        LOGGER.debug("Registering app lifecycle handler");
        // The same handler is registered for both activity and component callbacks, so it sees
        // activity transitions as well as configuration and memory callbacks.
        registerActivityLifecycleCallbacks(applicationLifecycleListener);
        registerComponentCallbacks(applicationLifecycleListener);
    }

    /**
     * Get the charlie client.
     *
     * @return the charlie client
     */
    public synchronized CharlieRESTClient getCharlieRESTClient() {
        if (charlieRESTClient == null) {
            // Passes the two managers in. This is the first point at which the REST client's TLS
            // socket factory is created.
            charlieRESTClient = initializeCharlieClient(getAuthenticationManager(), getForcedAppUpdateUtility());
        }
        return charlieRESTClient;
    }

    /**
     * Get the authentication manager.
     *
     * @return the authentication manager
     */
    public synchronized AuthenticationManager getAuthenticationManager() {
        if (authenticationManager == null) {
            // initializeMAP is also synchronized on this instance; the lock is reentrant, so
            // calling it here does not deadlock.
            initializeMAP();
        }
        return authenticationManager;
    }

    /**
     * @return the access token provider
     */
    public synchronized AccessTokenProvider getAccessTokenProvider() {
        if (accessTokenProvider == null) {
            accessTokenProvider = new AccessTokenProvider(this);
        }
        return accessTokenProvider;
    }

    /**
     * Set the authentication manager.
     *
     * @param authenticationManager the authentication manager
     */
    public void setAuthenticationManager(AuthenticationManager authenticationManager) {
        this.authenticationManager = authenticationManager;
    }

    /**
     * Get the task scheduler
     *
     * @return the task scheduler
     */
    public synchronized TaskScheduler getTaskScheduler() {
        if (taskScheduler == null) {
            // A fixed pool of 15 threads; tasks beyond 15 running ones wait in the executor's
            // queue.
            taskScheduler = new TaskScheduler(Executors.newFixedThreadPool(15));
        }
        return taskScheduler;
    }

    /**
     * Returns the metrics factory instance, creating it if it does not already exist.
     *
     * @return the metrics factory
     */
    public synchronized MetricsFactory getMetricsFactory() {
        if (metricFactory == null) {
            metricFactory = new MetricsFactory();
        }
        return metricFactory;
    }

    /**
     * Get the clickstream metric helper
     *
     * @return the click stream metric helper
     */
    public synchronized ClickstreamMetricsHelper getClickstreamMetricsHelper() {
        if (clickstreamMetricsHelper == null) {
            clickstreamMetricsHelper = new ClickstreamMetricsHelper(this, getMetricsFactory());
        }
        return clickstreamMetricsHelper;
    }

    /**
     * Get the eventbus.
     *
     * @return the event bus
     */
    public synchronized EventBus getEventBus() {
        if (eventBus == null) {
            // One bus built with the generated WFMEventBusIndex is shared by every manager created
            // here, so posts from any of them reach all registered subscribers.
            eventBus = EventBus.builder().addIndex(new WFMEventBusIndex()).build();
        }
        return eventBus;
    }

    /**
     * Get the charlie client.
     *
     * @return the charlie client
     */
    protected synchronized CharlieClient getCharlieClient() {
        if (charlieClient == null) {
            // getCharlieRESTClient is called twice but returns the same cached client, so both
            // arguments are the same object.
            charlieClient = new CharlieClient(PrimeInfoDao.getInstance(),
                    new GetPrimeInfoTaskMaster(getCharlieRESTClient()), getTaskScheduler(),
                    getCharlieRESTClient(), getEventBus(), new WebUpdateHeaderInterpreter
                    (getTimeInSecondsProvider()), getCustomerStoreManager(), getKeyManager());
        }
        return charlieClient;
    }

    /**
     * Get the cache data manager
     *
     * @return the cache data manager
     */
    public synchronized CachedDataManager getCachedDataManager() {
        if (cachedDataManager == null) {
            // getContext() returns the static wfmInstance, which is this application when the
            // constructor has run.
            CacheableContentDao cachableContentDao = new CacheableContentDao(WFMSQLiteHelper.getInstance(getContext()), getContext());
            ForceCacheRefresher forceCacheRefresher = new ForceCacheRefresher(getEventBus
                    (), cachableContentDao, getCharlieRESTClient(), getMetricsFactory());
            cachedDataManager = new CachedDataManager(getCharlieClient(), CacheProvider
                    .getInstance(), getPrimeInfoDao(), forceCacheRefresher, getContext(),
                    getMetricsFactory());

        }
        return cachedDataManager;
    }

    /**
     * Returns the Weblab manager.
     *
     * @return The {@link WeblabManager} instance.
     */
    public synchronized WeblabManager getWeblabManager() {
        if (weblabManager == null) {
            weblabManager = new WeblabManager(getContext(), getAuthenticationManager(),
                    getTaskScheduler(), getMetricsFactory(), getEventBus());
        }
        return weblabManager;
    }

    /**
     * Gets the PushNotificationManager, which manages all push-notification specific code.
     *
     * @return The PushNotificationManager instance.
     */
    public synchronized PushNotificationManager getPushNotificationManager() {
        if (pushNotificationManager == null) {
            final ApiClient client = new ApiClient();
            final PushNotificationsApi api = new PushNotificationsApi();
            final AndroidPushNotificationApi androidPushApi = new AndroidPushNotificationApi(api, client);
            // Most collaborators come from this class's getters; Pinpoint and Minerva come from
            // the Dagger component. PushChannelManager and the API wrappers are created only for
            // this manager.
            pushNotificationManager = new PushNotificationManager(androidPushApi, this, getEventBus(),
                    getMetricsFactory(), getAuthenticationManager(), getFeatureManager(), getClickstreamMetricsHelper(), new PushChannelManager(this), appComponent.getPinpointManager(), appComponent.getMinervaManager());
        }
        return pushNotificationManager;
    }

    public synchronized AscManager getAscManager() {
        if (ascManager == null) {
            ascManager = new AscManager(getMetricsFactory(), this, appComponent.getMinervaManager());
        }
        return ascManager;
    }

    public synchronized CryptoProvider getCryptoProvider() {
        if (cryptoProvider == null) {
            cryptoProvider = new CryptoPrimitives(getMetricsFactory());
        }
        return cryptoProvider;
    }

    public synchronized RegisteredKeyDao getRegisteredKeyDao() {
        if (registeredKeyDao == null) {
            // The returned DAO is cached, so later calls neither pass new arguments nor call
            // getInstance again.
            registeredKeyDao = RegisteredKeyDao.getInstance(getEventBus(), this, getCryptoProvider());
        }
        return registeredKeyDao;
    }

    public synchronized DeviceClockManager getDeviceClockManager() {
        if (deviceClockManager == null) {
            deviceClockManager = new DeviceClockManager(getCharlieRESTClient(), getMetricsFactory(),
                    getAuthenticationManager(), DeviceClockOffsetDao.getInstance(), getTimeInSecondsProvider());
        }
        return deviceClockManager;
    }

    public synchronized KeyManager getKeyManager() {
        if (keyManager == null) {
            // Uses the device serial number, with DeviceIdUtil's fallback, as the device
            // identifier.
            keyManager = new KeyManager(getCharlieRESTClient(), getCryptoProvider(), getDeviceSerialNumber(),
                    getRegisteredKeyDao(), getEventBus(), getMetricsFactory());
        }
        return keyManager;
    }

    public synchronized QRScanCodeProvider getQRScanCodeProvider() {
        if (qrScanCodeProvider == null) {
            // Building this provider also builds DeviceClockManager and KeyManager, which both
            // need the Charlie REST client and the authentication manager.
            qrScanCodeProvider = new QRScanCodeProvider(getRegisteredKeyDao(), getDeviceClockManager(),
                    new QRScanCodeBuilder(getCryptoProvider()), getKeyManager(), getMetricsFactory());
        }
        return qrScanCodeProvider;
    }

    /**
     * Corrects the device clock by the server's time, off the UI thread.
     */
    private void updateEstimatedServerTime() {
        // The method reference evaluates getDeviceClockManager() right away on the calling thread,
        // so the clock manager is built before scheduling. Only the update itself runs on the
        // scheduler at LOW priority.
        getTaskScheduler().schedule(getDeviceClockManager()::updateEstimatedServerTime, TaskPriority.LOW);
    }

    public synchronized FirebaseAppInitManager getFirebaseAppInitManager() {
        if (firebaseAppInitManager == null) {
            // Building this also builds the push notification manager and its dependencies.
            firebaseAppInitManager = new FirebaseAppInitManager(getPushNotificationManager(),
                    getTaskScheduler());
        }
        return firebaseAppInitManager;
    }

    /**
     * Gets the FeatureManger instance, which is used for feature checks.
     *
     * @return The FeatureManager instance.
     */
    public synchronized FeatureManager getFeatureManager() {
        if (featureManager == null) {
            // GoogleApiAvailability's shared instance is handed in.
            featureManager = new FeatureManager(this,
                    GoogleApiAvailability.getInstance());
        }
        return featureManager;
    }

    /**
     * Gets the WFMReactNativeHost, which manages React-Native specific code.
     *
     * @return The WFMReactNativeHost instance.
     */
    public synchronized WFMReactNativeHost getReactNativeHost() {
        if (reactNativeHost == null) {
            reactNativeHost = new WFMReactNativeHost(this);
        }
        return reactNativeHost;
    }

    /**
     * Gets the WFMReactEventEmitter, or null if none has been set.
     *
     * @return The {@link WFMReactEventEmitter} instance
     */
    public synchronized WFMReactEventEmitter getReactEventEmitter() {
        // No lazy creation: this returns null until setReactEventEmitter has been called.
        return reactEventEmitter;
    }

    /**
     * Sets the WFMReactEventEmitter.
     *
     * @param reactEventEmitter The {@link WFMReactEventEmitter} instance
     */
    public void setReactEventEmitter(WFMReactEventEmitter reactEventEmitter) {
        this.reactEventEmitter = reactEventEmitter;
    }

    /**
     * Gets the ReactNativeExceptionHandler, creating it if needed.
     *
     * @return The ReactNativeExceptionHandler instance
     */
    public synchronized ReactNativeExceptionHandler getReactNativeExceptionHandler() {
        if (reactNativeExceptionHandler == null) {
            reactNativeExceptionHandler = new ReactNativeExceptionHandler(getMetricsFactory(),
                    getEventBus());
        }
        return reactNativeExceptionHandler;
    }

    /**
     * Gets the application context.
     *
     * @return WFMApplication the instance of this class
     */
    public synchronized static Context getContext() {
        // Static synchronized, so it locks on the class, not on the instance the other getters
        // use. Because the constructor assigns wfmInstance itself, the returned value is whichever
        // instance was built last.
        if (wfmInstance == null) {
            wfmInstance = new WFMApplication();
        }
        return wfmInstance;
    }

    public String getDeviceSerialNumber() {
        // Delegates to DeviceIdUtil, which returns a serial number or its fallback value.
        return getDeviceIdUtil().getDeviceSerialNumberWithFallback();
    }

    public DeviceIdUtil getDeviceIdUtil() {
        if (deviceIdUtil == null) {
            deviceIdUtil = new DeviceIdUtil(this);
        }
        return deviceIdUtil;
    }

    /**
     * Replaces the DAO getPrimeInfoDao returns. Code that calls PrimeInfoDao.getInstance()
     * directly, as in onPrimeStatusDeterminedAfterSignIn, still sees the singleton.
     */
    public void setPrimeInfoDao(final PrimeInfoDao primeInfoDao) {
        this.primeInfoDao = primeInfoDao;
    }

    /**
     * Get the PrimeInfoDao which allows you to access the prime membership information.
     * @return The {@link PrimeInfoDao}
     */
    public synchronized PrimeInfoDao getPrimeInfoDao() {
        // Falls back to the PrimeInfoDao singleton only when no DAO was set.
        if (primeInfoDao == null) {
            //SINGLETON.
            primeInfoDao = PrimeInfoDao.getInstance();
        }
        return primeInfoDao;
    }

    public synchronized ForcedAppUpdateUtility getForcedAppUpdateUtility() {
        if (forcedAppUpdateUtility == null) {
            forcedAppUpdateUtility = new ForcedAppUpdateUtility(this);
        }
        return forcedAppUpdateUtility;
    }

    /**
     * Inner class so that getApplicationContext can return the enclosing application. The MASH
     * settings are fixed values: debug enabled, no URL interception and no custom user agent.
     */
    private final class WFMMashApplication implements MASHApplication {

        @Override
        public boolean isDebugEnabled() {
            return true;
        }

        @Override
        public Context getApplicationContext() {
            return WFMApplication.this;
        }

        @Override
        public boolean shouldInterceptUrls() {
            return false;
        }

        /**
         * This can be used to pass a custom agent string appended to the default WebView user agent string.
         */
        @Override
        public String getAppCustomUserAgent() {
            // Null supplies no custom user agent string.
            return null;
        }
    }
}
