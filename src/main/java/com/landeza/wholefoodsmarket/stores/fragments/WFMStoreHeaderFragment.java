/*
 * Draws the store screen's header bar: either a title or a list/map segmented control, chosen by
 * the fragment's arguments. Segment taps are passed to the host activity through
 * WFMStoreHeaderListener. The host is cast in onAttach and the views are found in onCreateView.
 * Click listeners are attached only in onResume, so the segments respond once the fragment has
 * resumed.
 */
package com.landeza.wholefoodsmarket.stores.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.landeza.wholefoodsmarket.core.customviews.WFMLegalGothicRegularTextView;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.stores.R;
import com.landeza.wholefoodsmarket.stores.customviews.SegmentControl;

public class WFMStoreHeaderFragment extends WFMBaseFragment{

    /**
     * Host activity, cast in onAttach; the segment listeners call it.
     */
    WFMStoreHeaderListener mCallback;
    private WFMLegalGothicRegularTextView tvTitle;
    private Button mBtnListScreen;
    private Button mBtnMapScreen;
    private SegmentControl mSegmentControl;


    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (WFMStoreHeaderListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnSearchCompleteListener");
        }
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View headerView = inflater.inflate(R.layout.fragment_store_header, container, false);
        tvTitle = (WFMLegalGothicRegularTextView)headerView.findViewById(R.id.tv_Title);
        mSegmentControl = (SegmentControl)headerView.findViewById(R.id.list_map_segment);

        // These ids are looked up inside the segment control; setUIArguments later treats the same
        // views as RadioButtons.
        mBtnListScreen = (Button)mSegmentControl.findViewById(R.id.list_screen_button);
        mBtnMapScreen = (Button)mSegmentControl.findViewById(R.id.map_screen_button);

        //  Invoked when the hamburger icon is clicked in Store Tablet
        if (headerView.findViewById(R.id.hamburger_icon) != null) {
            headerView.findViewById(R.id.hamburger_icon).setOnClickListener(null);
            headerView.findViewById(R.id.hamburger_icon).setOnClickListener(new HeaderHamburgerClickListener(this));
        }

        // setUIArguments reads from the bundle without a null check, so the fragment needs
        // arguments; WFMStoreFragment.addHeaderFragment always sets them.
        Bundle arg = getArguments();
        setUIArguments(arg);
        return headerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on every resume, replacing the previous listeners.
        mBtnListScreen.setOnClickListener(new ListButtonClickListener(this));
        mBtnMapScreen.setOnClickListener(new MapButtonClickListener(this));
    }

    /**
     * A non-empty "TITLE" shows the title, hides the segments and ignores "TAB". Otherwise the
     * title is cleared and hidden, and the segments are shown. A "TAB" of "MAP" checks the map
     * button, any other non-empty value checks the list, and an empty or missing one leaves the
     * buttons unchanged. For example, addHeaderFragment passes only a title, so this produces
     * title mode.
     */
    public void setUIArguments(Bundle theBundle) {
        String headerTitle = theBundle.getString("TITLE");
        String storeTabPreference = theBundle.getString("TAB");

        if (!TextUtils.isEmpty(headerTitle)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(headerTitle);
            mSegmentControl.setVisibility(View.GONE);
        }
        else {
            tvTitle.setText("");
            tvTitle.setVisibility(View.GONE);
            mSegmentControl.setVisibility(View.VISIBLE);

            if (storeTabPreference != null && !TextUtils.isEmpty(storeTabPreference)) {
                RadioButton listScreenButton = (RadioButton) mSegmentControl.findViewById(R.id.list_screen_button);
                RadioButton mapScreenButton = (RadioButton) mSegmentControl.findViewById(R.id.map_screen_button);
                if (storeTabPreference.compareTo("MAP") == 0) {
                    mapScreenButton.setChecked(true);
                    // The font is loaded from assets on each call, which needs an attached
                    // activity.
                    mapScreenButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "LeagueGothic-Regular.otf"));
                    listScreenButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "LeagueGothic-Regular.otf"));
                    mapScreenButton.setTextColor(getResources().getColor(R.color.header_btn_title_selected));
                    listScreenButton.setTextColor(getResources().getColor(R.color.header_btn_title_unselected));

                    listScreenButton.setChecked(false);
                }
                else {
                    mapScreenButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "LeagueGothic-Regular.otf"));
                    listScreenButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "LeagueGothic-Regular.otf"));
                    listScreenButton.setTextColor(getResources().getColor(R.color.header_btn_title_selected));
                    mapScreenButton.setTextColor(getResources().getColor(R.color.header_btn_title_unselected));
                    listScreenButton.setChecked(true);
                    mapScreenButton.setChecked(false);
                }
            }
        }
    }

    /**
     * Implemented by the host activity; onAttach enforces this with a cast.
     */
    public interface WFMStoreHeaderListener {
        public void onMapClick();
        public void onStoreClick();
    }

    /**
     * Opens the navigation drawer.
     */
    private class HeaderHamburgerClickListener implements View.OnClickListener {
        private final WFMStoreHeaderFragment mFragment;

        HeaderHamburgerClickListener(WFMStoreHeaderFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onClick(View v) {
            mFragment.openNavigationDrawer();
        }
    }

    /**
     * Shows the stores as a list.
     */
    private class ListButtonClickListener implements View.OnClickListener {
        private final WFMStoreHeaderFragment mFragment;

        ListButtonClickListener(WFMStoreHeaderFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // The list segment calls onStoreClick and the map segment calls onMapClick.
            mFragment.mCallback.onStoreClick();
        }
    }

    /**
     * Shows the stores on the map.
     */
    private class MapButtonClickListener implements View.OnClickListener {
        private final WFMStoreHeaderFragment mFragment;

        MapButtonClickListener(WFMStoreHeaderFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onClick(View v) {
            mFragment.mCallback.onMapClick();
        }
    }
}
