/*
 * Savings tab whose home route is the sales page of the customer's selected store. On creation it
 * starts the app-wide React Native host and puts that host's root view, kept invisible, into this
 * screen's layout. The other overrides give the tabbed base activity its layout, menu item,
 * fragment stack and metric names.
 */
package com.landeza.wholefoodsmarket.tabs;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.react.ReactRootView;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.react.WFMReactNativeHost;
import com.landeza.wholefoodsmarket.smash.SMASHTabbedActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SavingsActivity extends SMASHTabbedActivity {

    private static final Logger LOGGER = LoggerFactory.getLogger(SavingsActivity.class);

    private RelativeLayout invisibleListLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startShoppingListJSUI();
    }

    private void startShoppingListJSUI() {
        WFMReactNativeHost wfmReactNativeHost = WFMApplication.wfmInstance.getReactNativeHost();
        // The root view is read from the host only after the host has started the React
        // application.
        wfmReactNativeHost.startReactApplication(false);
        ReactRootView shoppingListRootView = wfmReactNativeHost.getReactRootView();
        ViewGroup shoppingListParent = (ViewGroup) shoppingListRootView.getParent();
        invisibleListLayout = (RelativeLayout) findViewById(R.id.shopping_list_layout);
        // The root view belongs to the app-wide host, and an Android view can have only one
        // parent. It is added here only when no other layout holds it, since adding an attached
        // view throws.
        if (shoppingListParent == null) {
            invisibleListLayout.addView(shoppingListRootView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, not just once, so the shared list view stays hidden whenever this
        // tab comes back to the front.
        invisibleListLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public String getHomeRoute() {
        return getSelectedStoreSavingsRoute();
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    private String getSelectedStoreSavingsRoute(){
        // If no customer store bu is present, 10145 is used. That store gives
        // "/wholefoodsapp/app/v1/content/sales-view/10145.html".
        Integer selectedStoreBu = WFMApplication.wfmInstance.getCustomerStoreManager().getCustomerStoreBu()
                .or(10145);
        return  String.format("/wholefoodsapp/app/v1/content/sales-view/%s.html", Integer.toString(selectedStoreBu));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_savings;
    }

    @Override
    protected int getNavigationMenuItemId() {
        return R.id.savings;
    }

    @Override
    protected int getWFMFragmentStack(){
        return R.id.savings_stack;
    }

    @Override
    protected String getPageLoadMetric() {
        return "SavingsPage";
    }

    @Override
    protected String getPageViewMetric() {
        return "SavingsTabView";
    }

    @Override
    protected String getPageViewOfflineMetric() {
        return "SavingsTabViewOffline";
    }

    @Override
    protected String getPageViewTimeMetric() {
        return "SavingsTabViewTime";
    }
}
