/*
 * Route helper for the shopping-list web view that keeps its base class's authentication and store
 * managers and supplies a fixed absolute URL as its path.
 */
package com.landeza.wholefoodsmarket.shoppinglist;

import com.landeza.wholefoodsmarket.authentication.AuthenticationManager;
import com.landeza.wholefoodsmarket.store.CustomerStoreManager;
import com.landeza.wholefoodsmarket.webview.WfmRouteUtils;

public class ASLRouteUtils extends WfmRouteUtils {
    private static final String ASL_PATH =
            "https://www.amazon.com/gp/alexa-shopping-list?ref_=list_d_wl_ys_list_1";

    public ASLRouteUtils(AuthenticationManager authenticationManager,
                         CustomerStoreManager customerStoreManager) {
        super(authenticationManager, customerStoreManager);
    }

    @Override
    public String getPath() {
        return ASL_PATH;
    }
}
