/*
 * Sets up the web-view tab linked to the savings item of the bottom navigation bar. The base tab
 * activity hosts a new SalesFlyerWebViewFragment, and the four metric getters supply this tab's
 * fixed label strings.
 */
package com.landeza.wholefoodsmarket.tabs;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.salesflyer.SalesFlyerWebViewFragment;
import com.landeza.wholefoodsmarket.webview.WfmWebViewFragment;

public class SalesFlyerActivity extends WfmWebViewTabActivity {

    @Override
    public int getBottomNavigationBarItemId() {
        return R.id.savings;
    }

    @Override
    protected WfmWebViewFragment getWebViewFragment() {
        // Returns a fresh instance on each call; the base class asks for one only when no fragment
        // was restored into the container.
        return new SalesFlyerWebViewFragment();
    }

    @Override
    protected String getPageLoadMetric() {
        return "SalesFlyer";
    }

    @Override
    protected String getPageViewMetric() {
        return "SalesFlyerView";
    }

    @Override
    protected String getPageViewOfflineMetric() {
        return "SalesFlyerViewOffline";
    }

    @Override
    protected String getPageViewTimeMetric() {
        return "SalesFlyerViewTime";
    }
}
