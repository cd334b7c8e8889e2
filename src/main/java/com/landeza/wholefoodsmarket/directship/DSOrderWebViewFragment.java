/*
 * Web view fragment for the orders page: its route comes from a DSOrderRouteUtils and it reports
 * the page type DSOrder. Once the view exists, it hides the header's account and cart controls.
 */
package com.landeza.wholefoodsmarket.directship;

import android.os.Bundle;
import android.view.View;

import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.webview.WfmWebViewFragment;

public class DSOrderWebViewFragment extends WfmWebViewFragment {

    final String pageType = "DSOrder";
    public DSOrderRouteUtils routeUtils;

    /**
     * Reads the static application instance, which must already be set, or the manager lookups
     * throw.
     */
    public DSOrderWebViewFragment(){
        // Get an instance of application.
        WFMApplication app = WFMApplication.wfmInstance;
        routeUtils = new DSOrderRouteUtils(app.getAuthenticationManager(), app.getCustomerStoreManager());
    }

    @Override
    public String getRoute() {
        return routeUtils.getHomeRoute();
    }

    @Override
    public String getPageType() {
        return pageType;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base view setup runs first; then the account button, cart button and cart count
        // label are set to GONE, so this page shows none of them.
        super.onViewCreated(view, savedInstanceState);

        //Remove unnecessary header icons here.
        appHeader.getAccountButton().setVisibility(View.GONE);
        appHeader.getCartButton().setVisibility(View.GONE);
        appHeader.getCartCountLabel().setVisibility(View.GONE);
    }
}
