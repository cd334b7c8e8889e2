/*
 * Shows a bottom sheet holding the first-time UX layout, opened to the full screen height and
 * closed by its got-it button.
 */
package com.landeza.wholefoodsmarket.util.firsttimeux

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.landeza.wholefoodsmarket.R

class FirstTimeUXBottomSheetFragment : BottomSheetDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            val firstTimeUXView = View.inflate(
                this@FirstTimeUXBottomSheetFragment.context,
                R.layout.fragment_first_time_ux,
                null
            )
            setContentView(firstTimeUXView)

            // The !! throws if the window has no Material bottom sheet container, so the layout
            // must live inside a standard BottomSheetDialog.
            val bottomSheetBehavior = BottomSheetBehavior.from(
                (window?.findViewById<FrameLayout>(
                    com.google.android.material.R.id.design_bottom_sheet
                ))!!
            )

            // Expand the sheet to the full screen height
            bottomSheetBehavior.peekHeight = resources.displayMetrics.heightPixels

            firstTimeUXView.findViewById<MaterialButton>(R.id.got_it_btn)?.setOnClickListener {
                // Allowing state loss avoids an exception when the button is tapped after the
                // activity has saved its state.
                dismissAllowingStateLoss()
            }
        }
}
