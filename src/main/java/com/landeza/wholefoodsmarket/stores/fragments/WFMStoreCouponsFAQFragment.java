/*
 * Shows the coupon FAQ page in a WebView, with a progress dialog on screen from onCreateView until
 * the page reports it has finished loading. A floating close button pops this fragment off the
 * activity's back stack. showProgress and hideProgress share one lazily created dialog. onStart
 * reports a screen-open analytics event tagged with the selected store and the user id.
 */
package com.landeza.wholefoodsmarket.stores.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.analytics.WFMScreenMetaData;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.stores.R;

public class WFMStoreCouponsFAQFragment extends WFMBaseFragment {
	private static final String TAG = WFMStoreCouponsFAQFragment.class.getSimpleName();
	private View mFAQView;
	private ProgressDialog mProgressDialog;


	/**
	 * Keeps a reference to the fragment so the click can reach its activity's support fragment
	 * manager and go back one entry.
	 */
	private class CloseClickListener implements View.OnClickListener {
		WFMStoreCouponsFAQFragment mFragment = null;

		CloseClickListener(WFMStoreCouponsFAQFragment fragment) {
			this.mFragment = fragment;
		}

		@Override
		public void onClick(View v) {
			mFragment.getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	/**
	 * Does nothing when no dialog was ever created or when it is already hidden, so extra
	 * onPageFinished callbacks cause no harm.
	 */
	private void hideProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		
	}

	/**
	 * Reuses a single dialog, so a repeated call only replaces the message and does not stack a
	 * second dialog.
	 */
	private void showProgress(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
		}
		mProgressDialog.setMessage(message);

		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * This is the only place where the dialog opened in onCreateView is dismissed.
	 */
	public class CouponsFAQWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			hideProgress();
		}
	}


	public WFMStoreCouponsFAQFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		if (mFAQView != null) {
			// A view kept from an earlier onCreateView may still be attached to its old parent, so
			// it is detached before a new layout is inflated.
			ViewGroup parent = (ViewGroup) mFAQView.getParent();
			if (parent != null) {
				parent.removeView(mFAQView);
			}
		}
		try {
			mFAQView = inflater.inflate(R.layout.fragment_wfmstore_coupons_faq, container, false);
		} catch (InflateException e) {
			Log.e(TAG, "Unable to inflate layout!");
			e.printStackTrace();
		}
		
		FloatingActionButton close = (FloatingActionButton) mFAQView.findViewById(R.id.coupons_faq_close_btn);
		close.setOnClickListener(new CloseClickListener(this));
		
		updateHeader(6, null);
		
		showProgress(this.getActivity().getResources().getString(R.string.fetching_coupon_faq));
		WebView webView = (WebView) mFAQView.findViewById(R.id.coupons_faq_wv);
		WebSettings wsettings = webView.getSettings();
		// Stops the page from reading file: and content: URLs, so it can only load what comes over
		// the network.
		wsettings.setAllowFileAccess(false);
		wsettings.setAllowContentAccess(false);

		wsettings.setBuiltInZoomControls(true);
		
		webView.setWebViewClient(new CouponsFAQWebViewClient());
		
		webView.loadUrl("https://assets.grocer.example/www/mobile-app-html/digital-coupon-faq.html");

		return mFAQView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		WFMScreenMetaData screenData = new WFMScreenMetaData("Coupons FAQ", "Store");
		screenData.addSelectedStore();
		screenData.addJanrainId();
		WFMAnalyticsTracker.pushOpenScreenEvent(getActivity(), screenData);
	}
}
