package com.landeza.wholefoodsmarket.util;

public final class RouteConstructor {

    /**
     * @param bu store Id
     * @return string representation of the route for the /storeDetails endpoint
     */
    public static String constructStoreDetailsRoute(int bu) {
        // The bu is appended as decimal text, so 10145 gives
        // /wholefoodsapp/app/v1/api/storeDetails/10145.
        return UrlBuilderUtil.buildUrl("/wholefoodsapp/app/v1/api/storeDetails/" + bu);
    }
}
