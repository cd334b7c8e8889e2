/*
 * Turns a failed Volley request into an error dialog. It logs the failure, chooses a message by
 * the type of error, shows the dialog under the category as its fragment tag, and can finish the
 * activity afterwards.
 */
package com.landeza.wholefoodsmarket.core.common;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.landeza.wholefoodsmarket.core.R;
import com.landeza.wholefoodsmarket.core.fragments.WFMErrorDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tells the user about a failed request in an error dialog whose message fits the failure.
 */
public final class WFMErrorHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(WFMErrorHandler.class);

    private WFMErrorHandler() {
    }

    /**
     * @param category where it failed (an {@link IWFMDialogConstants} value)
     * @param finishActivity whether the screen closes too
     */
    public static void handleContextSensitiveError(VolleyError error, Activity activity, String category,
            boolean finishActivity, FragmentManager fragmentManager) {
        // Logged before the null check, so a failure is recorded even when there is no screen to
        // show it on. String.valueOf handles a null error.
        LOGGER.warn("Request failed ({}): {}", category, String.valueOf(error));
        // Without an activity there are no string resources to read and no screen to close, so
        // nothing is shown.
        if (activity == null) {
            return;
        }
        int message;
        // Timeouts and network failures have their own messages. Any other error, including a null
        // one, gets the general service message.
        if (error instanceof TimeoutError) {
            message = R.string.core_error_timeout;
        } else if (error instanceof NetworkError) {
            message = R.string.core_error_network;
        } else {
            message = R.string.core_error_service;
        }
        // The category doubles as the fragment tag, so dialogs from different categories can be
        // found separately.
        WFMErrorDialog.newInstance(activity.getString(R.string.core_error_title), activity.getString(message))
                .show(fragmentManager, category);
        // show() only commits the fragment transaction. Finishing right after it closes the screen
        // in the same call.
        if (finishActivity) {
            activity.finish();
        }
    }
}
