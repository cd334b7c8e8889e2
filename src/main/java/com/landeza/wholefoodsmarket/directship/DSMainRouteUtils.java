/*
 * Route helper for the shipped-to-you main web page. It hands the authentication and
 * customer-store managers to WfmRouteUtils and overrides getPath.
 */
package com.landeza.wholefoodsmarket.directship;

import com.landeza.wholefoodsmarket.authentication.AuthenticationManager;
import com.landeza.wholefoodsmarket.store.CustomerStoreManager;
import com.landeza.wholefoodsmarket.webview.WfmRouteUtils;

public class DSMainRouteUtils extends WfmRouteUtils{
    /**
     * Main-page addresses for three environments; getPath returns only the production one.
     */
    private static final String DS_MAIN_PROD_PATH = "https://www.market-three.example/shipped-to-you";
    private static final String DS_MAIN_BETA_PATH = "https://integ.market-two.example/shipped-to-you";
    private static final String DS_MAIN_GAMMA_PATH = "https://preprod.internal-net.example/shipped-to-you";

    public DSMainRouteUtils(AuthenticationManager authenticationManager, CustomerStoreManager customerStoreManager) {
        super(authenticationManager, customerStoreManager);
    }

    @Override
    public String getPath() {return DS_MAIN_PROD_PATH;}
}
