/*
 * Header strip view that inflates its own layout, exposes back, cart and account buttons and a
 * cart count badge, and swaps a shipping or store bar into its middle slot. The host activity must
 * pass itself to handleClickEvent before the buttons do anything. Each click acts on that activity
 * and then logs a clickstream event. showShippingBar builds a DSShippingBar, places it through
 * setShippingBar and makes the middle slot open a bottom sheet.
 */
package com.landeza.wholefoodsmarket.appheader

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.landeza.wholefoodsmarket.R
import com.landeza.wholefoodsmarket.WFMApplication
import com.landeza.wholefoodsmarket.metrics.ClickstreamMetricsHelper
import com.landeza.wholefoodsmarket.tabs.AccountActivity
import com.landeza.wholefoodsmarket.tabs.OrderActivity

class AppHeader constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val clickstreamMetricsHelper: ClickstreamMetricsHelper = WFMApplication.wfmInstance.clickstreamMetricsHelper

    /**
     * This block must stay above the view fields: Kotlin runs initializers in declaration order,
     * so the findViewById calls below would find nothing if the layout were not inflated first.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.app_header, this, true)
    }

    // UI
    private val middleContainer = findViewById<LinearLayout>(R.id.middleContainer)
    val backButton = findViewById<ImageButton>(R.id.backButton)
    val cartButton = findViewById<ImageButton>(R.id.cartButton)
    val cartCountLabel = findViewById<TextView>(R.id.cartCountLabel)
    val accountButton = findViewById<ImageButton>(R.id.accountButton)

    fun handleClickEvent(activity: FragmentActivity) {
        // Back button
        backButton?.setOnClickListener {
            activity.onBackPressed()
            clickstreamMetricsHelper.logAppEvent("AppHeader", null, "BackButton", null, null, null, null)
        }

        // Cart button
        cartButton?.setOnClickListener {
            // Only an OrderActivity can show the cart; in any other activity the tap is just
            // logged.
            if (activity is OrderActivity) {
                activity.showDSCartFragment()
            }
            clickstreamMetricsHelper.logAppEvent("AppHeader", null, "CartButton", null, null, null, null)
        }

        // Account button
        accountButton?.setOnClickListener {
            val intent = Intent(activity, AccountActivity::class.java)
            // Reorder-to-front brings an existing AccountActivity forward instead of stacking a
            // new copy.
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            intent.putExtra("showAccountHomePage", true)
            activity.startActivityIfNeeded(intent, 0)
            clickstreamMetricsHelper.logAppEvent("AppHeader", null, "AccountButton", null, null, null, null)
        }
    }

    fun updateCartCount(cartCount: Int) {
        // A label set to GONE counts as switched off, so later counts never show it again.
        if (this.cartCountLabel?.visibility == View.GONE) {
            return
        }
        // For example, 3 shows "3", while 0 or less hides the badge with INVISIBLE, which keeps
        // its space in the layout.
        if (cartCount > 0) {
            this.cartCountLabel?.text = cartCount.toString()
            this.cartCountLabel?.visibility = View.VISIBLE
        } else {
            this.cartCountLabel?.visibility = View.INVISIBLE
        }
    }

    fun setShippingBar(component: DSShippingBar) {
        middleContainer?.removeAllViews()
        middleContainer?.addView(component)
    }

    fun setStoreBar(component: DSStoreBar) {
        middleContainer?.removeAllViews()
        middleContainer?.addView(component)
    }

    fun showShippingBar(name: String , city: String, zipcode: String, activity: FragmentActivity?) {
        // Without an activity there is no fragment manager for the bottom sheet, so the header
        // stays unchanged.
        if (activity == null) {
            return
        }

        val shippingBar = DSShippingBar(context)
        shippingBar.updateLocationBar(name, city, zipcode)

        setShippingBar(shippingBar)
        // This replaces any earlier click listener on the middle slot.
        middleContainer?.setOnClickListener {
            val bottomSheet = DSShippingInfoBottomSheet()
            bottomSheet.show(activity.supportFragmentManager, bottomSheet.tag)
            clickstreamMetricsHelper.logAppEvent("AppHeader", null, "ShippingInfoBar", null, null, null, null)
        }
    }
}
