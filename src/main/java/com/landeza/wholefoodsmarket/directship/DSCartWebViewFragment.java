/*
 * Web view fragment for the shipped-to-you cart: its route comes from a DSCartRouteUtils, and it
 * reports the page type DSCart.
 */
package com.landeza.wholefoodsmarket.directship;

import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.webview.WfmWebViewFragment;

public class DSCartWebViewFragment extends WfmWebViewFragment {

    final String pageType = "DSCart";
    public DSCartRouteUtils routeUtils;

    /**
     * Reads the static application instance, so that instance must be set before this fragment is
     * built, or the manager lookups throw.
     */
    public DSCartWebViewFragment(){
        // Get an instance of application.
        WFMApplication app = WFMApplication.wfmInstance;
        routeUtils = new DSCartRouteUtils(app.getAuthenticationManager(), app.getCustomerStoreManager());
    }

    @Override
    public String getRoute() {
        return routeUtils.getHomeRoute();
    }

    @Override
    public String getPageType() {
        return pageType;
    }

}
