/*
 * Shows the privacy policy page in a WebView, with a progress dialog while the page loads.
 * onAttach picks the page address from the tablet resource flag. onCreateView then shows the
 * dialog and starts loading that address, and the inner web client hides the dialog when the page
 * finishes and keeps link clicks from loading. onStart reports a screen-open analytics event, and
 * onDestroyView dismisses and drops the dialog.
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
 * This screen shows the privacy policy in a web-view.
 */

public class WFMPrivacyFragment extends WFMBaseFragment {

	private final static String TAG = WFMPrivacyFragment.class.getSimpleName();

	/**
	 * Address that onCreateView loads. It is public and static, and every attach rewrites it, so
	 * it holds the choice made for the current device.
	 */
	public static String PRIVACY_WEBPAGE;
	private ProgressDialog mProgressDialog;

	private View mPrivacyFragmentView;

	/**
	 * Web client that ties page loading to the fragment's progress dialog. As an inner class it
	 * can call hideProgress on the enclosing fragment.
	 */
	public class PrivacyWebViewClient extends WFMWebViewClient {

		public PrivacyWebViewClient(Activity _activity, FragmentManager supportFragmentManager) {
			super(_activity, supportFragmentManager);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Closes the dialog that onCreateView opened, once loading of the page ends.
			hideProgress();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// links inside the page are not followed
			return true;
		}
	}

	/**
	 * Does nothing when no dialog exists yet or it is already hidden, so both the page callback
	 * and onDestroyView can call it.
	 */
	private void hideProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {

			mProgressDialog.dismiss();
		}
	}

	/**
	 * Builds the dialog once for each view lifetime and reuses it. It calls show only when the
	 * dialog is not visible, so a repeat call just updates the message.
	 */
	private void showProgress(String text) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
		}

		mProgressDialog.setMessage(text);

		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// onAttach runs before onCreateView, so the address is set by the time loadUrl reads it.
		// Tablets get the www host and other devices get the m host.
		if(getResources().getBoolean(R.bool.isTablet))
		{
			PRIVACY_WEBPAGE = "http://www.grocer.example/privacy-policy";
		}
		else
			PRIVACY_WEBPAGE = "http://m.grocer.example/privacy-policy";

	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {

		// A view kept from an earlier creation is removed from its old parent before a new one is
		// inflated.
		if (mPrivacyFragmentView != null) {
			ViewGroup parent = (ViewGroup) mPrivacyFragmentView.getParent();
			if (parent != null)
				parent.removeView(mPrivacyFragmentView);
		}
		try {
			mPrivacyFragmentView = layoutInflater.inflate(R.layout.fragment_privacypage, container, false);
		} catch (InflateException e) {
			Log.e(TAG, "Unable to inflate layout in WFMTermsConditionsFragment!");
			e.printStackTrace();
		}
		// Only the main activity has a header to hide; other hosts skip this step.
		if (getActivity() instanceof WFMMainActivity)
			((WFMMainActivity) getActivity()).hideHeader(true);
		showProgress(getActivity().getResources().getString(R.string.fetchingprivacycontentprogress));
		WebView webViewContent = (WebView) mPrivacyFragmentView.findViewById(R.id.privacy_content_wv);

		WebSettings webSettings = webViewContent.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowContentAccess(true);
		webSettings.setBuiltInZoomControls(true);

		webViewContent.setWebViewClient(new PrivacyWebViewClient(getActivity(), getFragmentManager()));

		// Starts the page at 100 percent scale instead of the WebView's default.
		webViewContent.setInitialScale(100);

		webViewContent.loadUrl(PRIVACY_WEBPAGE);

		return mPrivacyFragmentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		WFMScreenMetaData metaData = new WFMScreenMetaData("Privacy Policy", "Menu");
		metaData.addSelectedStore();
		metaData.addJanrainId();

		WFMAnalyticsTracker.pushOpenScreenEvent(getActivity(), metaData);
	}

	@Override
	public void onDestroyView() {
		// The dialog is dismissed before its reference is dropped, so no visible dialog is left
		// without a reference. A later onCreateView builds a new dialog for the current activity.
		hideProgress();
		mProgressDialog = null;
		super.onDestroyView();
	}
}
