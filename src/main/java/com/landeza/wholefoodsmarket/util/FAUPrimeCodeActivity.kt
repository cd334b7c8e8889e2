/*
 * Shows the prime code screen inherited from PrimeCodeActivity with the bottom navigation bar and
 * account button hidden, so neither can be tapped from this screen.
 */
package com.landeza.wholefoodsmarket.util

import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.landeza.wholefoodsmarket.R
import com.landeza.wholefoodsmarket.tabs.PrimeCodeActivity

class FAUPrimeCodeActivity() : PrimeCodeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // INVISIBLE keeps each view's layout space; ?. skips a view this layout lacks.
        findViewById<BottomNavigationView>(R.id.navigation)?.visibility = View.INVISIBLE
        findViewById<ImageButton>(R.id.account_button)?.visibility = View.INVISIBLE
    }
}
