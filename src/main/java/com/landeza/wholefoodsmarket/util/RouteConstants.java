/*
 * Collects the server paths used to open web content and call app APIs, each built by joining
 * shared prefixes. It also holds store link formats and a map from tab routes to the activities
 * that host them. Everything is static and the constructor is private, so the class is never
 * instantiated.
 */
package com.landeza.wholefoodsmarket.util;

import com.google.common.collect.ImmutableMap;
import com.landeza.wholefoodsmarket.tabs.AccountActivity;
import com.landeza.wholefoodsmarket.tabs.PrimeCodeActivity;

import java.util.Map;

public final class RouteConstants {
    private RouteConstants() {

    }

    private static final String GET_SERVER_TIMESTAMP = "getServerTimestamp";
    public static final String DS_ORDERS_ROUTE = "/wholefoodsapp/app/v1/content/ds-order";
    public static final String ROOT_PATH = "/wholefoodsapp/app/";
    /**
     * Prefixes nest: ROOT_PATH plus v1/ gives APP_PATH, which then splits into content/ and api/.
     * For example, PRIME_CODE_ROUTE becomes
     * /wholefoodsapp/app/v1/content/prime-code/prime-code.html.
     */
    public static final String APP_PATH = ROOT_PATH + "v1/";
    public static final String APP_CONTENT_PATH = APP_PATH + "content/";
    public static final String APP_API_PATH = APP_PATH + "api/";

    public static final String PRIME_CODE_RELATIVE_ROUTE = "prime-code/prime-code.html";
    public static final String PRIME_CODE_ROUTE = APP_CONTENT_PATH + PRIME_CODE_RELATIVE_ROUTE;

    public static final String STORE_SELECTOR_RELATIVE_ROUTE = "store-selector/index.html";
    public static final String STORE_SELECTOR_ROUTE = APP_CONTENT_PATH + STORE_SELECTOR_RELATIVE_ROUTE;
    public static final String ACCOUNT_RELATIVE_ROUTE = "account/index.html";
    public static final String ACCOUNT_ROUTE = APP_CONTENT_PATH + ACCOUNT_RELATIVE_ROUTE;
    public static final String HELP_RELATIVE_ROUTE = "account/help.html";
    public static final String HELP_ROUTE = APP_CONTENT_PATH + HELP_RELATIVE_ROUTE;
    
    public static final String OFFERS_ROUTE = "/wholefoodsapp/promotions";
    public static final String PUSH_NOTIFICATION_CENTER_ROUTE = APP_CONTENT_PATH + "push-notification-settings";

    public static final String WELCOME_RELATIVE_ROUTE = "welcome/welcome.html";
    public static final String WELCOME_ROUTE = APP_CONTENT_PATH + WELCOME_RELATIVE_ROUTE;
    public static final String SSO_WELCOME_RELATIVE_ROUTE = "welcome/sso.html";
    public static final String SSO_WELCOME_ROUTE = APP_CONTENT_PATH + SSO_WELCOME_RELATIVE_ROUTE;

    /**
     * The bare API names are public alongside their full routes; for example,
     * GET_PRIME_STATUS_ROUTE is /wholefoodsapp/app/v1/api/getPrimeStatus. The server timestamp
     * name is private and reachable only through its route.
     */
    public static final String REGISTER_PUBLIC_KEY = "registerPublicKey";
    public static final String REGISTER_PUBLIC_KEY_ROUTE = APP_API_PATH + REGISTER_PUBLIC_KEY;
    public static final String GET_PRIME_STATUS = "getPrimeStatus";
    public static final String GET_PRIME_STATUS_ROUTE = APP_API_PATH + GET_PRIME_STATUS;
    public static final String GET_CLOSEST_STORE = "getClosestStore";
    public static final String GET_CLOSEST_STORE_ROUTE = APP_API_PATH + GET_CLOSEST_STORE;
    public static final String GET_SERVER_TIMESTAMP_ROUTE = APP_API_PATH + GET_SERVER_TIMESTAMP;

    /**
     * Each %s is a placeholder to be filled with String.format before the link is used.
     */
    public static final String AMAZON_APP_STORE_LINK = "amzn://apps/android?p=%s";
    public static final String GOOGLE_PLAY_MARKETPLACE_LINK = "market://details?id=%s";

    /**
     * Keys are full route strings, so lookups must use an absolute path such as ACCOUNT_ROUTE, not
     * the relative one. The Guava builder rejects duplicate keys, and the map cannot be changed
     * after it is built.
     */
    public static final Map<String, Class> TABBED_ROUTES = ImmutableMap.<String, Class>builder()
        .put(PRIME_CODE_ROUTE, PrimeCodeActivity.class)
        .put(ACCOUNT_ROUTE, AccountActivity.class)
        .build();

}
