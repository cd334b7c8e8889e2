/*
 * Builds one page of a coupons first-time walkthrough inside a ViewPager. It picks the title,
 * subtitle, image and visible buttons from a page type string passed in through the fragment
 * arguments. newInstance stores the type, and onCreateView reads it, fills the layout and sets
 * this fragment as click listener on the buttons that page uses. onClick then routes those clicks:
 * Next moves the shared pager forward one item, close acts as a back press, and the other buttons
 * pop the activity back stack before opening the coupons tab, sign-in or account-creation screen.
 * Sign-in and account creation first check for a network connection and show an error dialog
 * instead when offline.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.stores.fragments.WFMStoreSalesTabHostFragment;

/**
 * Fragment class that implements the FTUE pages in the Coupons module.
 */
public class WFMCouponFTUEPagesFragment extends WFMBaseFragment implements View.OnClickListener {

    private static final String TAG = WFMCouponFTUEPagesFragment.class.getName();
    
    /* ViewPager where this fragment would be inflated in*/
    private ViewPager mPager;
    
    /**
     * Page type read from the arguments in onCreateView; it selects which of the five switch cases
     * configures the view.
     */
    private String mPageType;
    
    /* Buttons visible on this screen*/
    private Button mNextButton;
    /**
     * Held as an ImageView, not a Button, and registered for clicks on each of the five known page
     * types.
     */
    private ImageView mCloseButton;
    private Button mSignInButton;
    private Button mCreateAccountButton;
    private Button mGotToCouponsButton;
    
    /**
     * Generates a new instance of this fragment
     * 
     * @param pageType the FTUE page type to display
     * @return the new fragment
     */
    public static WFMCouponFTUEPagesFragment newInstance(String pageType) {
        WFMCouponFTUEPagesFragment fragment = new WFMCouponFTUEPagesFragment();

        Bundle args = new Bundle();
        // This key must match the one read in onCreateView; a fragment created without this method
        // has no arguments, which leaves mPageType null.
        args.putString("FTUE_PAGE_TYPE", pageType);
        fragment.setArguments(args);
        
        return fragment;
    }

    /**
     * Register click events for UI views
     * 
     * @param views
     */
    private void registerViewEvents(View... views) {
        for (View v : views) {
            // Only views passed here react to taps, and onClick tells them apart by reference
            // against the fields, so those fields must be assigned before registration.
            v.setOnClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Each branch compares object identity with this page's views; a click from any other view
        // matches no branch and has no effect.
        if (v == mCloseButton) {
            getActivity().onBackPressed();
        } else if (v == mNextButton) {
            // Advances relative to the pager's current position, e.g. from item 0 on a first page
            // to item 1, so the adapter must hold pages in walkthrough order.
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        } else if (v == mGotToCouponsButton) {
            // Runs popBackStack() on the activity's fragment manager before the new screen is
            // shown, and the same order is kept in the sign-in and create-account branches.
            getActivity().getSupportFragmentManager().popBackStack();
            // Opens the sales tab host for the home store saved in preferences, using the same
            // string as both the tab identifier and the fragment tag.
            showFrameInContentLayout(WFMStoreSalesTabHostFragment.newInstance("fragment_sales_coupons_tab_fragment", "default_tab", 
            		WFMPreferencesUtils.getInstance(getActivity()).getHomeStore()), "fragment_sales_coupons_tab_fragment");
        } else if (v == mSignInButton) {
            // When offline, the walkthrough stays on screen and the dialog goes to this fragment's
            // child fragment manager; sign-in and account creation use the same alert key.
            if (WFMUtils.isNetworkAvailable(getActivity())) {
                getActivity().getSupportFragmentManager().popBackStack();
                showFrameInContentLayout(new WFMSignInFragment(),
                        "signIn");
            } else {
                WFMUtils.showNetworkErrorDialog("SIGN_IN_LINK_OFFLINE_ALERT", getActivity(),
                        getChildFragmentManager());
            }
        } else if (v == mCreateAccountButton) {
            if (WFMUtils.isNetworkAvailable(getActivity())) {
                getActivity().getSupportFragmentManager().popBackStack();
                showFrameInContentLayout(new WFMCreateAccountFragment(),
                        "forgotPassword");
            } else {
                WFMUtils.showNetworkErrorDialog("SIGN_IN_LINK_OFFLINE_ALERT", getActivity(),
                        getChildFragmentManager());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {        
        super.onCreateView(inflater, container, savedInstanceState);
        // The container is cast directly, so this fragment must be inflated by a ViewPager
        // adapter, or the cast throws ClassCastException; mPager is what the Next button drives.
        mPager = (ViewPager)container;
        
        if (getArguments() != null) {
            mPageType = getArguments().getString("FTUE_PAGE_TYPE");
        }
        
        Log.d(TAG, "onCreateView: " + mPageType);
        View view = inflater.inflate(R.layout.fragment_coupon_ftue_page_layout, container, false);
        
        TextView title = (TextView) view.findViewById(R.id.ftue_title);
        TextView subtitle = (TextView) view.findViewById(R.id.ftue_subtitle);
        ImageView imageView = (ImageView) view.findViewById(R.id.ftue_image);
        
        mSignInButton = (Button) view.findViewById(R.id.sign_in_button);
        mCreateAccountButton = (Button) view.findViewById(R.id.create_account_button);
        mNextButton = (Button) view.findViewById(R.id.next_button);
        mGotToCouponsButton = ((Button) view.findViewById(R.id.go_to_coupons_button));
                
        mCloseButton = (ImageView) view.findViewById(R.id.close_button);
        
        // A switch on a null String throws NullPointerException, so the arguments must carry a
        // page type. An unmatched type keeps the layout's default visibility and registers no
        // listeners, so no button responds.
        switch (mPageType) {
            //Authenticated user flow starts from here
            case "Auth page 1":
                // Each case sets the visibility of all four action buttons explicitly and
                // registers only the visible ones plus the close button.
                title.setText(R.string.new_Digital_coupons);
                subtitle.setText(R.string.tap_on);
                imageView.setImageResource(R.drawable.ftue_hamburger);
                
                mSignInButton.setVisibility(View.GONE);
                mCreateAccountButton.setVisibility(View.GONE);
                mNextButton.setVisibility(View.VISIBLE);
                mGotToCouponsButton.setVisibility(View.GONE);
                
                registerViewEvents(mNextButton, mCloseButton);
                break;
            case "Auth page 2":
                title.setText(R.string.start_saving_now);
                subtitle.setText(R.string.simply_show);
                imageView.setImageResource(R.drawable.ftue_coupons);
                
                mSignInButton.setVisibility(View.GONE);
                mCreateAccountButton.setVisibility(View.GONE);
                mNextButton.setVisibility(View.GONE);
                mGotToCouponsButton.setVisibility(View.VISIBLE);
                
                // Last authenticated page: Go to coupons replaces Next and leaves the walkthrough.
                registerViewEvents(mGotToCouponsButton, mCloseButton);
                break;
            //Unauthenticated user flow starts from here
            case "Unauth page 1":
                title.setText(R.string.new_Digital_coupons);
                subtitle.setText(R.string.to_use_coupons);
                imageView.setImageResource(R.drawable.ftue_createaccount);
                
                mSignInButton.setVisibility(View.GONE);
                mCreateAccountButton.setVisibility(View.GONE);
                mNextButton.setVisibility(View.VISIBLE);
                mGotToCouponsButton.setVisibility(View.GONE);
                                
                registerViewEvents(mNextButton, mCloseButton);
                break;
            case "Unauth page 2":
                title.setText(R.string.checkout_the_deals);
                subtitle.setText(R.string.tap_on);
                imageView.setImageResource(R.drawable.ftue_hamburger);
                
                mSignInButton.setVisibility(View.GONE);
                mCreateAccountButton.setVisibility(View.GONE);
                mNextButton.setVisibility(View.VISIBLE);
                mGotToCouponsButton.setVisibility(View.GONE);
                
                registerViewEvents(mNextButton, mCloseButton);
                break;
            // Last unauthenticated page: sign-in and account creation replace Next, and both leave
            // the walkthrough.
            case "Unauth page 3":
                title.setText(R.string.start_saving_now);
                subtitle.setText(R.string.simply_show);
                imageView.setImageResource(R.drawable.ftue_coupons);
                
                mSignInButton.setVisibility(View.VISIBLE);
                mCreateAccountButton.setVisibility(View.VISIBLE);
                mNextButton.setVisibility(View.GONE);
                mGotToCouponsButton.setVisibility(View.GONE);
                
                registerViewEvents(mSignInButton, mCreateAccountButton, mCloseButton);
                break;
        }
        
        return view;
    }
}
