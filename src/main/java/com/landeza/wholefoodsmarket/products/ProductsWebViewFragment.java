/*
 * Web view screen for the products page. On construction it builds a ProductsRouteUtils from the
 * managers held by the global application, loads the home route that helper produces, hides the
 * shared app header once the view exists, and reports the page type "Products".
 */
package com.landeza.wholefoodsmarket.products;

import android.os.Bundle;
import android.view.View;

import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.webview.WfmWebViewFragment;

public class ProductsWebViewFragment extends WfmWebViewFragment {
  private String pageType = "Products";
  public ProductsRouteUtils routeUtils;

  public ProductsWebViewFragment() {
    // Reads the static application instance, so that instance must already be set when this
    // fragment is constructed.
    WFMApplication application = WFMApplication.wfmInstance;
    routeUtils =
        new ProductsRouteUtils(application.getAuthenticationManager(),application.getCustomerStoreManager());
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    appHeader.setVisibility(View.GONE);
  }

  @Override
  public String getRoute() {
    return routeUtils.getHomeRoute();
  }

  @Override
  public String getPageType() {
    return this.pageType;
  }

  /**
   * Called by {@link ProductsWebViewClient} when a products page has finished loading; it does what
   * the other web pages do then.
   */
  public void finishedLoadingProductsPage() {
    finishedLoadingWfmPage();
  }
}
