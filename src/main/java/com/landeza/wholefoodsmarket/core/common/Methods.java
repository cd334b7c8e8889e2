/*
 * Hides the soft keyboard given any view of the window it belongs to.
 */
package com.landeza.wholefoodsmarket.core.common;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Small view helpers.
 */
public final class Methods {

    private Methods() {
    }

    /**
     * Hides the soft keyboard that the view brought up.
     */
    public static void closeVirtualKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, and then nothing is done.
        if (inputMethodManager != null) {
            // The view's window token tells the input method which window to hide the keyboard
            // from. A flags value of 0 hides it whether it was opened explicitly or implicitly.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
