/*
 * Small bar view that inflates its layout in init, before its text views are looked up, and shows
 * where an order ships.
 */
package com.landeza.wholefoodsmarket.appheader

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.landeza.wholefoodsmarket.R

class DSShippingBar constructor(context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.element_ds_shipping_bar, this, true)
    }

    private val nameTextView = findViewById<TextView>(R.id.shipping_bar_name)
    private val addressTextView = findViewById<TextView>(R.id.shipping_bar_address)

    /**
     * For name "Home", city "Austin" and zipcode "78701" it shows "Shipping to Home" and "Austin,
     * 78701".
     */
    fun updateLocationBar(name: String, city: String, zipcode:String) {
        nameTextView?.text = "Shipping to ${name}"
        addressTextView?.text = "${city}, ${zipcode}"
    }
}
