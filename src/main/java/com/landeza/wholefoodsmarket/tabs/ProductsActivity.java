/*
 * Configures the products tab for the web-view tab base: which navigation item it owns, which web
 * fragment it shows, and the names its metrics are logged under.
 */
package com.landeza.wholefoodsmarket.tabs;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.products.ProductsWebViewFragment;
import com.landeza.wholefoodsmarket.webview.WfmWebViewFragment;

/**
 * Products tab that hosts the products web page.
 */
public class ProductsActivity extends WfmWebViewTabActivity {

    @Override
    public int getBottomNavigationBarItemId() {
        return R.id.products;
    }

    @Override
    protected WfmWebViewFragment getWebViewFragment() {
        // A new fragment on every call, so the base decides how often one is made.
        return new ProductsWebViewFragment();
    }

    @Override
    protected String getPageLoadMetric() {
        return "ProductsPage";
    }

    @Override
    protected String getPageViewMetric() {
        return "ProductsTabView";
    }

    @Override
    protected String getPageViewOfflineMetric() {
        return "ProductsTabViewOffline";
    }

    @Override
    protected String getPageViewTimeMetric() {
        return "ProductsTabViewTime";
    }
}
