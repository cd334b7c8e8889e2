package com.amazon.identity.auth.device.api;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import javax.annotation.CheckForNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the sign-in SDK's account manager (the SDK is not served). There is no sign-in
 * service or page: the device keeps at most one account. Registering, with or without UI, stores
 * the account that the system property {@code map.signin.account} names ("directedId|name"); with
 * none named it fails as a cancelled sign-in, and with an account already on the device it reports
 * ACCOUNT_ALREADY_EXISTS with that account's id. SSO bootstrapping offers the named account as
 * one signed in by another app. Callbacks run on the main thread.
 */
public class MAPAccountManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(MAPAccountManager.class);

    /** Result key of the registered account's directed id. */
    static final String ACCOUNT_ID = "com.amazon.dcp.sso.property.account.acctId";

    private final LocalAccountStore store;

    public MAPAccountManager(Context context) {
        this.store = new LocalAccountStore(context);
    }

    /**
     * @return the directed id of the account on this device, or null if there is none
     */
    @CheckForNull
    public String getAccount() {
        return store.getDirectedId();
    }

    public MAPFuture<Bundle> registerAccountWithUI(Activity activity, SigninOption signinOption, Bundle options,
            @CheckForNull Callback callback) {
        return register(callback);
    }

    public MAPFuture<Bundle> registerAccount(RegistrationType registrationType, Bundle options,
            @CheckForNull Callback callback) {
        return register(callback);
    }

    /**
     * Confirms the account named under the account id key of the options: it succeeds when that
     * account is the one on this device.
     */
    public MAPFuture<Bundle> authenticateAccountWithUI(Activity activity, SigninOption signinOption, Bundle options,
            @CheckForNull Callback callback) {
        String directedId = options.getString(ACCOUNT_ID);
        if (!store.isRegistered(directedId)) {
            return MAPFuture.failed(registrationError(RegistrationError.REGISTER_FAILED,
                    AccountManager.ERROR_CODE_BAD_ARGUMENTS, "No account " + directedId + " on this device"), callback);
        }
        return MAPFuture.succeeded(accountBundle(directedId), callback);
    }

    public MAPFuture<Bundle> deregisterAccount(@CheckForNull String directedId, @CheckForNull Callback callback) {
        if (!store.isRegistered(directedId)) {
            return MAPFuture.failed(MAPFuture.errorBundle(0, "No account " + directedId + " on this device"),
                    callback);
        }
        store.removeAccount();
        LOGGER.info("Deregistered account {}", directedId);
        return MAPFuture.succeeded(new Bundle(), callback);
    }

    /**
     * Offers the account that {@code map.signin.account} names as one another app signed in on the
     * device, with a new SSO code that expires in ten minutes; with none named, it fails.
     */
    public MAPFuture<Bundle> bootstrapSSO(@CheckForNull Callback callback) {
        String named = System.getProperty(LocalAccountStore.ACCOUNT_PROPERTY, "").trim();
        if (named.isEmpty()) {
            return MAPFuture.failed(MAPFuture.errorBundle(BootstrapError.UNRECOGNIZED.value(),
                    "No account signed in on this device"), callback);
        }
        int separator = named.indexOf('|');
        HashMap<String, String> account = new HashMap<>();
        account.put("accountDirectedId", separator < 0 ? named : named.substring(0, separator));
        account.put("accountCustomerName", separator < 0 ? null : named.substring(separator + 1));
        ArrayList<HashMap<String, String>> accounts = new ArrayList<>();
        accounts.add(account);
        Bundle result = new Bundle();
        result.putSerializable("ssoAccountsList", accounts);
        result.putString("ssoCode", UUID.randomUUID().toString());
        result.putString("bootstrapHostDeviceType", "Android");
        result.putString("bootstrapHostDSN", store.getDeviceSerialNumber());
        result.putLong("ssoCodeExpiresIn", 600);
        return MAPFuture.succeeded(result, callback);
    }

    private MAPFuture<Bundle> register(@CheckForNull Callback callback) {
        String registered = store.getDirectedId();
        if (registered != null) {
            Bundle error = registrationError(RegistrationError.ACCOUNT_ALREADY_EXISTS, 0,
                    "An account is already registered on this device");
            error.putString(ACCOUNT_ID, registered);
            return MAPFuture.failed(error, callback);
        }
        String directedId = store.registerNamedAccount();
        if (directedId == null) {
            LOGGER.info("Sign-in cancelled: system property {} names no account", LocalAccountStore.ACCOUNT_PROPERTY);
            return MAPFuture.failed(registrationError(RegistrationError.REGISTER_FAILED,
                    AccountManager.ERROR_CODE_CANCELED,
                    "Sign-in cancelled: no account named in " + LocalAccountStore.ACCOUNT_PROPERTY), callback);
        }
        LOGGER.info("Registered account {}", directedId);
        return MAPFuture.succeeded(accountBundle(directedId), callback);
    }

    private static Bundle accountBundle(String directedId) {
        Bundle bundle = new Bundle();
        bundle.putString(ACCOUNT_ID, directedId);
        return bundle;
    }

    /**
     * @param accountManagerErrorCode the android.accounts.AccountManager error code, read as "errorCode"
     */
    private static Bundle registrationError(RegistrationError error, int accountManagerErrorCode, String message) {
        Bundle bundle = MAPFuture.errorBundle(error.value(), message);
        bundle.putInt("errorCode", accountManagerErrorCode);
        return bundle;
    }

    /**
     * Registration failures, as the error code of an error bundle.
     */
    public enum RegistrationError {
        ACCOUNT_ALREADY_EXISTS(1),
        DEVICE_ALREADY_REGISTERED(2),
        NETWORK_FAILURE(3),
        REGISTER_FAILED(4);

        private final int value;

        RegistrationError(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * SSO bootstrap failures; the stand-in has no SSO partner app, so none is told apart.
     */
    public enum BootstrapError {
        UNRECOGNIZED(0, "Unrecognized");

        private final int value;
        private final String name;

        BootstrapError(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public static BootstrapError fromValue(int value) {
            for (BootstrapError error : values()) {
                if (error.value == value) {
                    return error;
                }
            }
            return UNRECOGNIZED;
        }

        public int value() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Options of the sign-in page; the stand-in shows none.
     */
    public static final class AuthPortalActivityUIOptions {

        public enum ProgressBarState {
            SPINNER_MEDIUM
        }

        public enum ScreenPosition {
            CENTER_CENTER
        }
    }
}
