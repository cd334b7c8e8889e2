/*
 * Shows the sales flyer in the shared web view fragment, without the app header, at the home route
 * that SalesFlyerRouteUtils builds.
 */
package com.landeza.wholefoodsmarket.salesflyer;

import android.os.Bundle;
import android.view.View;

import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.webview.WfmWebViewFragment;

public class SalesFlyerWebViewFragment extends WfmWebViewFragment {

    public SalesFlyerRouteUtils routeUtils;
    private String pageType;

    /**
     * Android recreates fragments through this no-argument constructor, so the managers come from
     * the static application instance.
     */
    public SalesFlyerWebViewFragment() {
        WFMApplication app = WFMApplication.wfmInstance;
        pageType = "SalesFlyer";
        routeUtils = new SalesFlyerRouteUtils(app.getAuthenticationManager(), app.getCustomerStoreManager());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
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
