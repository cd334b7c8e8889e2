package com.landeza.wholefoodsmarket.util;

import android.app.Activity;
import android.content.Intent;

import com.amazon.mobile.mash.constants.WebConstants;
import com.landeza.wholefoodsmarket.ModalActivity;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;

/**
 * Helper class for launching modal activity
 */
public class SMASHModalHelper {

    /**
     * Launches modal activity with data from smash.
     *
     * @param activity from which we expect modal activity to be launched.
     * @param params URL to load in the modal.
     */
    public static void launchModalActivity(Activity activity, String params) {
        Intent modalIntent = new Intent(activity, ModalActivity.class);
        // The URL is stored under the SDK's web view URL key for ModalActivity to read.
        modalIntent.putExtra(WebConstants.getWebViewUrlKey(), params);
        // The metric name is derived from the same URL at launch time.
        modalIntent.putExtra("ModalMetric", MetricsHelper.getModalMetricFromUrl(params));
        activity.startActivity(modalIntent);
    }

}
