/*
 * Serves a fixed array of fragments to a pager by position. The page count is the array length,
 * and the adapter keeps a reference to the caller's array rather than a copy.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class WFMRecipesFragmentPageAdapter extends androidx.fragment.app.FragmentPagerAdapter {

	private Fragment[]	recipeFragmentArray	= null;

	public WFMRecipesFragmentPageAdapter(final FragmentManager fm,
			final Fragment[] fragmentArray) {
		super(fm);
		this.recipeFragmentArray = fragmentArray;
	}

	@Override
	public int getCount() {
		return this.recipeFragmentArray.length;
	}

	@Override
	public Fragment getItem(final int position) {
		return this.recipeFragmentArray[position];
	}

}
