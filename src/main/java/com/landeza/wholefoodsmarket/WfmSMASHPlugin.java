/*
 * Dispatches calls from the web view to native handlers. initialize builds an immutable table from
 * action names to SmashAction objects, each constructed once with the collaborators it needs.
 * execute looks up the requested name and hands the JSON arguments and the callback to that
 * handler. Collaborators come either from the injecting constructor or, in the no-arg constructor,
 * from the application singleton and shared instances. The table exists only after initialize, so
 * execute depends on initialize having run first.
 */
package com.landeza.wholefoodsmarket;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.amazon.mobile.mash.api.MASHCordovaPlugin;
import com.google.common.collect.ImmutableMap;
import com.landeza.wholefoodsmarket.authentication.AuthenticationManager;
import com.landeza.wholefoodsmarket.client.CharlieClient;
import com.landeza.wholefoodsmarket.concurrency.TaskScheduler;
import com.landeza.wholefoodsmarket.dao.PrimeInfoDao;
import com.landeza.wholefoodsmarket.metrics.ClickstreamMetricsHelper;
import com.landeza.wholefoodsmarket.react.WFMReactArguments;
import com.landeza.wholefoodsmarket.smashactions.AddShoppingItem;
import com.landeza.wholefoodsmarket.smashactions.CustomerHasPrimeBenefits;
import com.landeza.wholefoodsmarket.smashactions.DismissWelcomeScreen;
import com.landeza.wholefoodsmarket.smashactions.ForcePreparePrimeCode;
import com.landeza.wholefoodsmarket.smashactions.ForceTemporaryPrime;
import com.landeza.wholefoodsmarket.smashactions.GetAmazonDeviceId;
import com.landeza.wholefoodsmarket.smashactions.GetAppVersion;
import com.landeza.wholefoodsmarket.smashactions.GetCustomer;
import com.landeza.wholefoodsmarket.smashactions.GetCustomerNameForSso;
import com.landeza.wholefoodsmarket.smashactions.GetLocalPrefsValue;
import com.landeza.wholefoodsmarket.smashactions.GetNativeUrlPrefix;
import com.landeza.wholefoodsmarket.smashactions.GetQRScanCode;
import com.landeza.wholefoodsmarket.smashactions.GetSelectedStore;
import com.landeza.wholefoodsmarket.smashactions.GetUQRInfo;
import com.landeza.wholefoodsmarket.smashactions.IsCustomerAuthenticated;
import com.landeza.wholefoodsmarket.smashactions.IsDirectShipEnabled;
import com.landeza.wholefoodsmarket.smashactions.IsPushNotificationsEnabled;
import com.landeza.wholefoodsmarket.smashactions.IsShoppingListEnabled;
import com.landeza.wholefoodsmarket.smashactions.LoadUrl;
import com.landeza.wholefoodsmarket.smashactions.LogClickstreamMetric;
import com.landeza.wholefoodsmarket.smashactions.LogMetricCount;
import com.landeza.wholefoodsmarket.smashactions.LogMetricTimer;
import com.landeza.wholefoodsmarket.smashactions.OpenUQRBottomSheet;
import com.landeza.wholefoodsmarket.smashactions.SetLocalPrefsValue;
import com.landeza.wholefoodsmarket.smashactions.SetSelectedStore;
import com.landeza.wholefoodsmarket.smashactions.ShowAlert;
import com.landeza.wholefoodsmarket.smashactions.ShowStoreSelector;
import com.landeza.wholefoodsmarket.smashactions.SignIn;
import com.landeza.wholefoodsmarket.smashactions.SignOut;
import com.landeza.wholefoodsmarket.smashactions.SmashAction;
import com.landeza.wholefoodsmarket.store.CustomerStoreManager;
import com.landeza.wholefoodsmarket.time.DefaultTimeInSecondsProvider;
import com.landeza.wholefoodsmarket.time.TimeInSecondsProvider;
import com.landeza.wholefoodsmarket.util.DeviceIdUtil;
import com.landeza.wholefoodsmarket.util.firsttimeux.FirstTimeUXManager;

import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cordova plugin with a single entry point, execute, which routes each action name to the
 * SmashAction registered for it in the table built by initialize.
 */
public class WfmSMASHPlugin extends MASHCordovaPlugin {
    
    /**
     * Used only to log that initialize ran.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(WfmSMASHPlugin.class);
    
    /**
     * Maps action name to handler and is built in initialize as an immutable map; it stays null
     * until initialize runs, which is why execute relies on initialize coming first.
     */
    private Map<String, SmashAction> smashActions;

    /**
     * Most of these collaborators are stored here only so initialize can pass them to action
     * constructors; execute reads none of them.
     */
    private WFMApplication application;
    private AuthenticationManager authenticationManager;
    private TaskScheduler taskScheduler;
    private MetricsFactory metricsFactory;
    private ClickstreamMetricsHelper clickstreamMetricsHelper;
    private PrimeInfoDao primeInfoDao;
    private CharlieClient charlieClient;
    /**
     * Time source passed to ForcePreparePrimeCode and ForceTemporaryPrime; the no-arg constructor
     * uses DefaultTimeInSecondsProvider, while the injecting constructor lets another provider be
     * supplied.
     */
    private TimeInSecondsProvider timeInSecondsProvider;
    /**
     * The no-arg constructor creates a fresh instance per plugin; it is passed only to
     * AddShoppingItem.
     */
    private WFMReactArguments reactArguments;
    private CustomerStoreManager customerStoreManager;
    private DeviceIdUtil deviceIdUtil;
    private FirstTimeUXManager firstTimeUXManager;

    /**
     * Takes every collaborator directly, so they can be supplied from outside instead of being
     * fetched from the application singleton; values are stored as given, without checks.
     */
    public WfmSMASHPlugin(
        WFMApplication application,
        AuthenticationManager authenticationManager,
        TaskScheduler taskScheduler,
        MetricsFactory metricsFactory,
        ClickstreamMetricsHelper clickstreamMetricsHelper,
        PrimeInfoDao primeInfoDao,
        CharlieClient charlieClient,
        TimeInSecondsProvider timeInSecondsProvider,
        WFMReactArguments reactArguments,
        CustomerStoreManager customerStoreManager,
        DeviceIdUtil deviceIdUtil,
        FirstTimeUXManager firstTimeUXManager
    ) {
        this.application= application;
        this.authenticationManager = authenticationManager;
        this.taskScheduler = taskScheduler;
        this.metricsFactory = metricsFactory;
        this.clickstreamMetricsHelper = clickstreamMetricsHelper;
        this.primeInfoDao = primeInfoDao;
        this.charlieClient = charlieClient;
        this.timeInSecondsProvider = timeInSecondsProvider;
        this.reactArguments = reactArguments;
        this.customerStoreManager = customerStoreManager;
        this.deviceIdUtil = deviceIdUtil;
        this.firstTimeUXManager = firstTimeUXManager;
    }

    /**
     * Fetches collaborators from WFMApplication.wfmInstance, its appComponent, and the
     * PrimeInfoDao and CharlieClient getInstance calls, so the application object must already
     * exist when the plugin is constructed. Only the time provider and the react arguments are
     * created new here.
     */
    public WfmSMASHPlugin() {
        this.application = WFMApplication.wfmInstance;
        this.authenticationManager = this.application.getAuthenticationManager();
        this.taskScheduler = application.getTaskScheduler();
        this.metricsFactory = this.application.getMetricsFactory();
        this.clickstreamMetricsHelper = this.application.getClickstreamMetricsHelper();
        this.primeInfoDao = PrimeInfoDao.getInstance();
        this.charlieClient = CharlieClient.getInstance();
        this.timeInSecondsProvider = new DefaultTimeInSecondsProvider();
        this.reactArguments = new WFMReactArguments();
        this.customerStoreManager = this.application.getCustomerStoreManager();
        this.deviceIdUtil = application.getDeviceIdUtil();
        this.firstTimeUXManager = application.appComponent.getFirstTimeUXManager();
    }

    /**
     * Runs the base plugin setup first, then builds the action table; every handler whose
     * constructor takes a CordovaInterface receives the one passed to this call.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        LOGGER.info("initializing plugin");
        // Guava's builder rejects a repeated key when build runs, so adding an action under a name
        // already listed makes initialize throw. The keys are the names the web side calls, and
        // some differ from the class names, e.g. getSelectedStoreBU maps to GetSelectedStore and
        // logMetric maps to LogMetricCount. Calling initialize again replaces the whole table with
        // new handler instances.
        this.smashActions = new ImmutableMap.Builder<String, SmashAction>()
            .put("addShoppingItem", new AddShoppingItem(cordova, this.application, this.reactArguments, metricsFactory))
            .put("customerHasPrimeBenefits", new CustomerHasPrimeBenefits(primeInfoDao, cordova, metricsFactory))
            .put("getAppVersion", new GetAppVersion(cordova, metricsFactory))
            .put("dismissWelcomeScreen",
                 new DismissWelcomeScreen(cordova, metricsFactory, authenticationManager, taskScheduler))
            .put("getAmazonDeviceId", new GetAmazonDeviceId(deviceIdUtil, cordova, metricsFactory))
            .put("getCustomer", new GetCustomer(cordova, metricsFactory, authenticationManager))
            .put("getCustomerNameForSso", new GetCustomerNameForSso(cordova, metricsFactory))
            .put("getLocalPrefsValue", new GetLocalPrefsValue(cordova, metricsFactory))
            .put("getQRScanCode", new GetQRScanCode(cordova, metricsFactory))
            .put("getSelectedStoreBU", new GetSelectedStore(cordova, metricsFactory))
            .put("getUQRInfo", new GetUQRInfo(application, metricsFactory))
            .put("isCustomerAuthenticated", new IsCustomerAuthenticated(cordova, metricsFactory))
            .put("isShoppingListEnabled", new IsShoppingListEnabled(cordova, metricsFactory))
            .put("isPushNotificationsEnabled", new IsPushNotificationsEnabled(cordova, application, metricsFactory))
            .put("isDirectShipEnabled", new IsDirectShipEnabled(cordova, application, metricsFactory))
            .put("loadUrl", new LoadUrl(cordova, metricsFactory))
            .put("logMetric", new LogMetricCount(cordova, this.metricsFactory))
            .put("logMetricTimer", new LogMetricTimer(cordova, this.metricsFactory))
            .put("logClickstreamMetric", new LogClickstreamMetric(cordova, this.metricsFactory, this.application.appComponent.getMinervaManager()))
            .put("setLocalPrefsValue", new SetLocalPrefsValue(cordova, metricsFactory))
            .put("setSelectedStoreBU", new SetSelectedStore(metricsFactory, cordova, customerStoreManager))
            .put("showStoreSelector", new ShowStoreSelector(cordova, metricsFactory))
            .put("signIn", new SignIn(cordova, metricsFactory, authenticationManager, taskScheduler))
            .put("signOut", new SignOut(cordova, metricsFactory, authenticationManager, this.application.getCachedDataManager()))
            .put("forcePreparePrimeCode", new ForcePreparePrimeCode(metricsFactory, charlieClient, timeInSecondsProvider))
            .put("forceTemporaryPrime", new ForceTemporaryPrime(metricsFactory, charlieClient, timeInSecondsProvider))
            .put("getNativeUrlPrefix", new GetNativeUrlPrefix(metricsFactory))
            .put("openUQRBottomSheet", new OpenUQRBottomSheet(cordova, metricsFactory, firstTimeUXManager))
            .put("showAlert", new ShowAlert(cordova, metricsFactory))
            .build();
    }

    /**
     * Returns false only for names absent from the table. For a known name it returns true as soon
     * as the handler has been called, so the action's real result reaches the caller through
     * callbackContext, not through this return value.
     */
    @Override
    public boolean execute(String action, JSONObject args, CallbackContext callbackContext) {
        final SmashAction smashAction = this.smashActions.get(action);
        
        // An unknown name is reported both as an error on the callback and as a false return, e.g.
        // action "foo" yields the message "unknown operation: foo".
        if (smashAction == null) {
            callbackContext.error("unknown operation: " + action);
            return false;
        }

        // No validation of args happens in this method; args and callbackContext are passed
        // through to the handler unchanged.
        smashAction.executeWithMetrics(args, callbackContext);
        return true;
    }
}
