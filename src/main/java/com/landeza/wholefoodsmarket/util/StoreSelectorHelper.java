/*
 * Opens store selection in one of two ways, chosen on each call by the application's feature
 * manager. When the store locator is enabled it starts the native StoreLocatorActivity; otherwise
 * it opens a modal web view that loads the store selector route.
 */
package com.landeza.wholefoodsmarket.util;

import android.app.Activity;
import android.content.Intent;

import com.amazon.mobile.mash.constants.WebConstants;
import com.landeza.wholefoodsmarket.ModalActivity;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;
import com.landeza.wholefoodsmarket.storelocator.StoreLocatorActivity;

public class StoreSelectorHelper {
    
    public static void launchStoreSelector(Activity activity) {
        if (WFMApplication.wfmInstance.getFeatureManager().isStoreLocatorEnabled()) {
            launchStoreLocator(activity);
        } else {
            launchSMASHStoreSelector(activity);
        }
    }

    /**
     * The modal receives the route under the web library's URL key, plus a metric name derived
     * from that same URL, so the two always match.
     */
    private static void launchSMASHStoreSelector(Activity activity) {
        String url = RouteConstants.STORE_SELECTOR_ROUTE;
        Intent modalIntent;
        modalIntent = new Intent(activity, ModalActivity.class);
        modalIntent.putExtra(WebConstants.getWebViewUrlKey(), url);
        modalIntent.putExtra("ModalMetric", MetricsHelper.getModalMetricFromUrl(url));
        activity.startActivity(modalIntent);
    }

    private static void launchStoreLocator(Activity activity) {
        Intent intent = new Intent(activity, StoreLocatorActivity.class);
        activity.startActivity(intent);
    }

}
