package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import javax.annotation.CheckForNull;

/**
 * Stand-in part of the sign-in SDK (not served): the one account the device keeps, in
 * SharedPreferences. Registering takes the account that the system property
 * {@value #ACCOUNT_PROPERTY} names as "directedId|name", e.g. "amzn1.account.TEST|Jane Doe"; the
 * account's access token and session id are made at registration.
 */
final class LocalAccountStore {

    static final String ACCOUNT_PROPERTY = "map.signin.account";

    private static final String DIRECTED_ID = "directedId";
    private static final String NAME = "name";
    private static final String ACCESS_TOKEN = "accessToken";
    private static final String SESSION_ID = "sessionId";
    private static final String DEVICE_SERIAL_NUMBER = "deviceSerialNumber";

    private final SharedPreferences preferences;

    LocalAccountStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("map_account", Context.MODE_PRIVATE);
    }

    @CheckForNull
    String getDirectedId() {
        return preferences.getString(DIRECTED_ID, null);
    }

    /**
     * @return whether the given directed id is the account on this device
     */
    boolean isRegistered(@CheckForNull String directedId) {
        return directedId != null && directedId.equals(getDirectedId());
    }

    @CheckForNull
    String getName() {
        return preferences.getString(NAME, null);
    }

    String getAccessToken() {
        return preferences.getString(ACCESS_TOKEN, null);
    }

    String getSessionId() {
        return preferences.getString(SESSION_ID, null);
    }

    /**
     * Stores the account that {@value #ACCOUNT_PROPERTY} names.
     *
     * @return its directed id, or null when the property names none
     */
    @CheckForNull
    synchronized String registerNamedAccount() {
        String named = System.getProperty(ACCOUNT_PROPERTY, "").trim();
        if (named.isEmpty()) {
            return null;
        }
        int separator = named.indexOf('|');
        String directedId = separator < 0 ? named : named.substring(0, separator);
        String name = separator < 0 ? null : named.substring(separator + 1);
        preferences.edit()
                .putString(DIRECTED_ID, directedId)
                .putString(NAME, name)
                .putString(ACCESS_TOKEN, UUID.randomUUID().toString())
                .putString(SESSION_ID, UUID.randomUUID().toString())
                .commit();
        return directedId;
    }

    synchronized void removeAccount() {
        preferences.edit().remove(DIRECTED_ID).remove(NAME).remove(ACCESS_TOKEN).remove(SESSION_ID).commit();
    }

    /**
     * The serial number of this install, made on first use; it outlives accounts.
     */
    synchronized String getDeviceSerialNumber() {
        String serial = preferences.getString(DEVICE_SERIAL_NUMBER, null);
        if (serial == null) {
            serial = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            preferences.edit().putString(DEVICE_SERIAL_NUMBER, serial).commit();
        }
        return serial;
    }
}
