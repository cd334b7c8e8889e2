package com.landeza.wholefoodsmarket.stores.adapters;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.stores.fragments.WFMStoreCouponsFragment;
import com.landeza.wholefoodsmarket.stores.fragments.WFMStoreFlyersTabFragment;

public class WFMCouponsPagerAdapter extends FragmentStatePagerAdapter{
	
	
	public WFMCouponsPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		mContext = context;
	}

	/** Return the fragment that should be displayed for the page
	 *  at position given by parameter.
	 *  @param position int. Position of the page in the pager view
	 */
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;

		// Page 0 shows coupons; every other position shows the sales flyers, both for the home
		// store stored in preferences when the page is created.
		if (position == 0) {
			fragment = WFMStoreCouponsFragment.newInstance("fragment_coupons", WFMPreferencesUtils.getInstance(mContext.getApplicationContext()).getHomeStore());
		} else {
			fragment = WFMStoreFlyersTabFragment.getInstance("fragment_sale", WFMPreferencesUtils.getInstance(mContext.getApplicationContext()).getHomeStore());
		}

		return fragment;
	}
	
	/** Return the page title to be used in the chain of tabs
	 *  at position given by parameter.
	 *  @param position int. Position of the tab in the tabsets view
	 */
	@Override 
	public CharSequence getPageTitle(int position){
	    // Titles are indexed by position, so sTabTitles needs PAGE_COUNT entries.
	    return sTabTitles[position];
	} 

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
	
	private static String[] sTabTitles = new String[] { "COUPONS", "SALES" }; 
	private Context mContext;
	/**
	 * Must match the length of sTabTitles, since getPageTitle would throw for any position past
	 * its end.
	 */
	private static final int PAGE_COUNT = 2;
}
