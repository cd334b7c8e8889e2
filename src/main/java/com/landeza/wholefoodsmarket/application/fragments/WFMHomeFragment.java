/*
 * Inflates the home layout, places the connect-store card as a child fragment, and sets the home
 * header each time the screen resumes.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;

/**
 * The older app's home: the home store with its sales and events (the connect-store card) under
 * the home header. Screens shown in the home's place extend it.
 */
public class WFMHomeFragment extends WFMBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_layout, container, false);
        // Runs only on a first creation: after a restore the child fragment manager brings the
        // card back itself, and replacing it again would build a second card.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.homeContentContainer, new WFMHomeConnectStoreFragment())
                    .commit();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateHeader(0, getString(R.string.homepage_header_title));
    }
}
