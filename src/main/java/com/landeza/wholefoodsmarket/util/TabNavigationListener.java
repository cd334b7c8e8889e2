/*
 * Handles taps on the bottom navigation bar by mapping menu item ids to tab activities. If the
 * tapped tab is the current one, it asks the delegate to reset that tab; otherwise it hands the
 * delegate an intent for the other tab. Each tap logs a clickstream event plus one counter metric
 * whose name shows whether the tab tapped was the current one. The delegate also supplies which
 * bar item should appear checked.
 */
package com.landeza.wholefoodsmarket.util;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.metrics.ClickstreamMetricsHelper;
import com.landeza.wholefoodsmarket.tabs.OrderActivity;
import com.landeza.wholefoodsmarket.tabs.ProductsActivity;
import com.landeza.wholefoodsmarket.tabs.SalesFlyerActivity;
import com.landeza.wholefoodsmarket.tabs.ShoppingListActivity;

public class TabNavigationListener implements BottomNavigationView.OnNavigationItemSelectedListener {

    private Activity activity;
    private TabNavigationListenerDelegate delegate;
    private BottomNavigationView navigationView;
    private MetricsFactory metricsFactory;
    private ClickstreamMetricsHelper clickstreamMetricsHelper;

    public TabNavigationListener(Activity activity, TabNavigationListenerDelegate delegate, BottomNavigationView navigationView, MetricsFactory metricsFactory, ClickstreamMetricsHelper clickstreamMetricsHelper) {
        this.activity = activity;
        this.delegate = delegate;
        this.navigationView = navigationView;
        this.metricsFactory = metricsFactory;
        this.clickstreamMetricsHelper = clickstreamMetricsHelper;
    }

    public void updateNavigationBarState() {
        selectBottomNavigationBarItem(delegate.getBottomNavigationBarItemId());
    }

    public void configureTabs() {
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        // Navigation runs 300 ms after the tap while true is returned at once, letting the bar
        // mark the item as selected first. Item ids not listed below do nothing.
        navigationView.postDelayed(new Runnable() {
            @Override
            public void run() {
                final int itemId = item.getItemId();
                if (itemId == R.id.prime_code) {
                    // The home target is read when the delayed task runs, so a change made through
                    // TabNavigationHelper before then takes effect.
                    navigateToTab(TabNavigationHelper.getInstance().getHomeTabTopActivity(), "HomeTab");
                } else if (itemId == R.id.savings) {
                    navigateToTab(SalesFlyerActivity.class, "SavingsTab");
                } else if (itemId == R.id.order) {
                    navigateToTab(OrderActivity.class, "OrderTab");
                } else if (itemId == R.id.products) {
                    navigateToTab(ProductsActivity.class, "ProductsTab");
                } else if (itemId == R.id.shopping_list) {
                    navigateToTab(ShoppingListActivity.class, "ShoppingListTab");
                }
            }
        }, 300);

        return true;
    }

    void navigateToTab(Class tabClass, String tabName) {
        recordTabTapMetric(tabName);

        // Compares the delegate's exact runtime class with the target, so a subclass of the tab
        // activity counts as a different tab. For example, a delegate of class OrderActivity
        // tapping the order tab records TapFromSelfOrderTab instead of TapOrderTab.
        if (delegate.getClass() == tabClass) {
            delegate.navigateToSameTab();
            recordTabTapFromSelfMetric(tabName);
        } else {
            delegate.navigateToDifferentTab(getTabIntent(tabClass));
            recordTabTapPMETMetric(tabName);
        }
    }

    void recordTabTapFromSelfMetric(String tabName) {
        recordMetricCounter(metricsFactory, "TapFromSelf" + tabName, "Count", 1);
    }

    void recordTabTapPMETMetric(String tabName) {
        recordMetricCounter(metricsFactory, "Tap" + tabName, "Count", 1);
    }

    void recordTabTapMetric(String tabName) {
        clickstreamMetricsHelper.logAppEvent(tabName, "Tap");
    }

    /**
     * Records one counter on a new event under a fixed program name; every tab counter here uses
     * the name Count with value 1.
     */
    void recordMetricCounter(MetricsFactory factory, String eventName, String counterName, double value) {
        MetricEvent event = factory.createMetricEvent("WfmMobileAndroid-release", eventName);
        event.addCounter(counterName, value);
        factory.record(event);
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the tab activity forward
     * instead of stacking a new copy.
     */
    Intent getTabIntent(Class tabClass) {
        Intent intent = new Intent(activity, tabClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    /**
     * The id must exist in the menu: findItem returns null otherwise, and setChecked then throws a
     * NullPointerException.
     */
    void selectBottomNavigationBarItem(final int itemId) {
        navigationView.getMenu().findItem(itemId).setChecked(true);
    }
}
