package com.landeza.wholefoodsmarket.order

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.landeza.wholefoodsmarket.R
import com.landeza.wholefoodsmarket.WFMApplication
import com.landeza.wholefoodsmarket.tabs.OrderActivity

/**
 * Opened outside the app; the query string is kept as given and must not be decoded or rewritten.
 */
private const val SHOP_WITH_PRIME_URL = "https://www.amazon.com/alm/storefront?almBrandId=VUZHIFdob2xlIEZvb2Rz&ref_=US_TRF_ALL_UFG_WFM_REFER_0436191"

private const val DIRECT_SHIP_URL = "https://www.grocer.example/shipped-to-you"

private const val CATERING_URL = "https://www.grocer.example/shop/choose"

/**
 * First screen of the Order tab: a tile for each way to order. Groceries and catering open their
 * sites outside the app; direct ship opens its page in the tab while the feature is on.
 */
class OrderFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_order, container, false)

        view.findViewById<View>(R.id.grocery_ingress)?.setOnClickListener { openOutsideApp(SHOP_WITH_PRIME_URL) }
        view.findViewById<View>(R.id.catering_ingress)?.setOnClickListener { openOutsideApp(CATERING_URL) }
        view.findViewById<View>(R.id.ds_ingress)?.setOnClickListener { openDirectShip() }

        return view
    }

    private fun openDirectShip() {
        val orderActivity = activity as? OrderActivity
        if (orderActivity != null && WFMApplication.wfmInstance.featureManager.isDirectShipEnabled) {
            orderActivity.showDSMainFragment()
        } else {
            openOutsideApp(DIRECT_SHIP_URL)
        }
    }

    private fun openOutsideApp(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
