/*
 * Shows a one-time bottom sheet for the current first-time UX name. check returns early if the
 * feature flag is off, the customer isn't signed in, or the name stored in DataStore already
 * matches. Otherwise, while the activity is resumed, it shows the sheet, logs view metrics and
 * stores the name so later checks skip it. checkAsync runs check on an IO coroutine, and the
 * fragment itself is shown through AndroidUtils.runOnUiThread.
 */
package com.landeza.wholefoodsmarket.util.firsttimeux

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle

import com.amazon.client.metrics.thirdparty.MetricsFactory
import com.landeza.wholefoodsmarket.FeatureManager
import com.landeza.wholefoodsmarket.metrics.ClickstreamMetricsHelper
import com.landeza.wholefoodsmarket.metrics.MetricsHelper
import com.landeza.wholefoodsmarket.util.AndroidUtils
import com.landeza.wholefoodsmarket.util.DataStore

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Singleton
class FirstTimeUXManager @Inject constructor(
    private val featureManger: FeatureManager,
    private val metricsFactory: MetricsFactory,
    private val clickstreamMetricsHelper: ClickstreamMetricsHelper
) {
    /**
     * Changing this value shows the sheet once more to every signed-in customer, since the stored
     * name stops matching.
     */
    val curFirstTimeUXName = "PQRC"

    fun checkAsync(activity: FragmentActivity) {
        GlobalScope.launch(Dispatchers.IO) { check(activity) }
    }

    fun check(activity: FragmentActivity) {
        if (!featureManger.isWfmPQRCEnabled() ||
            (curFirstTimeUXName == getFirstTimeUXName()) || !isCustomerSignedIn()
        ) return

        // If the activity isn't resumed, nothing is stored, so a later check tries again.
        if (isActivityRunning(activity)) {
            presentFirstTimeUXBottomSheet(activity)
            logViewMetrics()
            updateFirstTimeUXName(curFirstTimeUXName)
        }
    }

    fun presentFirstTimeUXBottomSheet(activity: FragmentActivity) {
        AndroidUtils.runOnUiThread {
            val manager = activity.supportFragmentManager
            FirstTimeUXBottomSheetFragment().apply {
                show(manager, this.tag)
            }
        }
    }

    /**
     * Each showing records a total counter, a per-name counter such as FirstTimeUXPageViewPQRC,
     * and a clickstream event.
     */
    fun logViewMetrics() {
        MetricsHelper.recordCounter(metricsFactory, "FirstTimeUXPageView", "Count", 1.0)
        MetricsHelper.recordCounter(metricsFactory, "FirstTimeUXPageView$curFirstTimeUXName", "Count", 1.0)
        clickstreamMetricsHelper.logAppEvent("FirstTimeUXPageView", curFirstTimeUXName)
    }

    fun getFirstTimeUXName() = DataStore.getString("firstTimeUXName")

    fun updateFirstTimeUXName(name: String) {
        DataStore.putString("firstTimeUXName", name)
    }

    /**
     * Any stored directed id counts as signed in; only a missing value returns false.
     */
    fun isCustomerSignedIn(): Boolean = DataStore.getString("signedInDirectedId") != null

    fun isActivityRunning(activity: FragmentActivity) = activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
}
