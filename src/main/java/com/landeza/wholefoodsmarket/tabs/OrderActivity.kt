/*
 * Hosts the order tab: it inflates the order layout, wires the bottom navigation bar to a
 * TabNavigationListener, places an OrderFragment as the base fragment and then opens a direct-ship
 * page if the launching intent asks for one. Fragments added later go on the back stack, so both
 * Back and reselecting this tab pop them toward OrderFragment. Back is first offered to a web view
 * fragment's own history. A deep link arriving while the activity is reused goes through
 * onNewIntent and takes the same path as in onCreate.
 */
package com.landeza.wholefoodsmarket.tabs

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import com.amazon.client.metrics.thirdparty.MetricsFactory
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.landeza.wholefoodsmarket.R
import com.landeza.wholefoodsmarket.WFMApplication
import com.landeza.wholefoodsmarket.WFMTabActivity
import com.landeza.wholefoodsmarket.directship.DSCartWebViewFragment
import com.landeza.wholefoodsmarket.directship.DSMainWebViewFragment
import com.landeza.wholefoodsmarket.metrics.ClickstreamMetricsHelper
import com.landeza.wholefoodsmarket.order.OrderFragment
import com.landeza.wholefoodsmarket.util.TabNavigationListener
import com.landeza.wholefoodsmarket.util.TabNavigationListenerDelegate
import com.landeza.wholefoodsmarket.webview.WfmWebViewFragment

class OrderActivity : WFMTabActivity(), TabNavigationListenerDelegate {

    /**
     * Assigned in initBottomNavigationView during onCreate; onStart dereferences it with !!, so
     * onCreate must have run first.
     */
    private var tabNavigationListener: TabNavigationListener? = null

    private var spinner: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentViewId())

        spinner = this.findViewById(getSpinnerId())

        // Order matters: navigation is wired first, then the base fragment is added, and only then
        // is the deep link handled, so any direct-ship fragment stacks above OrderFragment.
        initBottomNavigationView(metricsFactory, clickstreamMetricsHelper)
        initOrderFragment()
        handleViewPath(intent)
    }

    override fun onStart() {
        super.onStart()
        // Refreshes the bar's selected state each time the activity comes to the front, for
        // example when returning from another tab.
        tabNavigationListener!!.updateNavigationBarState()
    }

    override fun navigateToSameTab() {
        // Reselecting this tab pops one back-stack entry at once; OrderFragment was added without
        // the back stack, so it is never popped here.
        supportFragmentManager.popBackStackImmediate()
    }

    override fun navigateToDifferentTab(intent: Intent?) {
        // Request code 0 is used; startActivityIfNeeded returns false rather than launching when
        // the current activity would handle the intent itself.
        startActivityIfNeeded(intent!!, 0)
    }

    override fun getBottomNavigationBarItemId(): Int {
        return R.id.order
    }

    private fun getContentViewId(): Int {
        return R.layout.activity_order
    }

    private fun getSpinnerId(): Int {
        return R.id.spinner
    }

    private fun initBottomNavigationView(
        metricsFactory: MetricsFactory,
        clickstreamMetricsHelper: ClickstreamMetricsHelper
    ) {
        val navigationView = findViewById<View>(R.id.navigation) as BottomNavigationView

        this.tabNavigationListener = TabNavigationListener(
            this, this, navigationView, metricsFactory, clickstreamMetricsHelper
        )

        navigationView.setOnNavigationItemSelectedListener(tabNavigationListener)
        tabNavigationListener?.configureTabs()
    }

    private fun initOrderFragment() {
        // Without the container view nothing is added. No back-stack entry is created, so Back
        // from this fragment exits the activity.
        if (findViewById<View?>(R.id.fragment_container) != null) {
            val orderFragment = OrderFragment()

            supportFragmentManager.beginTransaction().add(R.id.fragment_container, orderFragment).commit()
        }
    }

    fun addFragment(fragment: Fragment) {
        // Each added fragment gets a back-stack entry, which lets Back or navigateToSameTab remove
        // it again.
        if (findViewById<View?>(R.id.fragment_container) != null) {
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit()
        }
    }

    override fun onBackPressed() {
        // if we have a web view fragment in our container
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)

        // If the web view has pages behind it, Back moves within them; only with no history does
        // the fragment transaction or activity handle Back.
        if (fragment is WfmWebViewFragment) {
            // Check if the web view has history
            if (fragment.canGoback()) {
                // Navigate back inside the web view
                fragment.goBack()
                return
            }
        }
        // Apply Regular Back button Behaviour
        super.onBackPressed()
    }

    fun showDSCartFragment() {
        val isDirectShipEnabled = WFMApplication.wfmInstance.featureManager.isDirectShipEnabled
        // When the direct-ship feature is off, this call and any matching deep link do nothing.
        if (!isDirectShipEnabled) return

        val fragments = supportFragmentManager.fragments

        // Uses the last fragment known to the manager. If the cart is already on top, it is
        // reloaded instead of stacking a second copy.
        if (fragments.lastOrNull() !is DSCartWebViewFragment) {
            val fragment = DSCartWebViewFragment()

            addFragment(fragment)
        } else {
            // The cast expects the container's current fragment to be that same cart fragment.
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as DSCartWebViewFragment
            // The flag is set before reloadWfmPageIfNecessary, so that call sees a reload as
            // needed now.
            fragment.setReloadWfmPageOnNextStart(true)
            fragment.reloadWfmPageIfNecessary()
        }
    }

    fun showDSMainFragment() {
        val isDirectShipEnabled = WFMApplication.wfmInstance.featureManager.isDirectShipEnabled
        if (!isDirectShipEnabled) return

        val fragments = supportFragmentManager.fragments

        // Unlike the cart, an existing main page on top is left as is, with no reload.
        if (fragments.lastOrNull() !is DSMainWebViewFragment) {
            val fragment = DSMainWebViewFragment()

            addFragment(fragment)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleViewPath(intent)
    }

    private fun handleViewPath(intent: Intent?) {
        // Only the two exact paths below act; a null intent, a missing extra or any other path
        // leaves the stack unchanged.
        val path = intent?.getStringExtra("appLinkPath")
        if (path == "/app/direct-ship") {
            showDSMainFragment()
        } else if (path == "/app/ds-cart") {
            showDSCartFragment()
        }
    }

    /**
     * Metric names read by the base tab activity for page load, view, offline view and view time.
     */
    override fun getPageLoadMetric(): String? {
        return "OrderPage"
    }

    override fun getPageViewMetric(): String? {
        return "OrderTabView"
    }

    override fun getPageViewOfflineMetric(): String? {
        return "OrderTabViewOffline"
    }

    override fun getPageViewTimeMetric(): String? {
        return "OrderTabViewTime"
    }
}
