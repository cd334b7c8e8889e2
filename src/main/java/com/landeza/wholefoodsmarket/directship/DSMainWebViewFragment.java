/*
 * Web view fragment for the shipped-to-you main page: its route comes from a DSMainRouteUtils, and
 * it reports the page type DSMain.
 */
package com.landeza.wholefoodsmarket.directship;

import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.webview.WfmWebViewFragment;

/**
 * A simple {@link WfmWebViewFragment} subclass
 */
public class DSMainWebViewFragment extends WfmWebViewFragment {

    final String pageType = "DSMain";
    public DSMainRouteUtils routeUtils;

    /**
     * Depends on the static application instance being set before construction; otherwise the
     * manager lookups throw a NullPointerException.
     */
    public DSMainWebViewFragment(){
        // Get an instance of application.
        WFMApplication app = WFMApplication.wfmInstance;
        routeUtils = new DSMainRouteUtils(app.getAuthenticationManager(), app.getCustomerStoreManager());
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
