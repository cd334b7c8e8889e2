/*
 * Holds the fixed text used as names by the app's metrics code: metric and event names, source
 * names, page types, clickstream actions, weblab names and failure reasons, all as public static
 * String fields. Two immutable maps turn a page path into a page-load name or a modal name. Nested
 * classes group related names: order clickstream type and action pairs, one-time events, and
 * feature names. There are no methods and nothing to initialise in order; callers read the fields
 * directly. Only the %s fields need String.format with one argument before use.
 */
package com.landeza.wholefoodsmarket.metrics;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * Constants for the metrics subsystem.
 */
public class MetricsConstants {

    /**
     * One fixed program name for the whole app. Every caller that reads it gets the same text, so
     * changing the value renames the program for all of them at once.
     */
    public static final String PROGRAM = "WfmMobileAndroid-release";

    /**
     * These short generic words are building blocks that can be joined with other names. Changing
     * one value changes every name built from it.
     */
    public static final String ERROR = "Error";
    public static final String TIME = "Time";
    public static final String COUNT = "Count";
    public static final String SUCCESS = "Success";
    public static final String FAILURE = "Failure";
    public static final String ENABLED = "Enabled";
    public static final String DISABLED = "Disabled";
    /**
     * Unlike its neighbours, this value is all upper case. Any comparison against it is
     * case-sensitive under String.equals, so "None" would not match.
     */
    public static final String NONE = "NONE";

    /**
     * START and STOP are meant to be used as a pair. Keep both values in step if one is renamed.
     */
    public static final String START = "Start";
    public static final String STOP = "Stop";

    public static final String ALREADY_LOADED = "AlreadyLoaded";

    public static final String CACHE_SIZE = "CacheSize";

    /**
     * Each IMMEDIATE variant is its sibling's value with "Immediate" appended. A consumer can
     * therefore tell the two apart by suffix alone.
     */
    public static final String EXCEPTION = "Exception";
    public static final String EXCEPTION_IMMEDIATE = "ExceptionImmediate";
    public static final String BLOCKING_FAILURE_REASON = "BlockingFailureReason";
    public static final String ERROR_MESSAGE = "ErrorMessage";
    public static final String ERROR_MESSAGE_IMMEDIATE = "ErrorMessageImmediate";
    public static final String STATUS_CODE = "StatusCode";

    /**
     * The dotted value has the shape Module.method, unlike most plain CamelCase names here. Code
     * that splits names on '.' will see two parts.
     */
    public static final String METRIC_LOGGER_MODULE_RECORD_METRIC_EVENT = "MetricLoggerModule.recordMetricEvent";
    public static final String METRIC_LOGGER_MODULE_RECORD_CLICKSTREAM_METRIC_EVENT = "MetricLoggerModule.recordClickstreamMetricEvent";
    public static final String LOG_METRIC_COUNT = "LogMetricCount";
    public static final String LOG_METRIC_TIMER = "LogMetricTimer";
    public static final String LOG_CLICKSTREAM_METRIC = "LogClickstreamMetric";
    /**
     * The trailing dot is part of the prefix. Concatenating a bare feature name gives "Feature."
     * followed by that name, for example "Feature.BusinessMetrics" with Features.BUSINESS_METRICS.
     */
    public static final String FEATURE_SOURCE_PREFIX = "Feature.";
    public static final String CRASH = "Crash";
    /**
     * This holds the same text, "Crash", as CRASH. The two fields are equal by value, so anything
     * keyed on the string cannot tell which field was used.
     */
    public static final String SOURCE_CRASH = "Crash";
    public static final String SOURCE_SSO_BOOTSTRAP = "SsoBootstrap";
    public static final String SOURCE_SSO_SETTING_COOKIES = "SsoSettingCookies";
    public static final String SOURCE_ONE_TIME_EVENT = "OneTimeEvent";
    public static final String SOURCE_APPLICATION_INIT = "ApplicationInit";
    /**
     * The value is the upper-case three-letter word exactly as written. The MAP... fields below
     * mix "MAP" and "Map" casing in their values.
     */
    public static final String SOURCE_MAP = "MAP";
    public static final String APP_ONCREATE_START_TO_MAP_INIT_START_TIME = "AppOnCreateStartToMAPInitStartTime";
    public static final String STATIC_INIT_TO_APP_ONCREATE_START_TIME = "StaticInitToAppOnCreateStartTime";
    public static final String MAP_INIT_START_TO_MAP_INIT_END_TIME = "MAPInitStartToMAPInitEndTime";
    public static final String MAP_SIGN_IN_ERROR = "MAPSignInError";
    public static final String MAP_OAUTH_TOKEN_GENERATION_TIME = "MapOAuthTokenGenerationTime";
    public static final String MAP_OAUTH_TOKEN_GENERATION_TIME_SUCCESS = "MapOAuthTokenGenerationTimeSuccess";
    public static final String MAP_OAUTH_TOKEN_GENERATION_TIME_FAILURE = "MapOAuthGenerationTimeFailure";
    public static final String MAP_GET_ACCOUNT_TIME = "MAPGetAccountTime";
    public static final String APP_SESSION_TIME = "AppSessionTime";
    public static final String FIRST_APP_SESSION_TIME = "FirstAppSessionTime";
    public static final String COLD_START = "ColdStart";
    public static final String SOURCE_INITIALIZATION_MANAGER = "InitializationManager";
    /**
     * Built from SOURCE_INITIALIZATION_MANAGER plus "-", giving "InitializationManager-". A timer
     * name appended to it, such as "Setup", reads "InitializationManager-Setup". Renaming the base
     * constant changes this prefix too.
     */
    public static final String SOURCE_INITIALIZATION_MANAGER_TIMER_PREFIX = SOURCE_INITIALIZATION_MANAGER + "-";
    public static final String SOURCE_AUTHENTICATION_MANAGER = "AuthManager";
    public static final String SOURCE_USER_SESSION = "UserSession";
    /**
     * This has the same value, "AndroidSdkVersion", as DEVICE_PLATFORM_VERSION on the next line.
     * The two names are interchangeable by value.
     */
    public static final String SOURCE_DEVICE_PLATFORM_VERSION = "AndroidSdkVersion";
    public static final String DEVICE_PLATFORM_VERSION = "AndroidSdkVersion";
    public static final String DEVICE_PROCESSOR_ARCH = "AndroidProcessorArch";
    public static final String DEVICE_ID = "DeviceId";

    public static final String FIREBASE_APP_INIT_FAILURE = "FirebaseAppInitFailure";
    public static final String FIREBASE_APP_INIT_TIME = "FirebaseAppInitTime";
    public static final String FORCE_CACHE_REFRESHER = "ForceCacheRefresher";
    public static final String LOAD_CENTER = "LoadCenter";
    public static final String HTTP_ERROR = "HttpError";
    public static final String REACT_NATIVE_FATAL_ERROR = "ReactNativeFatalError";
    public static final String REACT_NATIVE_EXCEPTION = "ReactNativeException";
    public static final String REACT_NATIVE_DISABLED = "ReactNativeDisabled";
    public static final String NATIVE_APP_EVENT_EMITTER = "NativeAppEventEmitter";
    public static final String NATIVE_APP_EVENT_EMITTER_FAILURE = "NativeAppEventEmitterFailure";
    public static final String EVALUATE_JAVASCRIPT_ERROR = "EvaluateJavaScriptError";
    public static final String GET_NATIVE_URL_PREFIX = "GetNativeUrlPrefix";
    public static final String JOB_SERVICE_START_JOB = "JobServiceStartJob";
    public static final String NO_CONNECTION = "NoConnection";
    public static final String BACKGROUND = "Background";
    public static final String FOREGROUND = "Foreground";
    public static final String IS_CUSTOMER_AUTHENTICATED = "IsCustomerAuthenticated";
    public static final String ILLEGAL_ARGUMENT = "IllegalArgument";
    public static final String RETRYABLE = "Retryable";
    public static final String MAP_ERROR = "MapError";

    /**
     * OFFSET_TIME and DEVICE_CLOCK_OFFSET are separate names with different text. Do not merge
     * them when searching recorded data.
     */
    public static final String OFFSET_TIME = "OffsetTime";
    public static final String DEVICE_CLOCK_OFFSET = "DeviceClockOffset";

    /**
     * The Prime and NonPrime variants append a fixed suffix to "SignIn". OneTimeEvent repeats the
     * same pattern with a "First" prefix.
     */
    public static final String SIGN_IN = "SignIn";
    public static final String SIGN_IN_PRIME = "SignInPrime";
    public static final String SIGN_IN_NON_PRIME = "SignInNonPrime";
    public static final String SIGN_OUT = "SignOut";
    public static final String AUTH_SIGN_IN_HANDLER = "SignInHandler";
    public static final String ACCESS_TOKEN_FETCH_FAILURE = "AccessTokenFetchFailure";
    public static final String AUTH_MODULE_GET_ACCESS_TOKEN_ASYNC = "AuthModule.getAccessTokenAsync";
    public static final String AUTH_MODULE_GET_DIRECTED_ID_ASYNC = "AuthModule.getDirectedIdAsync";
    public static final String AUTH_MODULE_GET_USER_INFO_ASYNC = "AuthModule.getUserInfoAsync";
    /**
     * The value is singular ("InvalidAuthCookie") although the field name is plural. Search
     * recorded names by the value, not the field name.
     */
    public static final String INVALID_AUTH_COOKIES = "InvalidAuthCookie";
    public static final String AMAZON_COOKIES_FETCH_TIME = "AmazonCookiesFetchTime";
    public static final String AMAZON_COOKIES_NOT_FOUND = "AmazonCookiesNotFound";
    /**
     * These two values contain an underscore, so code that treats "_" as a separator will split
     * them after "IsAuthenticated".
     */
    public static final String IS_AUTHENTICATED_ACCOUNT_MISMATCH = "IsAuthenticated_AccountMismatch";
    public static final String IS_AUTHENTICATED_EXPECTED_ACCOUNT_PRESENT = "IsAuthenticated_ExpectedAccountPresent";
    public static final String SSO_BOOTSTRAP_SUCCESS = "SsoBootstrapSuccess";
    public static final String SSO_REGISTRATION_SUCCESS = "SsoRegistrationSuccess";
    public static String AUTHENTICATED = "Authenticated";

    /**
     * The value keeps the Module.methodAsync form, matching the other module call names in this
     * file.
     */
    public static final String STORE_INFO_MODULE_GET_SELECTED_STORE_BU_ASYNC
            = "StoreInfoModule.getSelectedStoreBUAsync";
    public static final String STORE_INFO_MODULE_GET_SELECTED_STORE_INFO_ASYNC
            = "StoreInfoModule.getSelectedStoreInformationAsync";
    public static final String ENVIRONMENT_MODULE_GET_PACKAGE_VERSION_ASYNC = "EnvironmentModule.getPackageVersionAsync";
    public static final String GET_SELECTED_STORE = "GetSelectedStore";
    public static final String SET_SELECTED_STORE = "SetSelectedStore";
    public static final String STORE_API_GET_ALL_STORES = "StoreAPIGetAllStores";
    public static final String GET_CUSTOMER = "GetCustomer";
    public static final String GET_CUSTOMER_NAME_FOR_SSO = "GetCustomerNameForSso";
    public static final String UNKNOWN_MODAL = "UnknownModal";
    public static final String GET_LOCAL_PREFS_VALUE = "GetLocalPrefsValue";
    public static final String SET_LOCAL_PREFS_VALUE = "SetLocalPrefsValue";
    public static final String PUSH_PERMISSION = "PushPermission";

    public static final String OLD_DEVICE_ID = "OldDeviceId";
    public static final String DEVICE_ID_CHANGE_ON_SIGN_IN = "DeviceIdChangeOnSignIn";
    public static String DEVICE_CLOCK_OFFSET_CHANGE = "DeviceClockOffsetChange";
    public static final String NOT_SIGNED_IN = "NotSignedIn";

    /**
     * Connection fields describe network state. The WIFI_ values drop the "Wifi" prefix, so
     * "LinkSpeed", "Rssi" and "SSID" are the texts actually used.
     */
    public static final String CONNECTION_STATE = "ConnectionState";
    public static final String CONNECTION_DETAILED_STATE = "ConnectionDetailedState";
    public static final String CONNECTION_TYPE = "ConnectionType";
    public static final String CONNECTION_SUB_TYPE = "ConnectionSubType";
    public static final String WIFI_LINK_SPEED = "LinkSpeed";
    public static final String WIFI_RSSI = "Rssi";
    public static final String WIFI_SSID = "SSID";

    /**
     * Each network-error family has a base name plus NotConnectedUrl, TimeOutUrl and Unexpected
     * suffixes. The same four-part pattern repeats for the next two families.
     */
    public static final String LIVE_WEB_VIEW_NETWORK_ERROR = "LiveWebViewNetworkError";
    public static final String LIVE_WEB_VIEW_NETWORK_ERROR_NOT_CONNECTED_URL = "LiveWebViewNetworkErrorNotConnectedUrl";
    public static final String LIVE_WEB_VIEW_NETWORK_ERROR_TIME_OUT_URL = "LiveWebViewNetworkErrorTimeOutUrl";
    public static final String LIVE_WEB_VIEW_NETWORK_ERROR_UNEXPECTED = "LiveWebViewNetworkErrorUnexpected";

    /**
     * The field names say CLIENT but the values say "CharlieCache". Anything matching on recorded
     * text has to use the value.
     */
    public static final String CHARLIE_CLIENT_NETWORK_ERROR = "CharlieCacheNetworkError";
    public static final String CHARLIE_CLIENT_NETWORK_ERROR_NOT_CONNECTED_URL = "CharlieCacheNetworkErrorNotConnectedUrl";
    public static final String CHARLIE_CLIENT_NETWORK_ERROR_TIME_OUT_URL = "CharlieCacheNetworkErrorTimeOutUrl";
    public static final String CHARLIE_CLIENT_NETWORK_ERROR_UNEXPECTED = "CharlieCacheNetworkErrorUnexpected";

    /**
     * Same four-name suffix pattern as the two families above, with a "ProductsWebView" base.
     */
    public static final String PRODUCTS_WEB_VIEW_NETWORK_ERROR = "ProductsWebViewNetworkError";
    public static final String PRODUCTS_WEB_VIEW_NETWORK_ERROR_NOT_CONNECTED_URL = "ProductsWebViewNetworkErrorNotConnectedUrl";
    public static final String PRODUCTS_WEB_VIEW_NETWORK_ERROR_TIME_OUT_URL = "ProductsWebViewNetworkErrorTimeOutUrl";
    public static final String PRODUCTS_WEB_VIEW_NETWORK_ERROR_UNEXPECTED = "ProductsWebViewNetworkErrorUnexpected";

    public static final String BAD_CHROMIUM = "BadChromium";
    public static final String WEB_VIEW_GET_SOCKET_FACTORY_ERROR = "WebViewGetSocketFactoryError";
    public static final String WEB_VIEW_INVALID_REQUEST_COUNT = "WebViewInvalidRequestCount";

    /**
     * Available, Suppressed and Mismatch share the "DirectedId" prefix, so a prefix match groups
     * all three.
     */
    public static final String DIRECTED_ID_AVAILABLE = "DirectedIdAvailable";
    public static final String DIRECTED_ID_SUPPRESSED = "DirectedIdSuppressed";
    public static final String DIRECTED_ID_MISMATCH = "DirectedIdMismatch";

    public static final String SHOW_PINPOINT_NOTIFICATION = "ShowPinpointNotification";
    public static final String HANDLE_APP_LINK_FAILURE = "HandleAppLinkFailure";

    /**
     * PushApi names mark calls to the push service. Push-prefixed names further down cover
     * device-side handling and deep-link checks.
     */
    public static final String PUSH_API_GET_SUBSCRIPTION = "PushApiGetSubscription";
    public static final String PUSH_API_REGISTER_DEVICE = "PushApiRegisterDevice";
    public static final String PUSH_API_DEREGISTER_DEVICE = "PushApiDeregisterDevice";
    public static final String PUSH_API_UPDATE_SUBSCRIPTION = "PushApiUpdateSubscription";
    public static final String PUSH_UPDATE_FCM_TOKEN = "PushUpdateFcmToken";
    public static final String PUSH_NOTIFICATION = "PushNotification";
    public static final String PUSH_DEEP_LINK = "PushDeepLink";
    public static final String PUSH_DEEP_LINK_INVALID_PATH = "PushDeepLinkInvalidPath";
    public static final String PUSH_DEEP_LINK_INVALID_HOST = "PushDeepLinkInvalidHost";
    public static final String PUSH_DEEP_LINK_EMPTY_PATH = "PushDeepLinkEmptyPath";
    public static final String PUSH_PERMISSION_PROMPT = "PushPermissionPrompt";
    public static final String PUSH_GET_NOTIFICATION_CHANNEL_SETTINGS = "PushGetNotificationChannelSettings";
    public static final String PUSH_HANDLE_FIREBASE_MESSAGE = "PushHandleFirebaseMessage";
    public static final String PUSH_OPT_IN_LOAD = "PushOptInLoad";
    public static final String PUSH_OPT_IN_NOT_NOW_BUTTON = "PushOptInNotNowButton";
    public static final String PUSH_OPT_IN_TURN_ON_BUTTON = "PushOptInTurnOnButton";
    public static final String NOTIFICATION_CENTER = "NotificationsCenter";
    public static final String NOTIFICATION_CENTER_TOPIC = "NotificationsCenterTopic";
    public static final String OS_SETTINGS = "OSSettings";

    /**
     * LOAD_START and LOAD_END form a pair around a single load. Rename both together.
     */
    public static final String LOAD_START = "LoadStart";
    public static final String LOAD_END = "LoadEnd";

    public static final String LOAD_URL = "LoadUrl";
    public static final String SHOW_ALERT = "ShowAlert";
    public static final String LOG_IN_FROM_APP = "LoginFromApp";
    /**
     * The values spell out "Application", so they are longer than the field names suggest.
     */
    public static final String SIGNED_IN_APP_FOREGROUND = "SignedInApplicationForeground";
    public static final String NOT_SIGNED_IN_APP_FOREGROUND = "NotSignedInApplicationForeground";
    public static final String PRIMARY_CLICKED = "PrimaryClicked";
    public static final String SECONDARY_CLICKED = "SecondaryClicked";
    public static final String NOTIFICATION_IN_FOREGROUND = "InForeground";
    public static final String NOTIFICATION_TAP = "NotificationsTap";
    public static final String TAP = "Tap";

    public static final String DEVICE_MODEL = "DeviceModel";

    public static final String PRIME = "Prime";
    public static final String NON_PRIME = "NonPrime";

    public static final String AWS_REQUEST_ID = "AwsRequestId";
    public static final String AWS_SERVICE_NAME = "AwsServiceName";
    public static final String AWS_ERROR_TYPE = "AwsErrorType";
    public static final String AWS_ERROR_CODE = "AwsErrorCode";
    public static final String AWS_ERROR_MESSAGE = "AwsErrorMessage";

    /**
     * Every app-link value ends in "AppLink", so a suffix match collects all of them, including
     * the ones declared further down.
     */
    public static final String PAYMENT_REMEDIATION_PAGE_APP_LINK = "PaymentRemediationPageAppLink";
    public static final String OFFERS_PAGE_APP_LINK = "OffersPageAppLink";
    public static final String RECEIPTS_PAGE_APP_LINK = "ReceiptsPageAppLink";
    public static final String PRIME_CODE_TAB_APP_LINK = "PrimeCodeTabAppLink";
    public static final String ACCOUNT_TAB_APP_LINK = "AccountTabAppLink";

    /**
     * Each screen has three names: View, ViewOffline and ViewTime. The MODAL_VIEW formats produce
     * the same shape, so formatting with "Welcome" gives "WelcomeView", "WelcomeViewOffline" and
     * "WelcomeViewTime", equal to the WELCOME_VIEW fields.
     */
    public static final String ACCOUNT_TAB_VIEW = "AccountTabView";
    public static final String ACCOUNT_TAB_VIEW_OFFLINE = "AccountTabViewOffline";
    public static final String ACCOUNT_TAB_VIEW_TIME = "AccountTabViewTime";
    public static final String PRIME_CODE_TAB_VIEW = "PrimeCodeTabView";
    public static final String PRIME_CODE_TAB_VIEW_OFFLINE = "PrimeCodeTabViewOffline";
    public static final String PRIME_CODE_TAB_VIEW_TIME = "PrimeCodeTabViewTime";
    /**
     * Base word for the Welcome names. MODAL_PAGE formatted with it gives "WelcomePage", which
     * equals WELCOME_PAGE.
     */
    public static final String WELCOME = "Welcome";
    public static final String WELCOME_VIEW = "WelcomeView";
    public static final String WELCOME_VIEW_OFFLINE = "WelcomeViewOffline";
    public static final String WELCOME_VIEW_TIME = "WelcomeViewTime";
    public static final String DISMISS_WELCOME_SCREEN = "DismissWelcomeScreen";
    /**
     * With the MODAL formats, "SsoWelcome" yields "SsoWelcomeView", "SsoWelcomeViewOffline" and
     * "SsoWelcomeViewTime". These match the three fields that follow.
     */
    public static final String SSO_WELCOME = "SsoWelcome";
    public static final String SSO_WELCOME_VIEW = "SsoWelcomeView";
    public static final String SSO_WELCOME_VIEW_OFFLINE = "SsoWelcomeViewOffline";
    public static final String SSO_WELCOME_VIEW_TIME = "SsoWelcomeViewTime";
    public static final String DISMISS_SSO_WELCOME_SCREEN = "DismissSsoWelcomeScreen";
    public static final String SALES_FLYER_VIEW = "SalesFlyerView";
    public static final String SALES_FLYER_VIEW_OFFLINE = "SalesFlyerViewOffline";
    public static final String SALES_FLYER_VIEW_TIME = "SalesFlyerViewTime";

    // Format strings taking the modal name
    public static final String MODAL_METRIC = "ModalMetric";
    /**
     * Needs exactly one argument. String.format(MODAL_PAGE, "Savings") gives "SavingsPage", equal
     * to SAVINGS_PAGE. Calling it with no argument throws MissingFormatArgumentException, and a
     * null argument gives "nullPage".
     */
    public static final String MODAL_PAGE = "%sPage";
    /**
     * For example, STORE_SELECTOR, which METRIC_MODALS returns for the store selector path,
     * formats here to "StoreSelectorView".
     */
    public static final String MODAL_VIEW = "%sView";
    public static final String MODAL_VIEW_OFFLINE = "%sViewOffline";
    /**
     * With PRIME_CODE this gives "PrimeCodeViewTime". That is not the same text as
     * PRIME_CODE_TAB_VIEW_TIME ("PrimeCodeTabViewTime"), so the two families stay separate.
     */
    public static final String MODAL_VIEW_TIME = "%sViewTime";

    public static final String WELCOME_PAGE = "WelcomePage";
    /**
     * This private page-load name is reachable from outside only as a value of METRIC_ROUTES. The
     * same holds for the other private ...PAGE_LOAD names it uses.
     */
    private static final String WELCOME_PAGE_LOAD = "WelcomePageLoad";
    public static final String SSO_WELCOME_PAGE = "SsoWelcomePage";
    private static final String SSO_WELCOME_PAGE_LOAD = "SsoWelcomePageLoad";
    public static final String PRIME_CODE_PAGE = "PrimeCodePage";
    private static final String PRIME_CODE_PAGE_LOAD = "PrimeCodePageLoad";
    public static final String ACCOUNT_PAGE = "AccountPage";
    private static final String ACCOUNT_PAGE_LOAD = "AccountPageLoad";
    /**
     * The store selector path maps to this name in METRIC_ROUTES and to STORE_SELECTOR in
     * METRIC_MODALS. One path therefore resolves in both maps.
     */
    private static final String STORE_SELECTOR_PAGE_LOAD = "StoreSelectorPageLoad";
    public static final String WFM_PAGE_LOAD = "WfmPageLoad";
    /**
     * Takes one argument appended after the underscore. String.format(OTHER_PAGE_LOAD, "Help")
     * gives "OtherPageLoad_Help", and a null argument gives "OtherPageLoad_null".
     */
    public static final String OTHER_PAGE_LOAD = "OtherPageLoad_%s";
    public static final String STORE_SELECTOR = "StoreSelector";

    /**
     * TIME_OUT, NETWORK_ERROR, NETWORK_FAILURE and NETWORK_UNAVAILABLE are four distinct texts.
     * They are not aliases of one another.
     */
    public static final String TIME_OUT = "TimeOut";
    public static final String NETWORK_ERROR = "NetworkError";
    public static final String NETWORK_FAILURE = "NetworkFailure";
    public static final String NETWORK_UNAVAILABLE = "NetworkUnavailable";
    public static final String DECODE_ERROR = "DecodeError";
    public static final String CACHED_DATA_REFRESH = "CachedDataRefresh";
    public static final String RATIONALE = "Rationale";

    public static final String GET_QR_SCAN_CODE = "GetQRScanCode";
    public static final String GENERATE_QR_SCAN_CODE = "GenerateQRScanCode";

    /**
     * The SILENT_ names reuse the error words with a "Silent" prefix. UX_FATAL below uses a "UX"
     * prefix on the same word.
     */
    public static final String SILENT_FATAL = "SilentFatal";
    public static final String SILENT_NETWORK_ERROR = "SilentNetworkError";
    public static final String SILENT_NETWORK_UNAVAILABLE = "SilentNetworkUnavailable";

    public static final String UX_FATAL = "UXFatal";
    public static final String ERROR_SCREEN_SHOWN = "ErrorScreenShown";
    public static final String ERROR_SCREEN_REFRESH = "ErrorScreenRefresh";

    // Push weblabs
    public static final String ENABLE_WFM_PUSH_CHANNEL_PURCHASE = "EnableWFMPushChannelPurchase";
    /**
     * The field name ends in P0, but the value has no such suffix, so "EnableWFMPushChannel" is
     * also the common prefix of the Purchase and General values. A prefix match on it catches all
     * three channel names.
     */
    public static final String ENABLE_WFM_PUSH_CHANNEL_P0 = "EnableWFMPushChannel";
    public static final String ENABLE_WFM_PUSH_CHANNEL_GENERAL = "EnableWFMPushChannelGeneral";
    public static final String ENABLE_WFM_PUSH = "EnableWFMPush";

    // Forced App Update
    public static final String FOUND_APP_UPDATE = "FoundAppUpdate";
    /**
     * This is the only forced-update name in Class.Method dotted form. Its siblings share the
     * "ForcedAppUpdate" prefix instead.
     */
    public static final String HANDLE_APP_UPDATE = "AppUpdateManager.HandleUpdate";
    public static final String FORCED_APP_UPDATE_FETCH_S3_DATA = "ForcedAppUpdateFetchS3Data";
    public static final String FORCED_APP_UPDATE_LAUNCHED = "ForcedAppUpdateLaunched";
    public static final String FORCED_APP_UPDATE_PRESENT_NAG_ALERT = "ForcedAppUpdatePresentNagAlert";
    public static final String FORCED_APP_UPDATE_PRESENT_FAU_PAGE = "ForcedAppUpdatePresentFAUPage";

    public static final String ADD_SHOPPING_ITEM = "AddShoppingItem";
    public static final String ADD_SHOPPING_ITEM_NO_SELECTED_STORE = "AddShoppingItemNoSelectedStore";
    public static final String UPDATE_SHIPPING_INFO = "UpdateShippingInfo";
    public static final String ADD_TO_CART_COMPLETE = "AddToCartComplete";

    //Amazon Bundle
    public static final String AMAZON_BUNDLE_STORE_BUNDLE_UNAVAILABLE = "AmazonBundleStoreBundleUnavailable";
    public static final String AMAZON_BUNDLE_STORE_GET_BUNDLE_VERSION_FAILURE = "AmazonBundleStoreGetBundleVersionFailure";
    public static final String AMAZON_BUNDLE_STORE_INIT_FAILURE = "AmazonBundleStoreInitFailure";
    public static final String AMAZON_BUNDLE_STORE_INIT_TIME = "AmazonBundleStoreInitTime";

    /**
     * Weblab client call names come first, then the failure reasons below. The reasons carry no
     * "WeblabClient" prefix.
     */
    public static final String WEBLAB_CLIENT_GET_WEBLAB = "WeblabClientGetWeblab";
    public static final String WEBLAB_CLIENT_ADD_WEBLAB = "WeblabClientAddWeblab";
    public static final String WEBLAB_CLIENT_INIT = "WeblabClientInit";

    public static final String WEBLAB_NOT_REGISTERED = "WeblabNotRegistered";
    public static final String WEBLAB_NAME_INVALID = "WeblabNameInvalid";
    public static final String TOO_MANY_REGISTERED_WEBLABS = "TooManyRegisteredWeblabs";
    public static final String WEBLAB_CLIENT_NOT_INITIALIZED = "WeblabClientNotInitialized";

    public static final String WEBLAB_MANAGER_GET_TREATMENT = "WeblabManagerGetTreatment";
    public static final String WEBLAB_MANAGER_GET_TREATMENT_RETRY = "WeblabManagerGetTreatmentRetry";
    /**
     * This sits among the weblab names but has no weblab prefix, so a weblab prefix match will not
     * include it.
     */
    public static final String BUILD_CALLBACK_JSON_RESULT_ERROR = "BuildCallbackJsonResultError";
    public static final String WEBLAB_MODULE_GET_TREATMENT_ASYNC = "WeblabModule.getTreatmentAsync";
    public static final String WEBLAB_MODULE_RECORD_TRIGGER_ASYNC = "WeblabModule.recordTriggerAsync";

    public static final String FORCE_TEMPORARY_PRIME = "ForceTemporaryPrime";
    public static final String FORCE_PREPARE_PRIME_CODE = "ForcePreparePrimeCode";

    // Branch links
    public static final String HANDLE_BRANCH_LINK_DATA = "HandleBranchLinkData";
    public static final String TAP_FROM_SELF = "TapFromSelf";
    /**
     * The value starts with a lower-case letter, unlike its neighbours. Case-sensitive matching
     * must use "didFollowDeepLink" exactly.
     */
    public static final String DID_FOLLOW_DEEPLINK = "didFollowDeepLink";

    public static final String APP_VERSION = "AppVersion";
    public static final String APP_FIRST_OPEN = "AppFirstOpen";
    public static final String APP_SESSIONS = "AppSessions";
    /**
     * The value "FirstAppStart" is the same text as OneTimeEvent.FIRST_APP_START, not
     * "FirstAppSessions". The two fields are equal by value.
     */
    public static final String FIRST_APP_SESSIONS = "FirstAppStart";
    public static final String FIRST_TIME_UX_PAGE_VIEW = "FirstTimeUXPageView";
    public static final String FIRST_APP_CHANGE_STORE = "FirstAppChangeStore";
    public static final String CHANGE_STORE = "ChangeStore";
    public static final String APP_CRASH = "AppCrash";
    public static final String IS_SHOPPING_LIST_ENABLED = "IsShoppingListEnabled";
    public static final String IS_DIRECT_SHIP_ENABLED = "IsDirectShipEnabled";
    public static final String IS_APPHEADER_ENABLED = "IsAppHeaderEnabled";
    public static final String IS_PUSH_NOTIFICATION_ENABLED = "IsPushNotificationEnabled";

    // Key management and signing
    public static final String GET_ENCODED_PUBLIC_KEY = "GetEncodedPublicKey";
    public static final String GET_ENCODED_PUBLIC_KEY_CALLER = "GetEncodedPublicKeyCaller";
    public static final String SIGN_MESSAGE = "SignMessage";
    public static final String SIGN_MESSAGE_CALLER = "SignMessageCaller";
    public static final String CREATE_OPENSSL_KEY_PAIR = "CreateOpenSSLKeyPair";
    public static final String KEY_MGR_REGISTER_KEY = "KeyManager.RegisterKey";
    public static final String KEY_MGR_REGISTER_KEY_NO_SAVE = "KeyManager.RegisterKeyWithoutLocalSave";
    public static final String KEY_MGR_SAVE_KEY = "KeyManager.SaveKey";
    /**
     * Unlike its KeyManager siblings, this value has no "KeyManager." prefix.
     */
    public static final String KEY_MGR_MAX_TIMEOUT_MS = "MaxRequestedTimeoutMilliseconds";
    public static final String MISSING_KEY_AT_GENERATION_TIME = "MissingKeyAtGenerationTime";
    public static final String EXPIRED_KEY_AT_GENERATION_TIME = "ExpiredKeyAtGenerationTime";
    public static final String INCOMPATIBLE_KEY_ERROR = "IncompatibleKeyError";
    public static final String INCOMPATIBLE_KEY_HANDLED = "IncompatibleKeyHandled";

    /**
     * Page type for header clickstream entries. The four action names below are paired with it.
     */
    public static final String APPHEADER_PAGE_TYPE = "AppHeader";
    public static final String APPHEADER_ACCOUNT_BUTTON_ACTION = "AccountButton";
    public static final String APPHEADER_CART_BUTTON_ACTION = "CartButton";
    public static final String APPHEADER_BACK_BUTTON_ACTION = "BackButton";
    public static final String APPHEADER_SHIPPING_INFO_BAR_ACTION = "ShippingInfoBar";

    public static final String DS_MAIN_VIEW = "DSMainView";
    public static final String DS_MAIN_VIEW_OFFLINE = "DSMainViewOffline";
    public static final String DS_MAIN_VIEW_TIME = "DSMainViewTime";
    /**
     * DS names follow the Page and View/ViewOffline/ViewTime pattern, with a "DSMain" base.
     */
    public static final String DS_MAIN_PAGE = "DSMainPage";
    public static final String PRODUCTS_PAGE = "ProductsPage";
    public static final String PRODUCTS_PAGE_LOAD = "ProductsPageLoad";
    public static final String PRODUCTS_TAB_APP_LINK = "ProductsTabAppLink";
    public static final String DIRECT_SHIP_APP_LINK = "DirectShipAppLink";
    public static final String DS_CART_APP_LINK = "DSCartAppLink";
    public static final String ORDER_PAGE = "OrderPage";
    public static final String ACCOUNT = "Account";
    public static final String APPLICATION = "Application";
    /**
     * Private, and read nowhere else in this class, unlike the other private page-load names used
     * by METRIC_ROUTES.
     */
    private static final String ORDER_PAGE_LOAD = "OrderPageLoad";
    public static final String ORDER_TAB = "OrderTab";
    public static final String ORDER_TAB_APP_LINK = "OrderTabAppLink";
    public static final String PRODUCTS_TAB = "ProductsTab";
    public static final String HOME_TAB = "HomeTab";
    public static final String SAVINGS_TAB = "SavingsTab";
    public static final String SHOPPING_LIST_TAB = "ShoppingListTab";
    public static final String SHOPPING_LIST_TAB_VIEW = "ShoppingListTabView";
    public static final String SHOPPING_LIST_TAB_VIEW_OFFLINE = "ShoppingListTabViewOffline";
    public static final String SHOPPING_LIST_TAB_VIEW_TIME = "ShoppingListTabViewTime";
    public static final String SHOPPING_LIST_TAB_APP_LINK = "ShoppingListTabAppLink";
    public static final String SHOPPING_LIST_TAB_LOAD_TIME = "ShoppingListTabLoadTime";
    public static final String SHOPPING_LIST_BOTTOM_NAV_VIEW_LOAD_TIME = "ShoppingListBottomNavViewLoadTime";
    public static final String SHOPPING_LIST_REACT_ROOT_VIEW_LOAD_TIME = "ShoppingListReactRootViewLoadTime";
    /**
     * Most "smash" values begin in lower case, but SMASH_ACTION starts with "Smash". A
     * case-sensitive prefix match on "smash" misses that one.
     */
    public static final String SMASH_GET_UQR_INFO = "smashGetUQRInfo";
    public static final String SMASH_ACTION = "SmashAction";
    public static final String SMASH_SHOW_ALERT_EXCEPTION = "smashShowAlertException";
    public static final String SMASH_SHOW_ALERT_BAD_ARGS = "smashShowAlertBadArgs";
    public static final String SMASH_CLIENT_BAD_ARGS = "smashClientBadArgs";
    public static final String SMASH_ADD_ITEM_EXCEPTION = "smashAddItemException";

    /**
     * Same three-name pattern as the other tabs: the base name with View, ViewOffline or ViewTime
     * appended.
     */
    public static final String PRODUCTS_TAB_VIEW = "ProductsTabView";
    public static final String PRODUCTS_TAB_VIEW_OFFLINE = "ProductsTabViewOffline";
    public static final String PRODUCTS_TAB_VIEW_TIME = "ProductsTabViewTime";
    public static final String ORDER_TAB_VIEW = "OrderTabView";
    public static final String ORDER_TAB_VIEW_OFFLINE = "OrderTabViewOffline";
    public static final String ORDER_TAB_VIEW_TIME = "OrderTabViewTime";
    /**
     * Base words for the MODAL formats. SALES_FLYER with MODAL_VIEW gives "SalesFlyerView", equal
     * to SALES_FLYER_VIEW.
     */
    public static final String SALES_FLYER = "SalesFlyer";
    public static final String PRIME_CODE = "PrimeCode";
    public static final String SAVINGS = "Savings";
    public static final String SAVINGS_TAB_VIEW = "SavingsTabView";
    public static final String SAVINGS_TAB_VIEW_OFFLINE = "SavingsTabViewOffline";
    public static final String SAVINGS_TAB_VIEW_TIME = "SavingsTabViewTime";
    public static final String SAVINGS_TAB_APP_LINK = "SavingsTabAppLink";
    public static final String GET_APP_VERSION = "GetAppVersion";
    public static final String SAVINGS_PAGE = "SavingsPage";
    public static final String PRIME_CODE_OPENED_OFFLINE = "PrimeCodeOpenedOffline";
    //RN AscManager
    public static final String GET_RECOGNITION_TOKEN = "AscManager.GetRecognitionToken";
    /**
     * The AscManager names use dotted Class.Method values, keeping the class name in the recorded
     * text.
     */
    public static final String REFRESH_RECOGNITION_TOKEN = "AscManager.RefreshRecognitionToken";
    public static final String GET_QR_CODE = "AscManager.GetQrCode";
    public static final String PRODUCTS_ADD_ITEM_TO_LIST = "ProductsAddItemToList";
    public static final String PRODUCTS_LAUNCH_STORE_SELECTOR = "ProductsLaunchStoreSelector";

    /**
     * The Found flags are separate names, one per kind of name looked up, so each can be recorded
     * on its own.
     */
    public static final String CUSTOMER_NAME_FOUND = "CustomerNameFound";
    public static final String FULL_NAME_FOUND = "FullNameFound";
    public static final String FIRST_NAME_FOUND = "FirstNameFound";
    public static final String CUSTOMER_HAS_PRIME_BENEFITS = "CustomerHasPrimeBenefits";


    /**
     * Maps a page path, relative and including the .html file name, to a page-load name. The Guava
     * ImmutableMap keeps insertion order and rejects null keys or values. Its build() throws
     * IllegalArgumentException on a duplicate key, so adding a path already listed fails when this
     * class is first initialised. A lookup with an unlisted path returns null.
     */
    public static final Map<String, String> METRIC_ROUTES = ImmutableMap.<String, String>builder()
            // Onboarding
            .put("welcome/welcome.html", WELCOME_PAGE_LOAD)
            .put("welcome/sso.html", SSO_WELCOME_PAGE_LOAD)
            //Services
            .put("prime-code/prime-code.html", PRIME_CODE_PAGE_LOAD)
            .put("account/index.html", ACCOUNT_PAGE_LOAD)
            .put("store-selector/index.html", STORE_SELECTOR_PAGE_LOAD)
            .build();

    /**
     * Maps a page path to a modal base name for the MODAL format strings. Its single key is also
     * in METRIC_ROUTES, so that page can yield both a page-load name and, for example,
     * "StoreSelectorView". The same duplicate-key and null rules apply as for METRIC_ROUTES.
     */
    public static final Map<String, String> METRIC_MODALS = ImmutableMap.<String, String>builder()
            .put("store-selector/index.html", STORE_SELECTOR)
            .build();

    /**
     * Groups clickstream names for the order page. Each nested class pairs a page type with a page
     * action.
     */
    public static final class Order {
        public static final String PAGE_TYPE = "Order";

        public static final class ClickStream {
            public static final class DirectShip {
                /**
                 * Copied from Order.PAGE_TYPE, so all three nested classes report "Order" as their
                 * page type. Changing the outer constant updates all of them.
                 */
                public static final String PAGE_TYPE = Order.PAGE_TYPE;
                public static final String PAGE_ACTION = "DirectShip";
            }

            public static final class Catering {
                public static final String PAGE_TYPE = Order.PAGE_TYPE;
                public static final String PAGE_ACTION = "Catering";
            }

            public static final class ShopWithPrime {
                public static final String PAGE_TYPE = Order.PAGE_TYPE;
                public static final String PAGE_ACTION = "ShopWithPrime";
                /**
                 * This opaque fixed string is kept exactly as written, and only ShopWithPrime
                 * carries one. Do not alter its characters.
                 */
                public static final String REF_MARKER = "US_TRF_ALL_UFG_WFM_REFER_0427660";
            }
        }
    }

    /**
     * Names for events meant to be recorded once. They follow the same Prime and NonPrime split as
     * SIGN_IN in the outer class.
     */
    public static final class OneTimeEvent {
        /**
         * Equal by value to FIRST_APP_SESSIONS in the outer class.
         */
        public static final String FIRST_APP_START = "FirstAppStart";
        public static final String FIRST_SIGN_IN = "FirstSignIn";
        public static final String FIRST_SIGN_IN_PRIME = "FirstSignInPrime";
        public static final String FIRST_SIGN_IN_NON_PRIME = "FirstSignInNonPrime";

        /**
         * The private constructor stops anyone creating instances, so the class serves only as a
         * namespace.
         */
        private OneTimeEvent() {}
    }

    /**
     * Feature names meant to follow FEATURE_SOURCE_PREFIX. A sub-feature suffix is appended after
     * the feature name.
     */
    public static final class Features {
        public static final String BUSINESS_METRICS = "BusinessMetrics";
        /**
         * The leading dot lets it be appended directly. BUSINESS_METRICS + SUBFEATURE_SSL gives
         * "BusinessMetrics.SSL", and with FEATURE_SOURCE_PREFIX in front it gives
         * "Feature.BusinessMetrics.SSL".
         */
        public static final String SUBFEATURE_SSL = ".SSL";

        /**
         * These values already contain the "Auth." part, so callers must not add it again. With
         * FEATURE_SOURCE_PREFIX in front, CHECK gives "Feature.Auth.Check".
         */
        public static final class Auth {
            public static final String CHECK = "Auth.Check";
            public static final String SIGN_IN = "Auth.SignIn";

            private Auth() {}
        }
    }

    /**
     * The private constructor keeps the outer class from being instantiated. Its contents are
     * reached only through static access.
     */
    private MetricsConstants() {}
}
