package com.landeza.wholefoodsmarket.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;

import java.util.Map;

/**
 * All values live in one private SharedPreferences file reached through the application instance,
 * so every accessor requires WFMApplication.wfmInstance to be set before use.
 */
public class DataStore {


    private static final String DATASTORE_FILENAME = "DataStore";
    /**
     * Version number of the key layout below, paired with the value stored under
     * PREFERENCE_VERSION.
     */
    public static final Integer CURRENT_PREFERENCE_VERSION = 1;

    /**
     * This preference key stores an int identifier for the version of the datastore that's
     * currently active.
     */
    public static final String PREFERENCE_VERSION = "prefVersion";

    // Preferences used by the general application
    public static final String CUSTOMER_PREFFERED_STORE = "customerStore";
    public static final String CUSTOMER_PRIME_MEMBERSHIP_TYPE = "customerPrimeMembershipType";
    public static final String CUSTOMER_HAS_WFM_BENEFITS = "customerHasWfmBenefits";
    public static final String WELCOME_SCREEN_COMPLETED = "welcomeScreenCompleted";
    public static final String SIGNED_IN_DIRECTED_ID = "signedInDirectedId";
    public static final String SSO_SIGN_IN_PERFORMED = "ssoSignInPerformed";
    /**
     * The key string says millis while the constant says seconds; stored entries are found by the
     * string, so changing it orphans existing values.
     */
    public static final String DEVICE_CLOCK_OFFSET_SECONDS = "deviceClockOffsetMillis";
    public static final String PRIME_INFO_LAST_REFRESH = "PrimeInfoLastRefresh";
    public static final String DEVICE_CLOCK_OFFSET_LAST_REFRESH = "DeviceClockOffsetLastRefresh";
    public static final String PRIME_INFO_UPDATE_FREQUENCY = "PrimeInfoUpdateFrequency";
    public static final String DEVICE_CLOCK_OFFSET_UPDATE_FREQUENCY = "DeviceClockOffsetUpdateFrequency";
    public static final String FIRST_TIME_UX_NAME = "firstTimeUXName";


    public static final String NOTIFICATION_OPT_IN_TIME = "notificationOptInTime";


    /**
     * The key string differs from the constant name; existing installs are read by the string, so
     * it must stay as it is.
     */
    public static final String HAS_CONFIRMED_STORE_SELECTION = "hasConfirmedStorePreselection";
    // When set, the store selection confirmation state is kept across clearDataStore().
    public static final String RETAIN_STORE_SELECTION_CONFIRMATION_STATE =
        "retainStoreSelectionConfirmationState";
    public static final String LAST_KNOWN_VERSION_NAME = "LastKnownVersionString";
    public static final String LAST_KNOWN_VERSION_CODE = "LastKnownVersionCode";

    public static final String FIRST_APP_SESSION = "firstAppSession";

    public static final String PREVENT_NAVIGATION_ON_SIGN_IN_SUCCESS =
        "preventNavigateOnSignInSuccess";

    public static final String VERSION_CODE = "versionCode";


    // Push Notification related preferences
    public static final String PUSH_FCM_TOKEN = "pushFcmToken";
    public static final String IS_PUSH_OS_ENABLED = "isPushOSEnabled";
    public static final String IS_PUSH_CHANNEL_GENERAL_ENABLED = "isPushChannelGeneralEnabled";
    /**
     * The stored key string has no P0 in it, so renaming it would lose values already saved under
     * the old key.
     */
    public static final String IS_PUSH_CHANNEL_P0_ENABLED = "isPushChannelEnabled";
    public static final String IS_PUSH_CHANNEL_PURCHASE_ENABLED = "isPushChannelPurchaseEnabled";
    public static final String IS_PUSH_REGISTERED = "isPushRegistered";

    /**
     * Store a string in the datastore
     *
     * @param preference Key used to access stored string
     * @param value String to store
     */
    public static synchronized void putString(String preference, String value) {
        // commit() writes synchronously and blocks the caller until the disk write finishes, so
        // the stored value is on disk when this returns.
        SharedPreferences dataStore = WFMApplication.wfmInstance.getApplicationContext()
            .getSharedPreferences(DATASTORE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = dataStore.edit();
        editor.putString(preference, value);
        editor.commit();
    }

    /**
     * Retrieve a string from the datastore.
     *
     * @param preference Key used to access stored string
     * @return String value associated with preference key, null if no string stored
     */
    public static synchronized String getString(String preference) {
        // Absent keys come back as null, which callers must handle.
        return WFMApplication.wfmInstance.getApplicationContext()
            .getSharedPreferences(DATASTORE_FILENAME, Context.MODE_PRIVATE)
            .getString(preference, null);
    }

    /**
     * Store a long in the datastore
     *
     * @param preference Key used to access stored long
     * @param value Long to store
     */
    public static synchronized void putLong(String preference, Long value) {
        SharedPreferences dataStore = WFMApplication.wfmInstance.getApplicationContext()
            .getSharedPreferences(DATASTORE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = dataStore.edit();
        editor.putLong(preference, value);
        editor.commit();
    }

    /**
     * Retrieve a long from the datastore. NOTE: Returns zero if nothing found at preference key.
     *
     * @param preference Key used to access stored long
     * @return Long value associated with preference key, zero if no number stored
     */
    public static synchronized Long getLong(String preference) {
        // A stored 0 and a missing key both read as 0; use containsPreference to tell them apart.
        return WFMApplication.wfmInstance.getApplicationContext()
            .getSharedPreferences(DATASTORE_FILENAME, Context.MODE_PRIVATE)
            .getLong(preference, 0L);
    }

    /**
     * Store an Integer in the datastore
     *
     * @param preference Key used to access stored Integer
     * @param value Integer to store
     */
    public static synchronized void putInt(String preference, Integer value) {
        // Unboxing a null Integer here throws NullPointerException; the same holds for putLong,
        // putFloat and putBoolean.
        SharedPreferences dataStore = WFMApplication.wfmInstance.getApplicationContext()
            .getSharedPreferences(DATASTORE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = dataStore.edit();
        editor.putInt(preference, value);
        editor.commit();
    }

    /**
     * Retrieve a integer from the datastore. NOTE: Returns zero if nothing found at preference key
     *
     * @param preference Key used to access stored integer
     * @return Integer value associated with preference key, zero if no number stored
     */
    public static synchronized Integer getInt(String preference) {
        // A stored 0 and a missing key both read as 0.
        return WFMApplication.wfmInstance.getApplicationContext()
            .getSharedPreferences(DATASTORE_FILENAME, Context.MODE_PRIVATE)
                .getInt(preference, 0);
    }

    /**
     * Store a Float in the datastore
     *
     * @param preference Key used to access stored Float
     * @param value Float to store
     */
    public static synchronized void putFloat(String preference, Float value) {
        SharedPreferences dataStore = WFMApplication.wfmInstance.getApplicationContext()
            .getSharedPreferences(DATASTORE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = dataStore.edit();
        editor.putFloat(preference, value);
        editor.commit();
    }

    /**
     * Retrieve a Float from the datastore
     *
     * @param preference Key used to access stored Float
     * @return Float value associated with preference key, 0 if no digits stored
     */
    public static synchronized Float getFloat(String preference) {
        // A missing key reads as 0.0, the same as a stored zero.
        return WFMApplication.wfmInstance.getApplicationContext()
            .getSharedPreferences(DATASTORE_FILENAME, Context.MODE_PRIVATE)
            .getFloat(preference, 0.0F);
    }

    /**
     * Store a Boolean in the datastore
     *
     * @param preference Key used to access stored Boolean
     * @param value Boolean to store
     */
    public static synchronized void putBoolean(String preference, Boolean value) {
        SharedPreferences dataStore = WFMApplication.wfmInstance.getApplicationContext()
            .getSharedPreferences(DATASTORE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = dataStore.edit();
        editor.putBoolean(preference, value);
        editor.commit();
    }

    /**
     * Retrieve a Boolean from the datastore. NOTE: Assumes default state of false.
     *
     * @param preference Key used to access stored Boolean
     * @return Bolean value associated with preference key, false if no boolean stored
     */
    public static synchronized Boolean getBoolean(String preference) {
        // A missing key reads as false, so an unset flag acts exactly like one set to false.
        return WFMApplication.wfmInstance.getApplicationContext()
            .getSharedPreferences(DATASTORE_FILENAME, Context.MODE_PRIVATE)
                .getBoolean(preference, false);
    }

    /**
     * Use this method to check if a preference key has been defined in a preference file.
     */
    public static synchronized Boolean containsPreference(String preference) {
        return WFMApplication.wfmInstance.getApplicationContext()
            .getSharedPreferences(DATASTORE_FILENAME, Context.MODE_PRIVATE)
            .contains(preference);
    }

    /**
     * Removing a key that is not present leaves the file unchanged.
     */
    public static synchronized void removePreference(String preference) {
        SharedPreferences dataStore = WFMApplication.wfmInstance.getApplicationContext()
            .getSharedPreferences(DATASTORE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = dataStore.edit();

        editor.remove(preference);
        editor.commit();
    }

    /**
     * Clears previously stored data, keeping the preferred store, sign-in navigation,
     * first session, one-time events, push and (if retained) store confirmation state.
     */
    public static synchronized void clearDataStore() {
        // Values kept across the clear
        String preferredStore = getString(CUSTOMER_PREFFERED_STORE);
        // A missing key reads as false, so after a clear this key is always present, even if it
        // was never set before.
        Boolean preventNavigateOnSignInSuccess =
            getBoolean(PREVENT_NAVIGATION_ON_SIGN_IN_SUCCESS);
        String hasConfirmedStorePreselection = getString(HAS_CONFIRMED_STORE_SELECTION);
        // This flag itself is not written back, so it is lost by the clear and keeps the
        // confirmation state only once.
        Boolean retainStoreSelectionConfirmationState =
            getBoolean(RETAIN_STORE_SELECTION_CONFIRMATION_STATE);
        Boolean firstTimeUser = getBoolean(FIRST_APP_SESSION);
        String pushFcmToken = getString(PUSH_FCM_TOKEN);
        Boolean isPushOSEnabled = getBoolean(IS_PUSH_OS_ENABLED);
        Map<String, ?> kept = WFMApplication.wfmInstance.getApplicationContext()
            .getSharedPreferences(DATASTORE_FILENAME, Context.MODE_PRIVATE).getAll();

        // Clear the actual data
        hardClearDataStore();

        // Return state for the data we want to maintain
        putString(CUSTOMER_PREFFERED_STORE, preferredStore);
        putBoolean(PREVENT_NAVIGATION_ON_SIGN_IN_SUCCESS, preventNavigateOnSignInSuccess);
        putBoolean(FIRST_APP_SESSION, firstTimeUser);
        // Like the first session, a one-time event's flag (MetricsHelper.recordOneTimeEvent) stays
        for (Map.Entry<String, ?> entry : kept.entrySet()) {
            if (entry.getKey().startsWith(MetricsHelper.ONE_TIME_EVENT_PREFIX + "_")) {
                putBoolean(entry.getKey(), (Boolean) entry.getValue());
            }
        }
        // When the flag is false the confirmation state is dropped. When it is true but nothing
        // was stored, a null string is written back.
        if (retainStoreSelectionConfirmationState) {
            putString(HAS_CONFIRMED_STORE_SELECTION, hasConfirmedStorePreselection);
        }
        // A missing token comes back from getString as null and is written back as null.
        putString(PUSH_FCM_TOKEN, pushFcmToken);
        putBoolean(IS_PUSH_OS_ENABLED, isPushOSEnabled);
    }

    /*
     * The complete option for clearing the datastore. This will wipe out ALL data
     * stored in this datastore.
     */
    public static synchronized void hardClearDataStore() {
        // Unlike clearDataStore, nothing survives this call, including the push token and the
        // preferred store.
        SharedPreferences dataStore = WFMApplication.wfmInstance.getApplicationContext()
            .getSharedPreferences(DATASTORE_FILENAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = dataStore.edit();
        editor.clear();
        editor.commit();
    }
}
