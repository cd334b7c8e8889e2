/*
 * Shows the terms-of-use web page in a WebView inside this fragment. onAttach picks the page
 * address from the isTablet boolean resource and stores it in the static TERMS_WEBPAGE.
 * onCreateView then inflates the layout, hides the main activity's header, shows a progress dialog
 * and starts loading that address. The inner WebView client ignores link taps and dismisses the
 * dialog when a page finishes loading. onDestroyView dismisses and drops the dialog, so the next
 * view builds a new one for the current activity.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.activities.WFMMainActivity;
import com.landeza.wholefoodsmarket.application.common.WFMWebViewClient;
import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.analytics.WFMScreenMetaData;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;

/**
 * Fragment to display the Terms and Conditions details.
 */
public class WFMTermsConditionsFragment extends WFMBaseFragment {

    private final static String TAG = WFMTermsConditionsFragment.class.getSimpleName();

    /**
     * Static, so each onAttach overwrites it for every instance; onCreateView reads it and depends
     * on onAttach having run first in the fragment lifecycle.
     */
    public static String TERMS_WEBPAGE;

    /**
     * Kept across view recreations; onCreateView removes the old view from its parent before a new
     * one is inflated.
     */
    private View mTermsFragmentView = null;

    /**
     * Blocks navigation away from the terms page and hides the progress dialog once the page has loaded.
     */
    public class TermsWebViewClient extends WFMWebViewClient {

        public TermsWebViewClient(Activity context, FragmentManager fragmentManager) {
            super(context, fragmentManager);
        }

        /**
         * Returning true tells the WebView the host has handled the URL, so tapping a link inside
         * the page loads nothing and the terms stay on screen.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }

        /**
         * Ends the progress dialog that onCreateView shows before the load starts.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgress();
        }
    }

    private ProgressDialog mProgressDialog;

    /**
     * The null and isShowing checks let this run after onDestroyView or more than once without
     * error.
     */
    private void hideProgress(){
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    /**
     * Reuses one dialog while the view exists, so repeated calls update the message instead of
     * stacking dialogs.
     */
    private void showProgress(String message) {
        if(null == mProgressDialog){
            mProgressDialog = new ProgressDialog(getActivity());
        }
        mProgressDialog.setMessage(message);
        if(!mProgressDialog.isShowing()){
            mProgressDialog.show();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The isTablet resource chooses which of the two addresses is loaded.
        if(getResources().getBoolean(R.bool.isTablet)){
            TERMS_WEBPAGE = "http://www.storefront.example/terms-use";
        } else {
            TERMS_WEBPAGE = "http://m.storefront.example/terms-use";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mTermsFragmentView != null) {
            ViewGroup parent = (ViewGroup) mTermsFragmentView.getParent();
            if (parent != null)
                parent.removeView(mTermsFragmentView);
        }
        // An inflation failure is logged and not rethrown.
        try {
            mTermsFragmentView = inflater.inflate(R.layout.fragment_terms_conditions, container, false);
        } catch (InflateException e) {
            Log.e(TAG, "Unable to inflate layout in WFMTermsConditionsFragment!");
            e.printStackTrace();
        }

        // The header is hidden only when the host is WFMMainActivity; other hosts keep theirs.
        if (getActivity() instanceof WFMMainActivity) {
            ((WFMMainActivity) getActivity()).hideHeader(true);
        }

        // Shown before loadUrl so it covers the whole time until onPageFinished.
        showProgress(getActivity().getResources().getString(R.string.fetchingtermscontentprogress));

        WebView termsWebView = (WebView) mTermsFragmentView.findViewById(R.id.termsContentWV);
        WebSettings webSettings = termsWebView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setBuiltInZoomControls(true);
        termsWebView.setWebViewClient(new TermsWebViewClient(getActivity(),getFragmentManager()));
        // Starts the page at 100 percent scale; the built-in zoom controls enabled above let the
        // user change it.
        termsWebView.setInitialScale(100);
        termsWebView.loadUrl(TERMS_WEBPAGE);
        return mTermsFragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pushed from onStart, so a screen event is sent each time the screen becomes visible,
        // with the selected store and user id attached.
        WFMScreenMetaData screenMetaData = new WFMScreenMetaData("Terms of Use", "Menu");
        screenMetaData.addSelectedStore();
        screenMetaData.addJanrainId();
        WFMAnalyticsTracker.pushOpenScreenEvent(getActivity(), screenMetaData);
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the reference is cleared so no dialog is left showing; the null lets
        // showProgress create a new dialog for the current activity.
        hideProgress();
        mProgressDialog = null;
        super.onDestroyView();
    }

}
