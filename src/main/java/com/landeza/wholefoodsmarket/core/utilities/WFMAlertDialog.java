/*
 * Static factory that returns a configured AlertDialog.Builder rather than a dialog, so callers
 * chain their buttons and call show() themselves.
 */
package com.landeza.wholefoodsmarket.core.utilities;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builds the app's message dialogs; the caller adds its buttons and shows it.
 */
public final class WFMAlertDialog {

    private WFMAlertDialog() {
    }

    /**
     * @param titleResId the title's string resource, or null for none
     * @param cancelable whether back or a tap outside closes the dialog
     */
    public static AlertDialog.Builder showMessage(Context context, Integer titleResId, String message,
            boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable);
        // A boxed Integer lets null mean no title, which a primitive resource id could not
        // express.
        if (titleResId != null) {
            builder.setTitle(titleResId);
        }
        return builder;
    }
}
