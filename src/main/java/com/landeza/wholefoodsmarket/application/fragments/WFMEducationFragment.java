/*
 * Shows one guide page of content, with a title, a swipeable pager of pods, an optional page
 * indicator and footer links. newInstance stores the page in the arguments, and onCreate reads it
 * back into mPage. onCreateView inflates the layout and binds the views. onStart then calls
 * showContent, which needs those views: it reads the guide section for mPage and fills the pager.
 * setUserVisibleHint sets the header and logs a screen event, and the static listener classes hold
 * the fragment and call back into it.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.app.FragmentManager;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.customviews.HorizontalListView;
import com.landeza.wholefoodsmarket.application.customviews.IWFMPageIndicator;
import com.landeza.wholefoodsmarket.application.customviews.WFMCustomViewPager;
import com.landeza.wholefoodsmarket.application.datamanager.WFMVolatileDataManager;
import com.landeza.wholefoodsmarket.application.datamodel.WFMContentItemDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMContentPodItemDO;
import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.analytics.WFMScreenMetaData;
import com.landeza.wholefoodsmarket.core.customviews.WFMLegalGothicRegularTextView;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;

import java.util.ArrayList;
import java.util.List;
import androidx.viewpager.widget.ViewPager;

public class WFMEducationFragment extends WFMBaseFragment{

    private static final String TAG = WFMEducationFragment.class.getSimpleName();
    /**
     * Key of the page in the arguments bundle; written by newInstance and read by onCreate.
     */
    private static final String ARG_PAGE = "page";
    /**
     * The page shown by this instance. It is also kept in the arguments bundle so that it
     * survives recreation.
     */
    private WFMVolatileDataManager.Pages mPage = WFMVolatileDataManager.Pages.home;
    private View homeLandingView;
    private FragmentManager fragmentManager;
    private HorizontalListView hScrollView;
    private WFMCustomViewPager mRecipePager;
    /**
     * Pods currently shown, replaced by each showContent call; the page-change listener reads it
     * to name the guide the user swiped to.
     */
    ArrayList<WFMContentPodItemDO> pages;
    private TextView feedbackLink;
    private TextView privacyLink;
    private TextView termsLink;
    private WFMLegalGothicRegularTextView titleView;

    /**
     * Stores the page in the new instance and in its arguments.
     */
    public static WFMEducationFragment newInstance(WFMVolatileDataManager.Pages page) {
        WFMEducationFragment fragment = new WFMEducationFragment();
        fragment.mPage = page;
        Bundle args = new Bundle();
        args.putSerializable(ARG_PAGE, page);
        fragment.setArguments(args);

         return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both checks matter: a fragment built without arguments, or whose arguments lack the
        // page, keeps the default home page.
        if (getArguments() != null && getArguments().getSerializable(ARG_PAGE) != null) {
            mPage = (WFMVolatileDataManager.Pages) getArguments().getSerializable(ARG_PAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view from an earlier onCreateView may still sit in its old parent; detaching it first
        // means the old container no longer holds it when the reference is replaced.
        if (homeLandingView != null) {
            ViewGroup parent = ((ViewGroup) homeLandingView.getParent());
            if (parent != null) {
                parent.removeView(homeLandingView);
            }
        }

        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself; the container only supplies layout params.
            homeLandingView = inflater.inflate(R.layout.fragment_homeeducation_layout, container, false);
        } catch (InflateException e) {

        }
        titleView = (WFMLegalGothicRegularTextView)homeLandingView.findViewById(R.id.pageTitle);

        //footer links
        feedbackLink = (TextView) homeLandingView.findViewById(R.id.footerFeedback);
        // Each footer listener keeps this fragment and opens its screen through
        // showFrameInContentLayout, so a click replaces the content area rather than starting an
        // activity.
        feedbackLink.setOnClickListener(new FeedbackLinkClickListener(this));
        privacyLink = (TextView) homeLandingView.findViewById(R.id.footerPrivacyPolicy);
        privacyLink.setOnClickListener(new PrivacyLinkClickListener(this));
        termsLink = (TextView) homeLandingView.findViewById(R.id.footerTerms);
        termsLink.setOnClickListener(new TermsLinkClickListener(this));

        // The pager stays empty here; showContent sets its adapter once the fragment starts.
        mRecipePager = (WFMCustomViewPager) homeLandingView.findViewById(R.id.pager);

        return homeLandingView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart follows onCreateView, so the views showContent touches are bound by now; content
        // is reloaded and the adapter rebuilt on every start.
        showContent();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only the home page sets the header title; other pages leave the header as it is.
        if (isVisibleToUser) {
            if(mPage== WFMVolatileDataManager.Pages.home) {
                updateHeader(3, getResources().getString(R.string.homepage_header_title));
            }
        }

        if (isVisibleToUser) {
            // Logged each time the fragment becomes visible; the content detail is whatever text
            // the title view holds at that moment, normally the title set by showContent.
            WFMScreenMetaData sm = new WFMScreenMetaData("Featured Guides","Home");
            sm.addJanrainId();
            sm.addSelectedStore();
            sm.addContentDetail(titleView.getText().toString());
            WFMAnalyticsTracker.pushOpenScreenEvent(getActivity(), sm);
        }
    }

    public void showContent() {
        // A null result leaves the layout as inflated, with no title text, no adapter and no
        // indicator wiring.
        WFMContentItemDO contentItem = WFMVolatileDataManager.getInstance().getContent(mPage, WFMVolatileDataManager.Sections.guide);
        if(contentItem != null) {
            titleView.setText(contentItem.title);
            // Pager
            pages = new ArrayList<WFMContentPodItemDO>(contentItem.pods);

            // The child fragment manager makes the pod fragments belong to this fragment rather
            // than to the activity.
            PodPagerAdapter mAdapter = new PodPagerAdapter(getChildFragmentManager(), pages);
            mRecipePager.setAdapter(mAdapter);

            mRecipePager.setOverScrollMode(View.OVER_SCROLL_NEVER);

            // One indicator slot is a dot's diameter plus padding, each part truncated to int
            // separately; with radius 4px and padding 6px a slot is 14px, and 5 pods give a width
            // of 7 × 14 = 98px.
            int pSize = (int) (getResources().getDimension(R.dimen.RadiusPageIndi) * 2) + (int)getResources().getDimension(R.dimen.PageIndiPadding);
            int dim2 = (pages.size() + 2) * pSize;

            TypedValue tv = new TypedValue();
            int actionBarHeight = 0;
            // The height stays 0 when the theme does not resolve actionBarSize; otherwise the
            // dimension is converted to pixels for this display.
            if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true))
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dim2, actionBarHeight);
            lp.gravity = Gravity.CENTER;

            IWFMPageIndicator mIndicator = (IWFMPageIndicator) homeLandingView.findViewById(R.id.pagerIndicator);

            // The swipe analytics listener is attached only here, so a layout without the
            // indicator shows pages but logs no swipes.
            if (mIndicator != null) {
                mIndicator.setViewPager(mRecipePager);
                mIndicator.setOnPageChangeListener(new PagerIndicatorPageChangeListener(this));
            }
        }
    }

    /**
     * Creates a pod fragment only when its page is needed and keeps the saved state of pages that
     * have been removed.
     */
    private class PodPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        private final List<WFMContentPodItemDO> items;

        public PodPagerAdapter(androidx.fragment.app.FragmentManager fm, List<WFMContentPodItemDO> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public int getCount() {
            // An empty pod list gives a pager with no pages.
            return items.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built from the pod each time the adapter asks, so pod data travels
            // through the item fragment's own factory.
            return WFMEducationCollectionItemFragment.newInstance(items.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items.get(position).title;
        }
    }

    /** The feedback link of the footer: shows the feedback form. */
    private static class FeedbackLinkClickListener implements View.OnClickListener {

        private final WFMEducationFragment mFragment;

        FeedbackLinkClickListener(WFMEducationFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Each click builds a new feedback fragment; the second argument is the name passed
            // along with it.
            mFragment.showFrameInContentLayout(new WFMFeedbackFragment(), "Feedback");
        }
    }

    /** The privacy link of the footer: shows the privacy policy. */
    private static class PrivacyLinkClickListener implements View.OnClickListener {

        private final WFMEducationFragment mFragment;

        PrivacyLinkClickListener(WFMEducationFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onClick(View v) {
            mFragment.showFrameInContentLayout(new WFMPrivacyFragment(), "PRIVACY POLICY");
        }
    }

    /** The terms link of the footer: shows the terms of use. */
    private static class TermsLinkClickListener implements View.OnClickListener {

        private final WFMEducationFragment mFragment;

        TermsLinkClickListener(WFMEducationFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onClick(View v) {
            mFragment.showFrameInContentLayout(new WFMTermsConditionsFragment(), "Terms & Conditions");
        }
    }

    /** Each guide the user pages to is logged as viewed. */
    private static class PagerIndicatorPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        private final WFMEducationFragment mFragment;

        PagerIndicatorPageChangeListener(WFMEducationFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onPageSelected(int position) {
            // The guards drop events for positions past the pod list or after the fragment has
            // left its activity; selecting position 2 logs pages.get(2).title under
            // "Guides"/"Swipe".
            if (mFragment.pages != null && position < mFragment.pages.size() && mFragment.getActivity() != null) {
                WFMAnalyticsTracker.pushCustomEvent(mFragment.getActivity(), "Guides", "Swipe",
                        mFragment.pages.get(position).title, "Home");
            }
        }
    }
}
