/*
 * Web view fragment for the shopping list that hides the app header and reports its page type as
 * ShoppingList.
 */
package com.landeza.wholefoodsmarket.shoppinglist;

import android.os.Bundle;
import android.view.View;

import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.webview.WfmWebViewFragment;

public class ASLWebViewFragment extends WfmWebViewFragment {
    public ASLRouteUtils routeUtils;
    private String pageType;

    /**
     * Reads its managers from the WFMApplication singleton, so the application instance must
     * already be set when the fragment is instantiated.
     */
    public ASLWebViewFragment() {
        WFMApplication app = WFMApplication.wfmInstance;
        this.pageType = "ShoppingList";
        this.routeUtils = new ASLRouteUtils(
                app.getAuthenticationManager(),
                app.getCustomerStoreManager());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The header is hidden only after the base setup in super has run.
        super.onViewCreated(view, savedInstanceState);
        appHeader.setVisibility(View.GONE);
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
