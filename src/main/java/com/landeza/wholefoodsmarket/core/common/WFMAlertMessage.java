/*
 * Builds a titled message dialog with one OK button when it is created, and displays it later when
 * show() is called.
 */
package com.landeza.wholefoodsmarket.core.common;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A message for the user in a dialog with one OK button; {@link #show()} shows it.
 */
public class WFMAlertMessage {

    /**
     * Kept so that show() can be called after construction; each call to Builder.show creates a
     * new dialog.
     */
    private final AlertDialog.Builder builder;

    public WFMAlertMessage(Context context, String title, String message) {
        builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
    }

    public void show() {
        builder.show();
    }
}
