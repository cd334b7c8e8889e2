/*
 * Builds the shipping info sheet's view from its layout and wires both close controls to
 * dismiss(); the sheet keeps no other state.
 */
package com.landeza.wholefoodsmarket.appheader

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.landeza.wholefoodsmarket.R

/**
 * Sheet opened from the header's shipping bar that tells where shipped items go; both close
 * buttons dismiss it.
 */
class DSShippingInfoBottomSheet : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_shipping_info_bottom_sheet, container, false)
        // The ?. skips a close control that the layout lacks, so the sheet still opens, just
        // without that way to close it.
        view.findViewById<View>(R.id.shipping_info_exit)?.setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.shipping_info_exit_button)?.setOnClickListener { dismiss() }
        return view
    }
}
