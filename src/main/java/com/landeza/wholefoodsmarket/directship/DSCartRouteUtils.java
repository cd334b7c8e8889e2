/*
 * Route helper for the shipped-to-you cart web page. It passes the authentication and
 * customer-store managers to WfmRouteUtils and overrides getPath.
 */
package com.landeza.wholefoodsmarket.directship;

import com.landeza.wholefoodsmarket.authentication.AuthenticationManager;
import com.landeza.wholefoodsmarket.store.CustomerStoreManager;
import com.landeza.wholefoodsmarket.webview.WfmRouteUtils;

public class DSCartRouteUtils extends WfmRouteUtils {
    /**
     * Cart addresses for three environments; getPath returns only the production one.
     */
    private static final String DS_CART_PROD_PATH  = "https://www.market-one.example/shipped-to-you/cart";
    private static final String DS_CART_BETA_PATH  = "https:/integ.market-two.example/shipped-to-you/cart";
    private static final String DS_CART_GAMMA_PATH = "https://preprod.internal-net.example/shipped-to-you/cart";

    public DSCartRouteUtils(AuthenticationManager authenticationManager, CustomerStoreManager customerStoreManager) {
        super(authenticationManager, customerStoreManager);
    }

    @Override
    public String getPath() {return DS_CART_PROD_PATH;}
}
