/*
 * Builds dialogs with AlertDialogTheme that can't be cancelled by default; callers may still
 * change that.
 */
package com.landeza.wholefoodsmarket.util

import android.app.AlertDialog
import android.content.Context

import com.landeza.wholefoodsmarket.R

class ThemedAlertDialogBuilder(context: Context) :
    AlertDialog.Builder(context, R.style.AlertDialogTheme) {

    init {
        setCancelable(false)
    }
}
