package com.landeza.wholefoodsmarket.application.fragments;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.activities.WFMMainActivity;
import com.landeza.wholefoodsmarket.application.customviews.IWFMPageIndicator;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Onboarding pager for coupons; signed-in users see two pages and signed-out users see three.
 */
public class WFMCouponFTUEFragment extends WFMBaseFragment {
    private ViewPager mPager;
    private View mCouponFTUEView;
    private final String TAG = WFMCouponFTUEFragment.class.getName();

    /**
     * Each page fragment comes from the list passed in, so position must stay below its size.
     */
    private class CouponPagesAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        private final List<WFMCouponFTUEPagesFragment> fragments;

        public CouponPagesAdapter(FragmentManager fm, List<WFMCouponFTUEPagesFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
    public static final String UN_AUTHENTICATED_PAGE_1 = "Unauth page 1";
    public static final String UN_AUTHENTICATED_PAGE_2 = "Unauth page 2";
    public static final String UN_AUTHENTICATED_PAGE_3 = "Unauth page 3";
    
    public static final String AUTHENTICATED_PAGE_1 = "Auth page 1";
    public static final String AUTHENTICATED_PAGE_2 = "Auth page 2";

    private WFMJanRainManager mJanRainMgr;

    /**
     * Moves to the next page; past the last page the ViewPager keeps the index in range.
     */
    public void MoveNext(View view) {
        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created on attach because onCreateView needs it to choose the page set.
        mJanRainMgr = new WFMJanRainManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any previous view is detached from its parent, but a new view is inflated every time
        // anyway.
        if (mCouponFTUEView != null) {
            ViewGroup parent = (ViewGroup) mCouponFTUEView.getParent();
            if (parent != null) {  //detach the existing view from its previous parent
                parent.removeView(mCouponFTUEView);
            }
        }
        try {
            mCouponFTUEView  = inflater.inflate(R.layout.fragment_coupons_ftue_layout, container, false);
        } catch (InflateException e) {
            com.apptentive.android.sdk.l.e(TAG, "failed to inflate layout fragment_recipe landing_layout" + e.getMessage());
        }

        // Returns no view when inflation failed.
        if (mCouponFTUEView == null)
            return null;

        mPager = (ViewPager) mCouponFTUEView.findViewById(R.id.pager);
        List<WFMCouponFTUEPagesFragment> fragments = new ArrayList<WFMCouponFTUEPagesFragment>();
        // A non-null sign-in status picks the authenticated pages.
        if (mJanRainMgr.getUserSignInStatus() != null) {
            fragments.add(WFMCouponFTUEPagesFragment.newInstance(AUTHENTICATED_PAGE_1));
            fragments.add(WFMCouponFTUEPagesFragment.newInstance(AUTHENTICATED_PAGE_2));
        } else {
            fragments.add(WFMCouponFTUEPagesFragment.newInstance(UN_AUTHENTICATED_PAGE_1));
            fragments.add(WFMCouponFTUEPagesFragment.newInstance(UN_AUTHENTICATED_PAGE_2));
            fragments.add(WFMCouponFTUEPagesFragment.newInstance(UN_AUTHENTICATED_PAGE_3));
        }

        IWFMPageIndicator mIndicator = (IWFMPageIndicator) mCouponFTUEView.findViewById(R.id.pagerIndicator);
        // The child fragment manager is used because the pages are nested inside this fragment.
        CouponPagesAdapter mAdapter = new CouponPagesAdapter(getChildFragmentManager(), fragments) ;
        mPager.setAdapter(mAdapter);
        // The indicator is optional in the layout.
        if (mIndicator != null)
            mIndicator.setViewPager(mPager);

        return mCouponFTUEView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden on each resume so that the header stays hidden when returning to this screen.
        if(getActivity() instanceof WFMMainActivity)
    		((WFMMainActivity) getActivity()).hideHeader(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
