/*
 * Shows an AlertDialog with the app's styling: button labels not all-caps, and a custom font,
 * size, colour and spacing on the message text.
 */
package com.landeza.wholefoodsmarket.util

import android.app.AlertDialog
import android.graphics.Typeface
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.landeza.wholefoodsmarket.R

fun AlertDialog.showThemed(): AlertDialog {
    // show() comes first because the buttons and message view are only available after the dialog
    // builds its content.
    show()
    getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false
    getButton(AlertDialog.BUTTON_NEUTRAL).isAllCaps = false
    getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = false

    val font: Typeface? = ResourcesCompat.getFont(context.applicationContext, R.font.circular_std_book)

    // If there is no message view, the styling is skipped; the 6 adds extra spacing on top of
    // normal line height.
    findViewById<TextView>(android.R.id.message)?.apply {
        typeface = font
        textSize = 14F
        setTextColor(ResourcesCompat.getColor(this@showThemed.context.resources, R.color.mushroom, null))
        setLineSpacing(6F, 1F)
    }

    return this
}
