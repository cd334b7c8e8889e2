/*
 * Builds the web app route URL for a page by taking the path from getPath(), which subclasses
 * override, and appending the source marker, the sign-in state from AuthenticationManager and the
 * customer's store from CustomerStoreManager as query parameters.
 */
package com.landeza.wholefoodsmarket.webview;

import com.landeza.wholefoodsmarket.authentication.AuthenticationManager;
import com.landeza.wholefoodsmarket.store.CustomerStoreManager;

public class WfmRouteUtils {
    /**
     * The query fragments below are joined in a fixed order: SOURCE_PARAMETER starts the query
     * with "?", so the other two must begin with "&".
     */
    private static final String WEB_APP_PARAMETER = "source=webApp";
    private static final String SOURCE_PARAMETER = "?" + WEB_APP_PARAMETER;
    private static final String AUTHENTICATED_PARAMETER = "&authenticated=%s";
    private static final String STORE_PARAMETER = "&store=%s";
    private AuthenticationManager authenticationManager;
    private CustomerStoreManager customerStoreManager;

    public WfmRouteUtils(AuthenticationManager authenticationManager, CustomerStoreManager customerStoreManager) {
        this.authenticationManager = authenticationManager;
        this.customerStoreManager = customerStoreManager;
    }

    public String getPath() {
        // each subroute extend this class and override the path
        return "Not Implemented";
    }

    /**
     * For example, if a subclass returns "/sales", the user is signed in and the home store is 5,
     * this yields "/sales?source=webApp&authenticated=yes&store=5".
     */
    public String getHomeRoute() {
        return getPath() + SOURCE_PARAMETER
         + getAuthenticatedParameter() + getStoreParameter();
    }

    String getAuthenticatedParameter() {
        String authenticatedYesNoResult =
            authenticationManager.isAuthenticated() ? "yes" : "no";
        return String.format(AUTHENTICATED_PARAMETER, authenticatedYesNoResult);
    }

    String getStoreParameter() {
        // If customer's home store is not set, the store id 10145 is passed instead.
        int store = customerStoreManager.getCustomerStoreBu().or(10145);
        // The int is formatted through %s, so it appears as plain decimal digits.
        return String.format(getStoreParameterFormat(), store);
    }

    /**
     * Subclasses can override this to use another store key, but the returned format must still
     * hold exactly one %s and start with "&" to fit after the source parameter.
     */
    public String getStoreParameterFormat() {
        return STORE_PARAMETER;
    }
}
