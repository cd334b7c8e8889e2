/*
 * Small bar view that inflates its layout before looking up its two text views, then shows a store
 * name and address.
 */
package com.landeza.wholefoodsmarket.appheader

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.landeza.wholefoodsmarket.R

class DSStoreBar constructor(context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.element_ds_store_bar, this, true)
    }

    private val nameTextView = findViewById<TextView>(R.id.store_bar_name)
    private val addressTextView = findViewById<TextView>(R.id.store_bar_address)

    /**
     * Both strings are shown exactly as given, with no prefix or formatting added.
     */
    fun updateStoreBar(name: String, address:String) {
        nameTextView?.text = name
        addressTextView?.text = address
    }
}
