/*
 * Supplies the sales flyer page's path and store-parameter format to the WfmRouteUtils base, which
 * builds routes from them together with the authentication and customer store managers.
 */
package com.landeza.wholefoodsmarket.salesflyer;

import com.landeza.wholefoodsmarket.authentication.AuthenticationManager;
import com.landeza.wholefoodsmarket.store.CustomerStoreManager;
import com.landeza.wholefoodsmarket.webview.WfmRouteUtils;

public class SalesFlyerRouteUtils extends WfmRouteUtils {

    private static final String SALES_FLYER_BETA_PATH = "https://beta.grocer.example/sales-flyer";
    private static final String SALES_FLYER_GAMMA_PATH = "https://gamma.grocer.example/sales-flyer";
    private static final String SALES_FLYER_PROD_PATH = "https://www.grocer.example/sales-flyer";
    /**
     * The %s takes a store id; the leading ampersand means this parameter is added after a query
     * string that has already started.
     */
    private static final String SALES_FLYER_STORE_PARAMETER = "&store-id=%s";

    public SalesFlyerRouteUtils(AuthenticationManager authenticationManager, CustomerStoreManager customerStoreManager) {
        super(authenticationManager, customerStoreManager);
    }

    @Override
    public String getPath() {
        return SALES_FLYER_PROD_PATH;
    }

    @Override
    public String getStoreParameterFormat() {
        return SALES_FLYER_STORE_PARAMETER;
    }
}
