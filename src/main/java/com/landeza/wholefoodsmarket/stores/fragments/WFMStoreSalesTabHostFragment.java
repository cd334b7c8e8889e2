/*
 * Hosts a two-tab screen for a store, coupons first and sales second, built on a FragmentTabHost
 * in the child fragment manager. newInstance packs the destination tab and optional store into
 * arguments; onCreateView reads them, swaps the "default_tab" value for the last visited tab saved
 * in preferences, builds both tabs with custom indicator views and selects the starting one. The
 * sales tab alone gets the store details, and a tab-change listener swaps the indicator
 * backgrounds so the selected tab is light and the other dark.
 */
package com.landeza.wholefoodsmarket.stores.fragments;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMStore;
import com.landeza.wholefoodsmarket.stores.R;

public class WFMStoreSalesTabHostFragment extends WFMBaseFragment {

    /**
     * Tab tags; the change listener compares against COUPONS to decide which indicator is
     * selected.
     */
    private static final String SALES = "SALES";
    private static final String COUPONS = "COUPONS";

    /**
     * Left padding on the coupons title and right padding on the sales title, in pixels, push the
     * two titles toward the outer edges.
     */
    private static final int MAX_MARGIN = 100;

    private FragmentTabHost mTabHost;
    private View mRootView;
    private WFMStore mWfmStore;
    private String mDestination = "";

    /**
     * A null store is simply left out of the arguments, so getSerializable("Storedetails") later
     * returns null.
     */
    public static WFMStoreSalesTabHostFragment newInstance(String title,
                                                           String destinationTap, WFMStore wmfStore) {
        WFMStoreSalesTabHostFragment fragment = new WFMStoreSalesTabHostFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("destination_tab", destinationTap);

        if (wmfStore != null) {
            args.putSerializable("Storedetails", wmfStore);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();

        mWfmStore = (WFMStore) getArguments().getSerializable("Storedetails");
        mDestination = args.getString("destination_tab");
        // Matching ignores case; any other value, including null, is kept as given.
        if (mDestination != null && mDestination.equalsIgnoreCase("default_tab")) {
            mDestination = WFMPreferencesUtils.getInstance(getContext().getApplicationContext()).getLastVisitedSalesTab();
        }

        // A root view from an earlier call is detached from its parent, and a new one is inflated
        // below in every case.
        if (null != mRootView) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (null != parent) {
                parent.removeView(mRootView);
            }
        }
        mRootView = inflater.inflate(R.layout.fragment_wfmsales_tab_host, container, false);
        Context appContext = getActivity().getApplicationContext();
        // Initializing tab host
        mTabHost = (FragmentTabHost) mRootView.findViewById(android.R.id.tabhost);
        // setup must come before addTab; tab content goes into realtabcontent through the child
        // fragment manager.
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);

        mTabHost.getTabWidget().setDividerDrawable(null);

        // Creating tab for coupons
        final View tabview = LayoutInflater
                .from(getActivity())
                .inflate(R.layout.store_coupon_fake_tabs,
                        mTabHost.getTabWidget(), false);
        TextView tvTabTitle = ((TextView) tabview.findViewById(R.id.tv_tab_title));
        tvTabTitle.setText(appContext.getResources().getString(
                R.string.coupons_title));
        ((TextView) tabview.findViewById(R.id.tv_tab_title)).setPadding(MAX_MARGIN, 0, 0, 0);
        Bundle couponBundle = new Bundle();
        couponBundle.putInt("Arg1", 1);
        // Added first, so the coupons tab is index 0 and sales is index 1.
        mTabHost.addTab(
                mTabHost.newTabSpec(COUPONS).setIndicator(tabview),
                WFMStoreCouponsFragment.class, couponBundle);

        // Creating tab for sales
        final View tabviewSales = LayoutInflater
                .from(getActivity())
                .inflate(R.layout.store_coupon_fake_tabs,
                        mTabHost.getTabWidget(), false);
        ((TextView) tabviewSales.findViewById(R.id.tv_tab_title))
                .setText(appContext.getResources().getString(
                        R.string.sales_title));

        ((TextView) tabviewSales.findViewById(R.id.tv_tab_title)).setPadding(0, 0, MAX_MARGIN, 0);

        Bundle flyerBundle = new Bundle();
        flyerBundle.putInt("Arg2", 2);
        if (mWfmStore != null) {
            flyerBundle.putSerializable("Storedetails", mWfmStore);
        }

        mTabHost.addTab(
                mTabHost.newTabSpec(SALES).setIndicator(tabviewSales),
                WFMStoreFlyersTabFragment.class, flyerBundle);

        // Only "fragment_coupons" starts on coupons; every other destination, including null,
        // starts on sales. The light background marks the selected tab.
        if (mDestination != null && mDestination.equalsIgnoreCase("fragment_coupons")) {
            mTabHost.setCurrentTab(0);
            tabviewSales.setBackgroundResource(R.drawable.tabs_sales_dark);
            tabview.setBackgroundResource(R.drawable.tabs_coupons_light);

        } else {
            mTabHost.setCurrentTab(1);
            tabviewSales.setBackgroundResource(R.drawable.tabs_sales_light);
            tabview.setBackgroundResource(R.drawable.tabs_coupons_dark);
        }

        // The else branch treats every tag other than COUPONS as the sales tab.
        mTabHost.setOnTabChangedListener(new FragmentTabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // check which tab is selected
                if (tabId.equalsIgnoreCase(COUPONS)) {
                    tabview.setBackgroundResource(R.drawable.tabs_coupons_light);
                    tabviewSales.setBackgroundResource(R.drawable.tabs_sales_dark);
                } else {
                    tabview.setBackgroundResource(R.drawable.tabs_coupons_dark);
                    tabviewSales.setBackgroundResource(R.drawable.tabs_sales_light);
                }
            }
        });


        updateHeader(1, "DEALS");

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the tab host with its views; onCreateView builds a new one.
        mTabHost = null;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
