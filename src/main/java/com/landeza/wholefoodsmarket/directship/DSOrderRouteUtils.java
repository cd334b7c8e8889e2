/*
 * Route helper for the account orders web page. It passes the authentication and customer-store
 * managers to WfmRouteUtils and overrides getPath.
 */
package com.landeza.wholefoodsmarket.directship;

import com.landeza.wholefoodsmarket.authentication.AuthenticationManager;
import com.landeza.wholefoodsmarket.store.CustomerStoreManager;
import com.landeza.wholefoodsmarket.webview.WfmRouteUtils;

public class DSOrderRouteUtils extends WfmRouteUtils {
    /**
     * Order-page addresses for three environments; getPath returns only the production one.
     */
    private static final String DS_ORDER_PROD_PATH  = "https://orders.market-two.example/account/orders";
    private static final String DS_ORDER_BETA_PATH  = "https://integ.market-two.example/account/orders";
    private static final String DS_ORDER_GAMMA_PATH = "https://preprod.internal-net.example/account/orders";


    public DSOrderRouteUtils(AuthenticationManager authenticationManager, CustomerStoreManager customerStoreManager) {
        super(authenticationManager, customerStoreManager);
    }

    @Override
    public String getPath() {return DS_ORDER_PROD_PATH;}
}
