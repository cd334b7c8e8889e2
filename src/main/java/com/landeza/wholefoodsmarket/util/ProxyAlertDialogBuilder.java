/*
 * Builds alert dialogs through one fluent API that forwards each call to one of two builders.
 * Normal runs use the AndroidX AppCompat builder; runs where Robolectric classes are on the
 * classpath use the framework android.app builder. The constructor picks the backing builder once,
 * so every setter, create and show go to the same one, and each setter returns this for chaining.
 * The Robolectric check is cached in a static field after the first lookup.
 */
package com.landeza.wholefoodsmarket.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
    Wraps the AppCompat AlertDialog.Builder, falling back to the framework
    AlertDialog.Builder when running under Robolectric unit tests.
 */
public class ProxyAlertDialogBuilder {

    /**
     * Tri-state cache: null means not yet checked, and after that it holds true or false for the
     * rest of the process.
     */
    private static Boolean isRobolectricTest = null;

    /**
     * Detects Robolectric by trying to load its main class by name. Finding the class means test
     * code is present, while ClassNotFoundException means a normal app run; later calls return the
     * cached answer without reflection.
     */
    public static boolean isARobolectricUnitTest() {

        if (isRobolectricTest == null) {
            try {
                Class.forName("org.robolectric.Robolectric");
                isRobolectricTest = true;
            } catch (ClassNotFoundException e) {
                isRobolectricTest = false;
            }
        }

        return isRobolectricTest;
    }


    /**
     * Exactly one of these two is non-null after construction, so every method below only needs to
     * test builder for null to pick the active one.
     */
    private final AlertDialog.Builder builder;
    private final android.app.AlertDialog.Builder legacyBuilder;

    /**
     * The choice is fixed here: under Robolectric, builder stays null and all later calls go to
     * legacyBuilder.
     */
    public ProxyAlertDialogBuilder(Context context) {
        if (isARobolectricUnitTest()) {
            this.builder = null;
            this.legacyBuilder = new android.app.AlertDialog.Builder(context);
        } else {
            this.builder = new AlertDialog.Builder(context);
            this.legacyBuilder = null;
        }
    }

    public Context getContext() {
        if (this.builder != null) {
            return this.builder.getContext();
        } else {
            return this.legacyBuilder.getContext();
        }
    }

    public ProxyAlertDialogBuilder setTitle(int titleId) {
        if (this.builder != null) {
            this.builder.setTitle(titleId);
        } else {
            this.legacyBuilder.setTitle(titleId);
        }
        return this;
    }

    public ProxyAlertDialogBuilder setTitle(CharSequence title) {
        if (this.builder != null) {
            this.builder.setTitle(title);
        } else {
            this.legacyBuilder.setTitle(title);
        }
        return this;
    }

    public ProxyAlertDialogBuilder setMessage(int messageId) {
        if (this.builder != null) {
            this.builder.setMessage(messageId);
        } else {
            this.legacyBuilder.setMessage(messageId);
        }
        return this;
    }

    public ProxyAlertDialogBuilder setMessage(CharSequence message) {
        if (this.builder != null) {
            this.builder.setMessage(message);
        } else {
            this.legacyBuilder.setMessage(message);
        }
        return this;
    }

    /**
     * Button setters come in pairs: the int overload takes a string resource id and the
     * CharSequence overload takes literal text. Either way the listener is passed unchanged to the
     * active builder.
     */
    public ProxyAlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        if (this.builder != null) {
            this.builder.setPositiveButton(textId, listener);
        } else {
            this.legacyBuilder.setPositiveButton(textId, listener);
        }
        return this;
    }

    public ProxyAlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        if (this.builder != null) {
            this.builder.setPositiveButton(text, listener);
        } else {
            this.legacyBuilder.setPositiveButton(text, listener);
        }
        return this;
    }

    public ProxyAlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        if (this.builder != null) {
            this.builder.setNegativeButton(textId, listener);
        } else {
            this.legacyBuilder.setNegativeButton(textId, listener);
        }
        return this;
    }

    public ProxyAlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        if (this.builder != null) {
            this.builder.setNegativeButton(text, listener);
        } else {
            this.legacyBuilder.setNegativeButton(text, listener);
        }
        return this;
    }

    public ProxyAlertDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        if (this.builder != null) {
            this.builder.setNeutralButton(textId, listener);
        } else {
            this.legacyBuilder.setNeutralButton(textId, listener);
        }
        return this;
    }

    public ProxyAlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        if (this.builder != null) {
            this.builder.setNeutralButton(text, listener);
        } else {
            this.legacyBuilder.setNeutralButton(text, listener);
        }
        return this;
    }

    public ProxyAlertDialogBuilder setCancelable(boolean cancelable) {
        if (this.builder != null) {
            this.builder.setCancelable(cancelable);
        } else {
            this.legacyBuilder.setCancelable(cancelable);
        }
        return this;
    }

    public ProxyAlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (this.builder != null) {
            this.builder.setOnCancelListener(listener);
        } else {
            this.legacyBuilder.setOnCancelListener(listener);
        }
        return this;
    }

    public ProxyAlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        if (this.builder != null) {
            this.builder.setItems(items, listener);
        } else {
            this.legacyBuilder.setItems(items, listener);
        }
        return this;
    }

    public ProxyAlertDialogBuilder setView(View view) {
        if (this.builder != null) {
            this.builder.setView(view);
        } else {
            this.legacyBuilder.setView(view);
        }
        return this;
    }

    /**
     * Builds a new dialog from the options set so far without showing it. It returns the common
     * Dialog base type, so callers work the same way with either backing builder.
     */
    public Dialog create() {
        if (this.builder != null) {
            return this.builder.create();
        } else {
            return this.legacyBuilder.create();
        }
    }

    /**
     * Calls create and then shows the result, returning the dialog so the caller can dismiss it
     * later.
     */
    public Dialog show() {
        Dialog dialog = create();
        dialog.show();
        return dialog;
    }

}
