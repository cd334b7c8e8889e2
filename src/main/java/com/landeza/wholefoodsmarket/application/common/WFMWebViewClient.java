/*
 * Intercepts links that a WebView hands to it and makes the user confirm before opening them
 * outside the app, or shows a network error dialog when offline. The link is stored in mURL, which
 * is shared with two dialog listeners. OK dismisses the dialog and calls launchURL, which passes
 * the stored URL to an ACTION_VIEW intent. Cancel clears mURL.
 */
package com.landeza.wholefoodsmarket.application.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import androidx.fragment.app.FragmentManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;

public class WFMWebViewClient extends WebViewClient {

    protected Activity mActivity;
    protected FragmentManager mFragmentSupportManager;
    /**
     * Holds the last intercepted link; null means nothing is pending, either because no link was
     * clicked yet or because the user cancelled.
     */
    protected String mURL;

    public WFMWebViewClient(Activity activity, FragmentManager supportFragmentManager) {
        this.mActivity = activity;
        this.mFragmentSupportManager = supportFragmentManager;
    }

    public void launchURL() {
        // A null URL, as left by the cancel listener, makes this a no-op instead of firing an
        // intent with no data.
        if (this.mURL != null) {
            this.mActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.mURL)));
        }
    }

    // Asks the user before leaving the app for the clicked link; the page itself never navigates.
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Stored before the dialog opens because the answer arrives later in a listener, which
        // reads the URL from this field.
        this.mURL = url;
        if (WFMUtils.isNetworkAvailable(this.mActivity.getApplicationContext())) {
            WFMRecipeUtils.showAlertDialog(this.mActivity, WFMRecipeUtils.getStringFromResource(this.mActivity, R.string.warning_leaving_application_title), WFMRecipeUtils.getStringFromResource(this.mActivity, R.string.warning_leaving_application_body), WFMRecipeUtils.getStringFromResource(this.mActivity, R.string.ok_label), new OkClickListener(this), WFMRecipeUtils.getStringFromResource(this.mActivity, R.string.CANCEL_TITLE_CASE), new CancelClickListener(this));
        } else {
            WFMUtils.showNetworkErrorDialog("FIND_A_STORE_LINK_OFFLINE_ALERT_FROM_MENU", this.mActivity.getApplicationContext(), this.mFragmentSupportManager);
        }
        // True in both branches, so the WebView never loads the link itself, even offline.
        return true;
    }

    /**
     * OK of the leaving-the-app question: opens the clicked link outside the app.
     */
    static class OkClickListener implements DialogInterface.OnClickListener {

        private final WFMWebViewClient mClient;

        OkClickListener(WFMWebViewClient client) {
            mClient = client;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            mClient.launchURL();
        }
    }

    /**
     * Cancel of the leaving-the-app question: the clicked link is dropped, the page stays.
     */
    static class CancelClickListener implements DialogInterface.OnClickListener {

        private final WFMWebViewClient mClient;

        CancelClickListener(WFMWebViewClient client) {
            mClient = client;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Clearing the link makes any later launchURL call do nothing until another link is
            // intercepted.
            mClient.mURL = null;
        }
    }
}
