/*
 * Resolves app-link paths to the activity, optional route and metric that handle them, and reads
 * and writes the intent extras that carry the route and path. Lookups scan PATH_ACTIVITY_MAP in
 * insertion order and take the first key that the path equals or starts with, so
 * getActivityForPath and recordMetricForPath agree on which key wins. The route is chosen
 * separately by getRouteForPath, which recognises only three of the paths.
 */
package com.landeza.wholefoodsmarket.applinks;

import android.content.Intent;

import com.google.common.collect.ImmutableMap;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaManager;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaMetric;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaMetrics;
import com.landeza.wholefoodsmarket.tabs.AccountActivity;
import com.landeza.wholefoodsmarket.tabs.OrderActivity;
import com.landeza.wholefoodsmarket.tabs.PrimeCodeActivity;
import com.landeza.wholefoodsmarket.tabs.ProductsActivity;
import com.landeza.wholefoodsmarket.tabs.SalesFlyerActivity;
import com.landeza.wholefoodsmarket.tabs.ShoppingListActivity;

import org.apache.commons.lang3.StringUtils;

public class AppLinkUtils {
    private static final String AMAZON_APP_LINK_HOST = "www.amazon.com";
    private static final String APP_LINK_HOST = "www.grocer.example";
    /**
     * Prefix shared by most link paths; the receipts and payment-remediation paths sit outside it.
     */
    private static final String APP_LINK_PATH = "/app";

    private static final String ACCOUNT_APP_LINK_PATH = APP_LINK_PATH + "/account";
    public static final String DIRECT_SHIP_APP_LINK_PATH = APP_LINK_PATH + "/direct-ship";
    public static final String DS_CART_APP_LINK_PATH = APP_LINK_PATH + "/ds-cart";
    private static final String OFFERS_APP_LINK_PATH = APP_LINK_PATH + "/offers";
    private static final String ORDER_APP_LINK_PATH = APP_LINK_PATH + "/order";
    private static final String ORDER_AHEAD_APP_LINK_PATH = APP_LINK_PATH + "/order-ahead";
    private static final String PAYMENT_REMEDIATION_APP_LINK_PATH = "/storecode/payments/remediate-order";
    private static final String PRIME_CODE_APP_LINK_PATH = APP_LINK_PATH + "/prime-code";
    private static final String PRODUCTS_APP_LINK_PATH = APP_LINK_PATH + "/products";
    private static final String RECEIPTS_APP_LINK_PATH = "/wholefoodsmarket/receipts";
    private static final String SAVINGS_APP_LINK_PATH = APP_LINK_PATH + "/savings";
    private static final String SHOPPING_LIST_APP_LINK_PATH = APP_LINK_PATH + "/list";

    /**
     * Maps path prefix to activity. Guava ImmutableMap iterates in insertion order and lookups
     * take the first key the path starts with, so order matters where one key is a prefix of
     * another: "/app/order" is listed before "/app/order-ahead", so "/app/order-ahead" matches the
     * order key first. Both keys map to OrderActivity, so the result is the same.
     */
    private static final ImmutableMap<String, Class> PATH_ACTIVITY_MAP;
    /**
     * Public, and each key of PATH_ACTIVITY_MAP also appears here, mapped to a channel name.
     */
    public static final ImmutableMap<String, String> PATH_CHANNEL_MAP;

    // Intent extra keys for Route and App Link Path
    public static final String APP_LINK_ROUTE_KEY = "appLinkRoute";
    /**
     * Extra that carries the full matched path, including the query when the caller appended one;
     * addPathToIntent sets it.
     */
    public static final String APP_LINK_PATH_KEY = "appLinkPath";

    /**
     * Set once in the static initializer; recordMetricForPath uses its own parameter, not this
     * field.
     */
    public static WfmMinervaManager minervaManager;
    
    static {
        PATH_ACTIVITY_MAP = new ImmutableMap.Builder<String, Class>()
                .put(PRIME_CODE_APP_LINK_PATH, PrimeCodeActivity.class)
                .put(SAVINGS_APP_LINK_PATH, SalesFlyerActivity.class)
                .put(ORDER_APP_LINK_PATH, OrderActivity.class)
                .put(ORDER_AHEAD_APP_LINK_PATH, OrderActivity.class)
                .put(ACCOUNT_APP_LINK_PATH, AccountActivity.class)
                .put(OFFERS_APP_LINK_PATH, AccountActivity.class)
                .put(RECEIPTS_APP_LINK_PATH, AccountActivity.class)
                .put(PAYMENT_REMEDIATION_APP_LINK_PATH, AccountActivity.class)
                .put(DIRECT_SHIP_APP_LINK_PATH, OrderActivity.class)
                .put(DS_CART_APP_LINK_PATH, OrderActivity.class)
                .put(PRODUCTS_APP_LINK_PATH, ProductsActivity.class)
                .put(SHOPPING_LIST_APP_LINK_PATH, ShoppingListActivity.class)
                .build();


        PATH_CHANNEL_MAP = new ImmutableMap.Builder<String, String>()
                .put(PRIME_CODE_APP_LINK_PATH, "PushCategoryp0")
                .put(SAVINGS_APP_LINK_PATH, "PushCategoryp0")
                .put(ORDER_APP_LINK_PATH, "PushCategoryp0")
                .put(ORDER_AHEAD_APP_LINK_PATH, "PushCategoryp0")
                .put(PRODUCTS_APP_LINK_PATH, "PushCategoryp0")
                .put(SHOPPING_LIST_APP_LINK_PATH, "PushCategoryp0")
                .put(ACCOUNT_APP_LINK_PATH, "PushCategoryp0")
                .put(OFFERS_APP_LINK_PATH, "PushCategoryp0")
                .put(RECEIPTS_APP_LINK_PATH, "PushCategoryPurchase")
                .put(PAYMENT_REMEDIATION_APP_LINK_PATH, "PushCategoryPurchase")
                .put(DIRECT_SHIP_APP_LINK_PATH, "PushCategoryPurchase")
                .put(DS_CART_APP_LINK_PATH, "PushCategoryPurchase")
                .build();

        // Runs at class load, so WFMApplication.wfmInstance and its appComponent must be set
        // before any member of this class is first used.
        minervaManager = WFMApplication.wfmInstance.appComponent.getMinervaManager();
    }

    /**
     * Exact, case-sensitive match against the two host constants; equals is called on the
     * argument, so host must not be null.
     */
    public static boolean isValidHost(String host) {
        return host.equals(APP_LINK_HOST) || host.equals(AMAZON_APP_LINK_HOST);
    }

    /**
     * Returns null when the intent is null or never received a route extra, e.g. an intent built
     * only with addPathToIntent.
     */
    public static String getRouteFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }

        return intent.getStringExtra(APP_LINK_ROUTE_KEY);
    }

    /**
     * Computes the route from the path itself instead of taking it as an argument. When
     * getRouteForPath yields null, the intent comes back unchanged with no route extra.
     */
    public static Intent addRouteToIntent(Intent intent, String path) {
        if (intent == null) {
            return null;
        }

        String route = AppLinkUtils.getRouteForPath(path);

        if (route != null) {
            intent.putExtra(APP_LINK_ROUTE_KEY, route);
        }

        return intent;
    }

    public static Intent addPathToIntent(Intent intent, String path) {
        if (intent == null) {
            return null;
        }

        intent.putExtra(APP_LINK_PATH_KEY, path);

        return intent;
    }

    /**
     * Receipts and payment-remediation paths are their own route, matched by prefix, so
     * RECEIPTS_APP_LINK_PATH followed by "?id=1" returns that same string, query included. Offers
     * maps to a fixed route only on exact equality, so "/app/offers?x=1" yields null. Every other
     * path has no route.
     */
    public static String getRouteForPath(String path) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }

        if (path.startsWith(RECEIPTS_APP_LINK_PATH) || path.startsWith(PAYMENT_REMEDIATION_APP_LINK_PATH)) {
            return path;
        }

        if (path.equals(OFFERS_APP_LINK_PATH)) {
            return "/wholefoodsapp/promotions";
        }

        return null;
    }

    /**
     * Returns the activity for the first key, in insertion order, that the path equals or starts
     * with. A query string does not prevent a match, e.g. "/app/products?q=x" gives
     * ProductsActivity. A null or empty path, or one matching no key, gives null.
     */
    public static Class getActivityForPath(String path) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }

        for (String link: PATH_ACTIVITY_MAP.keySet()) {
            if (path.equals(link) || path.startsWith(link)) {
                return PATH_ACTIVITY_MAP.get(link);
            }
        }

        return null;
    }

    /**
     * Uses the same first-match scan as getActivityForPath, then switches on the matched key to
     * pick a counter; order and order-ahead share one counter. The manager passed in is the one
     * recorded to.
     */
    public static void recordMetricForPath(String path, WfmMinervaManager minervaManager) {
        if (StringUtils.isEmpty(path)) {
            return;
        }

        for (String link: PATH_ACTIVITY_MAP.keySet()) {
            if (path.equals(link) || path.startsWith(link)) {
                switch (link) {
                    case PRIME_CODE_APP_LINK_PATH:
                        recordMetricForSource(WfmMinervaMetrics.PrimeCodeTabAppLink, minervaManager);
                        break;
                    case SAVINGS_APP_LINK_PATH:
                        recordMetricForSource(WfmMinervaMetrics.SavingsTabAppLink, minervaManager);
                        break;
                    case PRODUCTS_APP_LINK_PATH:
                        recordMetricForSource(WfmMinervaMetrics.ProductsTabAppLink, minervaManager);
                        break;
                    case SHOPPING_LIST_APP_LINK_PATH:
                        recordMetricForSource(WfmMinervaMetrics.ShoppingListTabAppLink, minervaManager);
                        break;
                    case OFFERS_APP_LINK_PATH:
                        recordMetricForSource(WfmMinervaMetrics.OffersPageAppLink, minervaManager);
                        break;
                    case ORDER_AHEAD_APP_LINK_PATH:
                    case ORDER_APP_LINK_PATH:
                        recordMetricForSource(WfmMinervaMetrics.OrderTabAppLink, minervaManager);
                        break;
                    case ACCOUNT_APP_LINK_PATH:
                        recordMetricForSource(WfmMinervaMetrics.AccountTabAppLink, minervaManager);
                        break;
                    case RECEIPTS_APP_LINK_PATH:
                        recordMetricForSource(WfmMinervaMetrics.ReceiptsPageAppLink, minervaManager);
                        break;
                    case PAYMENT_REMEDIATION_APP_LINK_PATH:
                        recordMetricForSource(WfmMinervaMetrics.PaymentRemediationPageAppLink, minervaManager);
                        break;
                    case DIRECT_SHIP_APP_LINK_PATH:
                        recordMetricForSource(WfmMinervaMetrics.DirectShipAppLink, minervaManager);
                        break;
                    case DS_CART_APP_LINK_PATH:
                        recordMetricForSource(WfmMinervaMetrics.DSCartAppLink, minervaManager);
                        break;
                }
                // record only for the first matching path, like getActivityForPath
                break;
            }
        }
    }

    /**
     * Records one counter increment for the metric through the given manager.
     */
    private static void recordMetricForSource(WfmMinervaMetric metric, WfmMinervaManager minervaManager) {
        minervaManager.recordCounter(metric);
    }
}
