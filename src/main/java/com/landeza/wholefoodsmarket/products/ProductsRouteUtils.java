/*
 * Route helper for the products web view. It passes the authentication and store managers straight
 * to WfmRouteUtils and supplies the production products address as its path.
 */
package com.landeza.wholefoodsmarket.products;

import com.landeza.wholefoodsmarket.authentication.AuthenticationManager;
import com.landeza.wholefoodsmarket.store.CustomerStoreManager;
import com.landeza.wholefoodsmarket.webview.WfmRouteUtils;

public class ProductsRouteUtils extends WfmRouteUtils {

  private static final String PRODUCTS_PROD_PATH = "https://www.shop.example/products";
  private static final String PRODUCTS_GAMMA_PATH =
      "https://gamma.shop.example/products";
  private static final String PRODUCTS_BETA_PATH = "https://beta.shop.example/products";

  public ProductsRouteUtils(
      final AuthenticationManager authenticationManager,
      final CustomerStoreManager customerStoreManager) {
    super(authenticationManager, customerStoreManager);
  }

  @Override
  public String getPath() {
    // The same fixed address comes back on every call; nothing here varies it by account, store or
    // environment.
    return PRODUCTS_PROD_PATH;
  }
}
